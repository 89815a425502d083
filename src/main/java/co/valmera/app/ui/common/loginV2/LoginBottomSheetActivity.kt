/*
 * Hosts the login steps as three pager pages: email input at index 0, credentials at index 1 and
 * OTP at index 2. onCreate reads an optional deeplink, and fetchOrgSettings loads org settings,
 * either saved or from the API, before setupViewPager builds the pages. The deeplink's first
 * parameter chooses the starting screen. After that, fragment callbacks and onActivityResult route
 * every page change through navigateToLevel, which works by screen key and passes values in a
 * Bundle. The settings response and the verification-only auth token are kept in fields that later
 * steps read.
 */
package co.valmera.app.ui.common.loginV2

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Status
import co.valmera.app.utils.AppConstants
import co.valmera.app.databinding.ActivityLoginBottomSheetBinding
import co.valmera.app.ui.base.ActivityComponent
import shared.app.core.ui.base.Resource
import shared.app.core.ui.common.login.CredentialsFragment
import shared.app.core.ui.common.login.EnterEmailFragment
import co.valmera.app.ui.common.login.LoginBottomSheetActivityViewModel
import co.valmera.app.ui.common.login.OtpContract
import shared.app.core.ui.common.login.OtpPresenter
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.extensions.isEmailAddress
import co.valmera.app.ui.common.extensions.isMobileNumber
import co.valmera.app.ui.common.utils.adapters.BatchDetailPagerAdapter
import shared.app.core.ui.common.utils.getDefaultCredentials
import timber.log.Timber
import java.util.TimeZone

class LoginBottomSheetActivity : BaseActivity(), EnterEmailFragment.Listener, CredentialsFragment.Listener,
    OtpFragment.OtpActionListener, OtpFragment.OtpSubmitListener {

    /**
     * Set in onCreate; getCurrentFragment, the button handlers and every navigation step
     * dereference it.
     */
    private lateinit var binding: ActivityLoginBottomSheetBinding
    /**
     * Created in onCreate after injection; getViewModel and the lazy otpPresenter both need it, so
     * they fail if called earlier.
     */
    private lateinit var viewModel: LoginBottomSheetActivityViewModel
    /**
     * Stays null until settings are loaded; after an API error it may stay null, and
     * setupViewPager then uses defaults.
     */
    private var orgSettingsResponse: OrgSettingsResponse? = null
    /**
     * Only the verification-only screen writes this, 200 ms after navigation. getCredentials
     * returns null until then.
     */
    private var credentials: String? = null //set in case of 3rd level

    /**
     * Built on first use, so the presenter always sees the initialized viewModel.
     */
    private val otpPresenter: OtpPresenter by lazy {
        OtpPresenter(this, viewModel)
    }

    companion object {
        /**
         * Passed with a prefilled credential to CredentialsFragment.setNavigationFlow. The
         * credentials screen uses this value unless the bundle carries another.
         */
        internal const val NAVIGATION_FLOW_PREFILLED = 100
        /**
         * Sent by onActivityResult and used as the default on the prefilled-check screen.
         */
        internal const val NAVIGATION_FLOW_MANUAL = 101

        /**
         * Screen keys match the deeplink's first parameter; navigateToLevel maps them to pager
         * indices.
         */
        private const val SCREEN_0_EMAIL_INPUT = "level_0"
        private const val SCREEN_1_CREDENTIALS = "level_1"
        private const val SCREEN_2_OTP = "level_2"
        private const val SCREEN_2_PRE_FILLED_CHECK = "continue_with_prefilled"
        private const val SCREEN_3_VERIFICATION_ONLY = "verification_only"
    }

    override fun getViewModel(): ActivityComponent {
        return viewModel.getComponent()
    }

    /**
     * Moves to the credentials page with the typed value as prefill; null opens it empty.
     */
    override fun onEmailEntered(email: String?) {
        //Open Credentials Fragment.
        openLevel1WithCredentials(email)
    }


    /**
     * Sets up the view, injection and viewModel before any settings work, because fetchOrgSettings
     * uses the viewModel.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBottomSheetBinding.inflate(layoutInflater)
        setContentView(binding.root)
        activityComponent.inject(this)
        viewModel = ViewModelProvider(this, vmFactory).get(LoginBottomSheetActivityViewModel::class.java)

        //Orientation is locked to portrait except on Android 8.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Sends the Next tap to the current page only when that page implements OtpContract.
        binding.btnNext.setOnClickListener {
            getCurrentFragment()?.onManualEntryChanged()
        }
        binding.btnHideKeyboard.setOnClickListener {
            hideKeyboard()
        }


        // The deeplink is optional; without it the flow opens on the credentials screen.
        val deeplinkModel: DeeplinkModel? = intent?.extras?.getParcelable("DEEPLINK_MODEL")
        fetchOrgSettings(deeplinkModel)
    }


    /**
     * Uses saved settings synchronously when present; otherwise observes the request. Both SUCCESS
     * and ERROR build the pager, so a failed fetch still shows the login pages, with default
     * settings.
     */
    fun fetchOrgSettings(deeplinkModel: DeeplinkModel?) {
        val get = viewModel.getSavedOrgSettings()
        get?.let {
            Timber.d("OrgSettingsResponse found saved!!")
            orgSettingsResponse = it
            setupViewPager(deeplinkModel)
        } ?: run {
            Timber.i("OrgSettingsResponse not found saved. Making API call!!")
            val credentials: String = getDefaultCredentials(this)
            val timezone: String = TimeZone.getDefault().id
            viewModel.requestOrgSettings(credentials, timezone)
                .observe(this, Observer { resource: Resource<OrgSettingsResponse?> ->
                    when (resource.status) {
                        // Only this branch turns the loading indicator on; the next branch turns
                        // it off.
                        Status.LOADING -> {
                            viewModel.getComponent().setLoading(true)
                        }
                        Status.SUCCESS, Status.ERROR -> {
                            viewModel.getComponent().setLoading(false)
                            orgSettingsResponse = resource.data
                            setupViewPager(deeplinkModel)
                        }
                    }
                })
        }
    }

    /**
     * The order of addFragment calls fixes the indices 0, 1 and 2 that navigateToLevel and getItem
     * rely on. The bundle carries the deeplink's second and third parameters as "data1" and
     * "entryPt".
     */
    private fun setupViewPager(deeplinkModel: DeeplinkModel?) {
        var screenTo = deeplinkModel?.paramOne ?: SCREEN_1_CREDENTIALS
        val userType: String? = deeplinkModel?.paramTwo
        val flow: String? = deeplinkModel?.paramThree
        val bundle = Bundle()
        bundle.putString("data1", userType)
        bundle.putString("entryPt", flow)
        val batchDetailPagerAdapter = BatchDetailPagerAdapter(supportFragmentManager)
        batchDetailPagerAdapter.addFragment(EnterEmailFragment())

        // Without loaded settings, every option flag is NO and loginType is 0.
        val settingsObj = orgSettingsResponse?.data ?: OrgSettingsResponse.OrgSettings().also {
            it.toShowAlternateOption = AppConstants.STATUS.NO.value
            it.guestLoginEnabled = AppConstants.STATUS.NO.value
            it.parentLoginAvailable = AppConstants.STATUS.NO.value
            it.loginType = 0
            it.retryViaCallEnabled = AppConstants.STATUS.NO.value
            it.mobileVerificationRequired = AppConstants.STATUS.NO.value
            it.deviceCountry = null
        }
        // The landing's pick, "0" mobile or "1" email, sets the credentials page's mode.
        userType?.takeIf { it == "0" || it == "1" }?.let { settingsObj.loginType = it.toInt() }
        batchDetailPagerAdapter.addFragment(CredentialsFragment.newInstance(settingsObj))

        // Falls back to YES when settings or the isManualOTP value are missing.
        batchDetailPagerAdapter.addFragment(OtpFragment.newInstance(orgSettingsResponse?.data?.isManualOTP
                ?: AppConstants.STATUS.YES.value))
        binding.viewPager.adapter = batchDetailPagerAdapter
        navigateToLevel(screenTo, bundle)
    }

    /**
     * The credentials go to the OTP page under the "received" key.
     */
    override fun onCredentialsReceived(credentials: String) {
        val b = Bundle()
        b.putString("received", credentials)
        navigateToLevel(SCREEN_2_OTP, b)
    }

    /**
     * Sends the user back to the credentials page with an empty bundle, so nothing is prefilled.
     */
    override fun onResendOtp() {
        //Reset the Login Flow here.
        navigateToLevel(SCREEN_1_CREDENTIALS, Bundle())
    }

    /**
     * Returns null when the adapter is missing, when the page does not implement OtpContract, or
     * when the lookup throws. Callers treat null as "no page to handle this".
     */
    private fun getCurrentFragment(): OtpContract? {
        return try {
            val fragment: Fragment? =
                (binding.viewPager.adapter as? BatchDetailPagerAdapter)?.getItem(binding.viewPager.currentItem)
            if (fragment is OtpContract) {
                fragment
            } else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The key is added only for non-null input. For a null value, the credentials screen then
     * checks "data1", which this bundle lacks, so it prefills nothing.
     */
    override fun openLevel1WithCredentials(credentials: String?) {
        val bundle = Bundle()
        if (credentials != null) {
            bundle.putString("param_prefilled_cred", credentials)
        }
        navigateToLevel(SCREEN_1_CREDENTIALS, bundle)
    }

    /**
     * An unknown screen key matches no branch, so the pager is not moved. Most branches set the
     * page at once but touch the fragment after 200 ms, and each delayed step checks isFinishing
     * first.
     */
    private fun navigateToLevel(screenTo: String, bundle: Bundle) {
        when (screenTo) {
            SCREEN_0_EMAIL_INPUT -> {
                binding.viewPager.currentItem = 0
                Handler().postDelayed({
                    if (!isFinishing) {
                        val fragment: Fragment? =
                            (binding.viewPager.adapter as? BatchDetailPagerAdapter)?.getItem(0)
                        (fragment as? EnterEmailFragment)?.setInputFocus(true)
                    }
                }, 200)
            }


            // The prefill comes from "param_prefilled_cred" first. Otherwise "data1" is used, but
            // only if it passes the mobile-number or email check. No prefill means no delayed
            // step.
            SCREEN_1_CREDENTIALS -> {
                binding.viewPager.currentItem = 1
                val preFillCred: String? =
                    bundle.getString("param_prefilled_cred")
                        ?: bundle.getString("data1")?.takeIf { it.isMobileNumber() || it.isEmailAddress() }
                if (ViewUtils.isNotNullOrEmpty(preFillCred)) {
                    Handler().postDelayed(
                        {
                            if (!isFinishing) {
                                val fragment: Fragment? =
                                    (binding.viewPager.adapter as? BatchDetailPagerAdapter)?.getItem(1)
                                (fragment as? CredentialsFragment)?.setNavigationFlow(
                                    Pair(
                                        bundle.getInt(
                                            "param_navigation_flow",
                                            NAVIGATION_FLOW_PREFILLED
                                        ), preFillCred
                                    )
                                )
                            }
                        }, 200
                    )
                }
            }

            // Unlike the other screens, this one writes the received credentials to the OTP
            // fragment at once, with no delay.
            SCREEN_2_OTP -> {
                binding.viewPager.currentItem = 2
                val received: String? = bundle.getString("received")
                if (ViewUtils.isNotNullOrEmpty(received)) {
                    (binding.viewPager.adapter as? BatchDetailPagerAdapter)?.getItem(2)
                        ?.let { fragment ->
                            (fragment as? OtpFragment)?.receivedCredentials = received
                        }
                }
            }

            // Here "data1" is the mobile number and "entryPt" the auth token. The token is stored
            // only if the mobile number is non-empty.
            SCREEN_3_VERIFICATION_ONLY -> {
                //open 2nd page directly with Manual flow only
                binding.viewPager.currentItem = 2
                val credentialsMobile: String? = bundle.getString("data1")
                val authToken: String? = bundle.getString("entryPt")
                if (ViewUtils.isNotNullOrEmpty(credentialsMobile)) {
                    Handler().postDelayed(
                        {
                            if (!isFinishing) {
                                val fragment: Fragment? =
                                    (binding.viewPager.adapter as? BatchDetailPagerAdapter)?.getItem(2)
                                (fragment as? OtpFragment)?.isManualEntry = true
                                (fragment as? OtpFragment)?.receivedCredentials =
                                    credentialsMobile
                                credentials = authToken
                            }
                        }, 200
                    )
                }
            }

            // Opens the OTP page, but also gives the credentials page the prefill with the MANUAL
            // flow by default, so going back finds it filled. The OTP page is set to non-manual
            // entry.
            SCREEN_2_PRE_FILLED_CHECK -> {
                binding.viewPager.currentItem = 2
                val preFillCred: String? = bundle.getString("data1")
                if (ViewUtils.isNotNullOrEmpty(preFillCred)) {
                    Handler().postDelayed(
                        {
                            if (!isFinishing) {
                                val credentialsFragment: Fragment? =
                                    (binding.viewPager.adapter as? BatchDetailPagerAdapter)?.getItem(1)
                                (credentialsFragment as? CredentialsFragment)?.setNavigationFlow(
                                    Pair(
                                        bundle.getInt(
                                            "param_navigation_flow",
                                            NAVIGATION_FLOW_MANUAL
                                        ), preFillCred
                                    )
                                )
                                val fragment: Fragment? =
                                    (binding.viewPager.adapter as? BatchDetailPagerAdapter)?.getItem(2)
                                (fragment as? OtpFragment)?.isManualEntry = false
                                (fragment as? OtpFragment)?.receivedCredentials =
                                    preFillCred
                            }
                        }, 200
                    )
                }
            }
        }
    }

    /**
     * When the current page implements OtpContract, onOtpFlowNext gets the back press; otherwise
     * the default back handling runs.
     */
    override fun onBackPressed() {
        getCurrentFragment()?.onOtpFlowNext() ?: super.onBackPressed()
    }

    /**
     * Calls the default back handling directly, skipping the page-level handling in onBackPressed.
     */
    override fun onRetryViaCall() {
        super.onBackPressed()
    }

    /**
     * Only request code 1378 with RESULT_OK and a "param_email_num" extra opens the credentials
     * page with that value and the MANUAL flow. Other results go to super; an OK result without
     * the extra does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1378 && resultCode == Activity.RESULT_OK) {
            data?.let {
                it.getStringExtra("param_email_num")?.let { emailOrNum ->
                    val fwdParamsBundle = Bundle().apply {
                        putString(
                            "param_prefilled_cred",
                            emailOrNum
                        )
                        putInt("param_navigation_flow", NAVIGATION_FLOW_MANUAL)
                    }
                    navigateToLevel(SCREEN_1_CREDENTIALS, fwdParamsBundle)
                }
            }
        } else super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Returns the auth token stored by the verification-only screen, or null.
     */
    fun getCredentials(): String? {
        return credentials
    }

    fun getOtpPresenter(): OtpFragment.OtpSubmitListener {
        return otpPresenter
    }

    /**
     * Passes the submission straight to the lazily created presenter.
     */
    override fun onOtpSubmit(contactNo: String, authToken: String, type: Int, statusL: Long, smsSupport: Boolean) {
        getOtpPresenter().onOtpSubmit(contactNo, authToken, type, statusL, smsSupport)
    }

}
