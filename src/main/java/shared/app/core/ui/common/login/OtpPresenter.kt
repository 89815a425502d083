package shared.app.core.ui.common.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails
import co.valmera.app.ui.base.Status
import co.valmera.app.ui.common.login.LoginBottomSheetActivityViewModel
import co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity
import co.valmera.app.ui.common.loginV2.OtpFragment
import co.valmera.app.ui.common.signup.SignUpActivityV2
import co.valmera.app.ui.parent.home.ParentHomeActivity
import co.valmera.app.ui.student.home.StudentHomeActivity
import co.valmera.app.ui.tutor.home.HomeActivity
import co.valmera.app.utils.AppConstants

/**
 * Verifies the code the OTP page submits. A signed-up user's session is saved and their role's
 * home opens; a new user goes on to sign-up (whose back answers the sheet's request 1378); a
 * wrong code shows the server's error.
 */
class OtpPresenter(
    private val activity: LoginBottomSheetActivity,
    private val viewModel: LoginBottomSheetActivityViewModel
) : OtpFragment.OtpSubmitListener {

    companion object {
        const val REQUEST_SIGN_UP = 1378

        /**
         * The home of the logged-in user's role; tutors and guests share the tutor home. It gets
         * the login screen's extras: those of a link opened before login.
         */
        @JvmStatic
        fun homeIntent(context: Context, details: UserLoginDetails): Intent {
            val home = when (details.user?.type) {
                AppConstants.ROLE_TYPE.STUDENT.value -> StudentHomeActivity::class.java
                AppConstants.ROLE_TYPE.PARENT.value -> ParentHomeActivity::class.java
                else -> HomeActivity::class.java
            }
            return Intent(context, home).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .apply { (context as? Activity)?.intent?.extras?.let { putExtras(it) } }
        }
    }

    init {
        viewModel.verifyOtpLiveData().observe(activity) { resource ->
            when (resource.status) {
                Status.LOADING -> activity.showProgress()
                Status.SUCCESS -> {
                    activity.hideProgress()
                    resource.data?.let { onVerified(it) }
                }
                Status.ERROR -> {
                    activity.hideProgress()
                    activity.onError(resource.message)
                }
            }
        }
    }

    override fun onOtpSubmit(mobileNumber: String, otp: String, otpSent: Int, sessionId: Long, isManualEntry: Boolean) {
        viewModel.verifyOtp(mobileNumber, "91", otpSent, otp, sessionId)
    }

    private fun onVerified(verification: LoginBottomSheetActivityViewModel.OtpVerification) {
        val details = verification.loginDetails
        if (details != null) {
            activity.startActivity(homeIntent(activity, details))
            activity.finish()
        } else {
            activity.startActivityForResult(signUpIntent(verification), REQUEST_SIGN_UP)
        }
    }

    /** Sign-up with the verified identifier, its OTP session and the org's sign-up settings. */
    private fun signUpIntent(verification: LoginBottomSheetActivityViewModel.OtpVerification): Intent {
        val settings = viewModel.orgSettings
        return Intent(activity, SignUpActivityV2::class.java).apply {
            putExtra("param_mobile_number_or_email", verification.mobileOrEmail)
            putExtra("param_details", verification.user)
            putExtra("param_otp_token", verification.otp)
            putExtra("param_session_id", verification.sessionId)
            putExtra("param_login_type", verification.otpSent)
            putExtra("param_country_code", settings?.deviceCountry?.takeIf { it.isNotBlank() } ?: "IN")
            verification.countries?.let { putParcelableArrayListExtra("param_country", it) }
            putExtra("param_is_mobile_verification_required",
                settings?.mobileVerificationRequired ?: AppConstants.STATUS.NO.value)
            putExtra("param_is_retry_via_call_enabled", settings?.retryViaCallEnabled ?: AppConstants.STATUS.NO.value)
            putExtra("param_parent_login_available", settings?.parentLoginAvailable ?: AppConstants.STATUS.NO.value)
        }
    }
}
