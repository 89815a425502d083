package co.valmera.app.ui.common.login

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.login_signup_otp.GenerateOtp
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails
import co.valmera.app.data.model.signups.CountryResponse
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.common.extensions.isEmailAddress
import co.valmera.app.ui.common.extensions.isMobileNumber
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import shared.app.core.ui.base.Resource
import shared.app.core.ui.common.login.LoginSession
import javax.inject.Inject

/**
 * The login sheet's view model: the org's login settings (saved or fetched), OTP requests, OTP
 * verification and guest login. A verified login is saved as the session before it is answered.
 */
class LoginBottomSheetActivityViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider,
    context: Context
) : ActivityComponent() {

    /**
     * A verified OTP: the saved login of a signed-up user, or (loginDetails null) the user and
     * countries a new user signs up with.
     */
    class OtpVerification(
        val mobileOrEmail: String,
        val otp: String,
        val sessionId: Long,
        val otpSent: Int,
        val loginDetails: UserLoginDetails?,
        val user: UserBaseModel?,
        val countries: ArrayList<CountryResponse>?
    )

    private val disposables = CompositeDisposable()
    private val generateOtpState = MutableLiveData<Resource<GenerateOtp.GenerateOtpResponse>>()
    private val verifyOtpState = MutableLiveData<Resource<OtpVerification>>()
    private val guestLoginState = MutableLiveData<Resource<UserLoginDetails>>()
    private val smsHelper = SmsHelper(context.applicationContext)
    private var appSignatureHash: String? = null

    /** The settings the sheet was built with, saved or fetched. */
    var orgSettings: OrgSettingsResponse.OrgSettings? = null
        private set

    fun getComponent(): ActivityComponent = this

    fun getSmsHelper(): SmsHelper = smsHelper

    /** The settings saved by the last fetch (here or at home), or null when none are. */
    fun getSavedOrgSettings(): OrgSettingsResponse? {
        val json = dataManager.orgSettingsJson ?: return null
        val settings = Gson().fromJson(json, OrgSettingsResponse.OrgSettings::class.java) ?: return null
        orgSettings = settings
        return OrgSettingsResponse().apply { data = settings }
    }

    /**
     * Fetches the org's login settings; credentials is the org code. The server keeps no time zone
     * for the settings, so timezone is not sent.
     */
    fun requestOrgSettings(credentials: String, timezone: String): LiveData<Resource<OrgSettingsResponse?>> {
        val state = MutableLiveData<Resource<OrgSettingsResponse?>>()
        state.value = Resource.loading(null)
        disposables.add(dataManager.fetchOrgSettings(dataManager.orgId, credentials)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                response.data?.let { dataManager.orgSettingsJson = Gson().toJson(it) }
                orgSettings = response.data
                state.value = Resource.success(response)
            }, { throwable ->
                state.value = Resource.error(errorOf(throwable), null)
            }))
        return state
    }

    fun setAppSignatureHash(hash: String) {
        appSignatureHash = hash
    }

    fun generateOtpLiveData(): LiveData<Resource<GenerateOtp.GenerateOtpResponse>> = generateOtpState

    /**
     * Requests an OTP for a mobile number (otpSent 0) or an email (otpSent 1). Anything that is
     * neither a 10-digit number nor an email is refused without a request.
     */
    fun generateOtp(mobile: String, countryCode: String, organizationId: Int, otpSent: Int, wasCallOtpRequested: Boolean) {
        val valid = if (otpSent == 0) mobile.isMobileNumber() else mobile.isEmailAddress()
        if (!valid) {
            generateOtpState.value = Resource.error("Invalid mobile number or email: $mobile", null)
            return
        }
        generateOtpState.value = Resource.loading(null)
        disposables.add(dataManager.generateOtp(mobile, countryCode, organizationId, otpSent, wasCallOtpRequested, appSignatureHash)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                if (response.data != null) {
                    generateOtpState.value = Resource.success(response.data)
                } else {
                    generateOtpState.value = Resource.error(response.message, null)
                }
            }, { throwable ->
                generateOtpState.value = Resource.error(errorOf(throwable), null)
            }))
    }

    /** A resend (or a call, when wasCallOtpRequested) of the OTP. */
    fun sendOtp(mobile: String, countryCode: String, organizationId: Int, otpSent: Int, wasCallOtpRequested: Boolean) {
        generateOtp(mobile, countryCode, organizationId, otpSent, wasCallOtpRequested)
    }

    fun verifyOtpLiveData(): LiveData<Resource<OtpVerification>> = verifyOtpState

    /**
     * Verifies the OTP of the session. A signed-up user's login is saved as the session; a new
     * user gets what sign-up starts from.
     */
    fun verifyOtp(mobileOrEmail: String, countryCode: String, otpSent: Int, otp: String, sessionId: Long) {
        verifyOtpState.value = Resource.loading(null)
        disposables.add(dataManager.verifyOtp(mobileOrEmail, countryCode, otpSent, otp, sessionId)
            .map { response -> toVerification(response, mobileOrEmail, otp, sessionId, otpSent) }
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ verification ->
                verifyOtpState.value = Resource.success(verification)
            }, { throwable ->
                verifyOtpState.value = Resource.error(errorOf(throwable), null)
            }))
    }

    fun getGuestLoginState(): LiveData<Resource<UserLoginDetails>> = guestLoginState

    /** Logs in as a new guest of the configured org; the guest's session is saved. */
    fun guestLogin() {
        guestLoginState.value = Resource.loading(null)
        disposables.add(dataManager.guestLogin(dataManager.orgId)
            .map { response -> UserLoginDetails.parseLoginDetails(response) ?: throw IllegalStateException(messageOf(response)) }
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ details ->
                LoginSession.save(dataManager, schedulerProvider, details)
                guestLoginState.value = Resource.success(details)
            }, { throwable ->
                guestLoginState.value = Resource.error(errorOf(throwable), null)
            }))
    }

    private fun toVerification(response: JsonObject, mobileOrEmail: String, otp: String, sessionId: Long, otpSent: Int): OtpVerification {
        val details = UserLoginDetails.parseLoginDetails(response)
        if (details != null) {
            LoginSession.save(dataManager, schedulerProvider, details)
            return OtpVerification(mobileOrEmail, otp, sessionId, otpSent, details, details.user, null)
        }
        val user = UserLoginDetails.parseUser(response) ?: throw IllegalStateException(messageOf(response))
        return OtpVerification(mobileOrEmail, otp, sessionId, otpSent, null, user, UserLoginDetails.parseCountryList(response))
    }

    private fun messageOf(response: JsonObject): String =
        response.get("message")?.takeIf { it.isJsonPrimitive }?.asString ?: "Login failed"

    private fun errorOf(throwable: Throwable): String? =
        if (throwable is IllegalStateException) throwable.message
        else RetrofitException.from(throwable).error ?: throwable.message

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }
}
