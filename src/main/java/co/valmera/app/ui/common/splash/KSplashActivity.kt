/*
 * Decides where the app goes on launch. After injecting and attaching the presenter, onCreate
 * stops on a compromised device, restarts the whole app for an ACTION_KILL intent, and closes with
 * a message when the files dir package suffix is not an allowed one. Otherwise startSplashFlow
 * either asks the presenter to fetch org settings, with the result handled in
 * onOrgSettingsReceived, or waits a fixed delay on a Handler before showLoginScreen. Both routes
 * call startLoginActivity with login flags and a country code, then finish this activity, and
 * onDestroy clears the Handler so a pending delayed jump cannot fire afterwards.
 */
package co.valmera.app.ui.common.splash

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.telephony.TelephonyManager
import android.text.TextUtils
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.utils.AppConstants
import co.valmera.vs.R
import co.valmera.app.data.DataManager
import co.valmera.app.data.remote.config.AppConfig
import lib.core.app.ui.common.splash.SplashPresenter
import lib.core.app.ui.common.splash.SplashView
import co.valmera.app.ui.base.ActivityComponent
import java.io.File
import java.util.TimeZone
import javax.inject.Inject

class KSplashActivity : BaseActivity(), SplashView {

    companion object

    /**
     * Set only when org settings are skipped; it holds the delayed login jump so onDestroy can
     * remove it.
     */
    private var splashHandler: Handler? = null
    /**
     * Used only as the receiver for the startLoginActivity calls in this class.
     */
    private var loginLandingActivity = LoginLandingActivity()

    @Inject
    lateinit var appPreferences: DataManager

    @Inject
    lateinit var presenter: SplashPresenter<SplashView>

    // region activity lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Injection must come before presenter.onAttach, because presenter is a lateinit field
        // filled by this call and reading it earlier throws.
        activityComponent.inject(this)
        presenter.onAttach(this)

        // onCreate returns here without any navigation of its own.
        if (isDeviceCompromised())
            return

        // A launch whose action is ACTION_KILL restarts the process instead of running the splash
        // flow.
        if (intent.action == "ACTION_KILL") {
            restartApp()
            return
        }

        // The part of the files dir path between the last "." and the last separator is the package suffix;
        // anything other than the expected one, "test" or "app" means the app has been cloned
        val packageSuffix = filesDir.path.substring(filesDir.path.lastIndexOf(".") + 1, filesDir.path.lastIndexOf(File.separator))
        // For example, a files dir of "/data/user/0/co.valmera.xyz/files" yields "xyz".
        if (packageSuffix != AppConfig.getOrgCode() && packageSuffix != "test" && packageSuffix != "app") {
            // Finishing right after the message means a disallowed suffix never reaches
            // startSplashFlow.
            showMessageRes(R.string.cloning_is_restricted)
            finish()
            return
        }
        startSplashFlow()
    }

    override fun onDestroy() {
        splashHandler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
    // endregion

    // region helper methods
    override fun getViewModel(): ActivityComponent? {
        return null
    }

    private fun startSplashFlow() {
        if (!presenter.shouldSkipOrgSettings()) {
            // The org id string is parsed to Int for the fetch, while the org code is sent as is.
            presenter.fetchOrgSettings(AppConfig.getOrgId().toInt(), AppConfig.getOrgCode())
        } else {
            splashHandler = Handler()
            // The posted runnable shows login after 1500 ms and is removed in onDestroy if the
            // activity dies first.
            splashHandler?.postDelayed({ showLoginScreen() }, 1500)
        }
    }

    override fun getTimeZoneId(): String {
        return TimeZone.getDefault().id
    }

    override fun getDeviceCountryIso(): String {
        val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        // Network country wins over SIM country; when both are empty the result is "IN".
        return when {
            !TextUtils.isEmpty(tm.networkCountryIso) -> tm.networkCountryIso
            !TextUtils.isEmpty(tm.simCountryIso) -> tm.simCountryIso
            else -> "IN"
        }
    }

    override fun showLoginScreen(errorCode: Int) {
        // Every flag is fixed here except the error code and the device country, whereas
        // onOrgSettingsReceived takes its flags from the org settings.
        loginLandingActivity.startLoginActivity(this, errorCode, AppConstants.STATUS.NO.value,
                AppConstants.STATUS.NO.value, AppConstants.STATUS.NO.value, AppConstants.STATUS.YES.value,
                getDeviceCountryIso(), AppConstants.STATUS.YES.value, AppConstants.STATUS.NO.value)
        finish()
    }

    private fun restartApp() {
        this.showSnackbar("Attempting Restart")
        val packageManager = this.packageManager
        // Builds a fresh task for this package's launch activity, then exit(0) ends the process,
        // so all in-memory state is dropped before the new task starts.
        val intent = packageManager.getLaunchIntentForPackage(this.packageName)
        val componentName = intent?.component
        val mainIntent = Intent.makeRestartActivityTask(componentName)
        startActivity(mainIntent)
        Runtime.getRuntime().exit(0)
    }
    // endregion

    override fun onOrgSettingsReceived(orgSetting: OrgSettingsResponse.OrgSettings?) {
        // With null settings nothing happens here, so no navigation occurs and the splash stays
        // open.
        orgSetting?.apply {
            val mCountryCode: String = when {
                // An empty deviceCountry falls back to the network or SIM country from
                // getDeviceCountryIso.
                TextUtils.isEmpty(deviceCountry) -> getDeviceCountryIso()
                else -> deviceCountry
            }
            // A loginType of 1 maps to 1 and every other value to 0; the remaining flags pass
            // straight from the settings.
            loginLandingActivity.startLoginActivity(this@KSplashActivity,
                    if (loginType == 1) 1 else 0,
                    toShowAlternateOption,
                    isRetryViaCallEnabled,
                    isMobileVerificationRequired,
                    isParentLoginAvailable,
                    mCountryCode,
                    isManualOTP,
                    guestLoginEnabled)
            finish()
        }
    }
}
