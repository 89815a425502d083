/*
 * Drives a four-digit OTP verification screen for a mobile number or an email address.
 * setupOtpViews fills the prompt, asks the view model for a code and wires the input and buttons.
 * observeViewModel handles the generate result: it stores the session id and starts a
 * once-per-second resend countdown, and when the countdown ends the resend actions appear. A code
 * typed by the user, or delivered by the local SMS broadcast registered between onResume and
 * onPause, reaches verifyOtp. verifyOtp either returns the code to the host activity as its result
 * or hands it to the attached submit listener.
 */
package co.valmera.app.ui.common.loginV2

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import co.valmera.app.data.model.login_signup_otp.GenerateOtp
import co.valmera.app.databinding.OtpFragmentBinding
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.Status
import co.valmera.app.ui.common.extensions.setButtonEnabled
import co.valmera.app.ui.common.extensions.shakeView
import co.valmera.app.ui.common.utils.toVisibility
import co.valmera.app.ui.common.login.LoginBottomSheetActivityViewModel
import co.valmera.app.ui.common.login.OtpContract
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.AppSignatureHelper
import co.valmera.vs.R

import com.google.android.gms.auth.api.phone.SmsRetriever

class OtpFragment : BaseFragment(), OtpContract {

    /**
     * Compared against STATUS.YES to decide whether the call option and its separator are shown
     * and whether requestCallOtp sends anything; being a val, it keeps its initial value.
     */
    private val otpStatus = AppConstants.STATUS.NO.value
    /**
     * Overwritten from the param_manual_otp argument in onCreateView; a value of 0 together with
     * otpSent 0 makes the Verify button refuse manual entry.
     */
    private var manualOtpFlag = AppConstants.STATUS.YES.value
    /**
     * Seconds left before resend is offered. startResendCountdown decrements it before each tick,
     * so from 16 the first shown value is 15. It is set to 0 on a generate error or before
     * verifying, so a pending tick treats the countdown as finished.
     */
    private var resendCountdown = 16
    /**
     * Forwarded to the submit listener, and chooses between retry-via-call and resend in
     * onOtpFlowNext; nothing in this class assigns it.
     */
    var isManualEntry = false
    /**
     * Both listeners are cast from the host Context in onAttach and stay null if the host lacks
     * the interface, making calls through them no-ops.
     */
    private var actionListener: OtpActionListener? = null
    private var submitListener: OtpSubmitListener? = null

    /**
     * Both flags are set by ReceivedCredentialsObserver from the credential's format; isMobileOtp
     * adds the dial prefix to the prompt and starts SMS retrieval on verify.
     */
    internal var isEmailOtp: Boolean = false
    internal var isMobileOtp: Boolean = false
    /**
     * Set in onStop so onStart restarts the countdown once, because a tick that runs while the
     * fragment is not visible stops rescheduling itself.
     */
    private var resendOnStart: Boolean = false

    /**
     * Sent with every OTP request and with the submit listener call; the observer sets it to 1 for
     * non-mobile credentials.
     */
    internal var otpSent: Int = 0

    // Setting new credentials re-initialises the OTP screen for them
    var receivedCredentials: String? by ReceivedCredentialsObserver(this)
    /**
     * Holds the received credential, which may be an email address; while it is null no OTP is
     * requested and no listener submission happens.
     */
    internal var mobileNumber: String? = null
    /**
     * Read from LoginBottomSheetActivity at verify time; a non-null value makes verifyOtp finish
     * the activity with the code instead of calling the listener.
     */
    private var activityToken: String? = null
    private var smsReceiver: SMSBroadcastReceiver? = null
    /**
     * Comes from the last successful generate response and stays 0 until one arrives.
     */
    private var sessionId: Long = 0L
    lateinit var otpBinding: OtpFragmentBinding

    private lateinit var viewModel: LoginBottomSheetActivityViewModel

    /**
     * Only onStop and verifyOtp cancel work on these; the delayed tasks in this class are posted
     * on their own Handler instances.
     */
    private var pendingRunnable: Runnable? = null
    var handler: Handler? = null

    companion object {
        /**
         * The flag stored here is read back into manualOtpFlag in onCreateView.
         */
        fun newInstance(manualOtpFlag: Int): OtpFragment {
            val fragment = OtpFragment()
            val bundle = Bundle()
            bundle.putInt("param_manual_otp", manualOtpFlag)
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * Kept as a single instance so setupOtpViews can remove it before adding it again, which
     * leaves exactly one watcher that toggles Verify after every edit.
     */
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            updateVerifyButton()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // No-op
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // No-op
        }
    }

    override fun setupOtpViews(view: View?) {
        setClickListeners()
        // The hash is passed to the view model before any request, since the SMS Retriever API
        // matches incoming messages to the app by it.
        viewModel.setAppSignatureHash(getAppSignatureHash())
        otpBinding.etOtp.requestFocus()
        // Clearing the field and disabling Verify resets the screen whenever new credentials
        // re-run this method.
        otpBinding.etOtp.setText("")
        otpBinding.llVerifyOtp.setButtonEnabled(false)
        otpBinding.llVerifyOtp.setLoading(
            false,
            getString(R.string.verify_otp),
            R.drawable.ic_lock_new
        )

        // The prompt is rewritten only once the credential is classified; the value is wrapped in
        // a font tag and rendered as HTML, using the legacy mode flag on N and later.
        if (isMobileOtp || isEmailOtp) {
            val number =
                "<font color='#000000'>" + (if (isMobileOtp) ("+91-" + mobileNumber) else mobileNumber) + "</font>"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                otpBinding.tvOtpInfo.text =
                    Html.fromHtml(
                        getString(
                            R.string.please_enter_the_4_digit_verification_code_sent_to_you_at_91,
                            number
                        ), Html.FROM_HTML_MODE_LEGACY
                    )
            } else {
                otpBinding.tvOtpInfo.text =
                    Html.fromHtml(
                        getString(
                            R.string.please_enter_the_4_digit_verification_code_sent_to_you_at_91,
                            number
                        )
                    )
            }
            if (isMobileOtp)
                otpBinding.tvVerifyTitle.text = getString(R.string.verify_your_mobile_number)
            else
                otpBinding.tvVerifyTitle.text = getString(R.string.verify_your_email_address)
        }

        // Request an OTP for the current credentials
        mobileNumber?.let {
            // The response arrives through generateOtpLiveData and is handled in observeViewModel.
            viewModel.generateOtp(
                it,
                "91",
                organizationId.toInt(),
                otpSent,
                wasCallOtpRequested = false
            )
        }

        otpBinding.etOtp.removeTextChangedListener(textWatcher)  // To avoid duplicate listeners
        otpBinding.etOtp.addTextChangedListener(textWatcher)     // Enable Verify button if there is text in the OTP field
    }

    /**
     * Called once from onCreateView with viewLifecycleOwner, so updates stop when the view is
     * destroyed.
     */
    private fun observeViewModel() {
        viewModel.generateOtpLiveData().observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                // When offline, only the no-internet message is shown; otherwise the resend
                // actions are hidden and a code-sent message appears before the response.
                Status.LOADING -> {
                    if (!isNetworkAvailable()) {
                        showSnackbarRes(R.string.no_internet_error)
                        return@observe
                    }
                    setLoadingState(isLoading = false)
                    showSnackbarRes(R.string.lbl_otp_generate_msg)
                }

                // On success the session id is stored and the countdown restarts at 16.
                Status.SUCCESS -> {
                    resource.data?.let { otpResponse ->
                        storeSessionId(otpResponse)
                    }
                    resetCountdown(false)
                    startResendCountdown(false)
                }

                // On error the countdown is zeroed so any running tick ends it, and the resend
                // actions are shown at once.
                Status.ERROR -> {
                    onError(resource.error?.localizedMessage)
                    showSnackbarRes(R.string.otp_generate_error)
                    resendCountdown = 0
                    setLoadingState(true)
                }
            }
        }
    }



    /**
     * Used by the SMS receiver; filling the field also enables Verify through the watcher, and the
     * code then skips the manual-entry checks of onVerifyOtpClicked.
     */
    private fun fillOtpAndVerify(otpReceived: String) {
        otpBinding.etOtp.setText(otpReceived)
        verifyOtp(otpReceived)
    }

    private fun verifyOtp(otpReceived: String) {
        handler?.removeCallbacksAndMessages(null)  // Remove any pending callbacks
        hideKeyboard()

        val loginActivity = activity as? LoginBottomSheetActivity
        activityToken = loginActivity?.getCredentials()
        // When the host provides credentials, the code and session id go back as RESULT_OK extras
        // under param_otp_token and param_session_id, the activity finishes, and no listener is
        // called.
        if (activityToken != null) {
            val bundle = Bundle().apply {
                putString("param_otp_token", otpReceived)
                putLong("param_session_id", sessionId)
            }
            val intent = Intent().apply { putExtras(bundle) }
            loginActivity?.setResult(Activity.RESULT_OK, intent)
            loginActivity?.finish()
            return
        }

        val loadingMessage =
            if (isEmailOtp) getString(R.string.verifying_email) else getString(R.string.verifying_mobile_no)
        otpBinding.llVerifyOtp.setLoading(true, loadingMessage)
        // With a null credential the button stays in its loading state, because the reset below is
        // posted only inside this block.
        mobileNumber?.let { mobile ->
            if (isMobileOtp) {
                viewModel.getSmsHelper().startSmsRetrieval(mobile)
            }
            submitListener?.onOtpSubmit(mobile, otpReceived, otpSent, sessionId, isManualEntry)

            // Restores the Verify button after 800 ms whatever the listener does, provided the
            // fragment is still added or visible.
            Handler().postDelayed({
                if (isAdded || isVisible) {
                    otpBinding.llVerifyOtp.setLoading(
                        false,
                        getString(R.string.verify_otp),
                        R.drawable.ic_lock_new
                    )
                }
            }, 800)
        }
    }

    /**
     * A self-rescheduling timer. Each call decrements first; one second later it either shows the
     * finished state (count at or below 0) or shows the count and calls itself again. From 16 the
     * labels read 15 down to 1, and the next tick hides the timer and shows resend. The loop stops
     * when the fragment is not both added and visible.
     */
    private fun startResendCountdown(isCall: Boolean) {
        resendCountdown--
        Handler().postDelayed({
            if (isAdded && isVisible) {
                if (resendCountdown <= 0) {
                    setLoadingState(true)
                } else {
                    otpBinding.tvResendTimer.visibility = View.VISIBLE
                    otpBinding.tvResendTimer.setTextColor(resources.getColor(R.color.gray100))
                    if (isCall) {
                        otpBinding.tvResendTimer.text =
                            getString(R.string.retry_via_call_in_seconds, resendCountdown.toString())
                    } else {
                        otpBinding.tvResendTimer.text =
                            getString(R.string.resend_code_in, resendCountdown.toString())
                    }
                    startResendCountdown(isCall)
                }
            }
        }, 1000)
    }

    private fun getAppSignatureHash(): String {
        val appSignatureHelper = AppSignatureHelper(requireContext())
        // first() throws if the helper yields no signatures.
        return appSignatureHelper.appSignatures.first()
    }

    /**
     * Sends a call-delivered request only when otpStatus is YES; otherwise it shows a
     * not-available message.
     */
    private fun requestCallOtp() {
        if (otpStatus == AppConstants.STATUS.YES.value) {
            mobileNumber?.let { mobile ->
                viewModel.sendOtp(
                    mobile = mobile,
                    countryCode = "91",
                    organizationId = organizationId.toInt(),
                    otpSent = otpSent,
                    wasCallOtpRequested = true
                )
            }
        } else {
            showMessageRes(R.string.this_feature_not_available)
        }
    }

    private fun resendOtp() {
        // Hidden immediately so the link cannot be pressed again while the request runs.
        otpBinding.llResendOtp.visibility = View.GONE
        mobileNumber?.let { mobile ->
            viewModel.sendOtp(
                mobile = mobile,
                countryCode = "91",
                organizationId = organizationId.toInt(),
                otpSent = otpSent,
                wasCallOtpRequested = false
            )
        }
    }

    /**
     * A true value also hides the countdown label. The resend view takes its visibility from the
     * flag through toVisibility, and so do the call view and the separator when otpStatus is YES.
     */
    private fun setLoadingState(isLoading: Boolean) {
        if (isLoading) {
            otpBinding.tvResendTimer.visibility = View.GONE
        }
        otpBinding.llResendOtp.visibility = isLoading.toVisibility()
        if (otpStatus == AppConstants.STATUS.YES.value) {
            otpBinding.llCallOtp.visibility = isLoading.toVisibility()
            otpBinding.tvOr.visibility = isLoading.toVisibility()
        }
    }

    /**
     * Restores the 16-second start value; isCall has no effect on it.
     */
    private fun resetCountdown(isCall: Boolean) {
        resendCountdown = 16
    }

    private fun storeSessionId(otpResponse: GenerateOtp.GenerateOtpResponse) {
        sessionId = otpResponse.sessionId
    }

    override fun onOtpFlowNext() {
        if (isManualEntry) {
            actionListener?.onRetryViaCall()
        } else {
            actionListener?.onResendOtp()
        }
    }

    /**
     * Starts the Play services SMS Retriever; success and failure are only logged, and the code
     * itself arrives through the local INTENT_FILTER_SMS broadcast.
     */
    private fun requestSmsConsent() {
        val task = SmsRetriever.getClient(requireActivity()).startSmsRetriever()
        task.addOnSuccessListener {
            Log.e("SMS", "success")
        }

        task.addOnFailureListener {
            Log.d("SMS", "failure")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        actionListener = context as? OtpActionListener
        submitListener = context as? OtpSubmitListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        otpBinding = OtpFragmentBinding.inflate(inflater, container, false)
        val view = otpBinding.root
        // Injection supplies vmFactory, so it must come before the ViewModelProvider call, and
        // observeViewModel and setupOtpViews need the binding and view model created above.
        getComponent().inject(this)
        viewModel = ViewModelProvider(this, vmFactory)[LoginBottomSheetActivityViewModel::class.java]
        observeViewModel()
        arguments?.apply {
            manualOtpFlag = getInt("param_manual_otp")
        }

        setupOtpViews(view)

        // The receiver exists only when otpSent is 0; without it onResume neither starts retrieval
        // nor registers anything.
        if (otpSent == 0) {
            smsReceiver = SMSBroadcastReceiver()
        }

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        smsReceiver = null
    }

    override fun onPause() {
        super.onPause()
        // This pairs with the registration in onResume, so the receiver only runs while the
        // fragment is resumed.
        smsReceiver?.let { LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it) }
    }

    override fun onResume() {
        super.onResume()

        smsReceiver?.let {
            requestSmsConsent()
            LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(it, IntentFilter("INTENT_FILTER_SMS"))
        }

    }

    override fun onStart() {
        super.onStart()
        if (resendOnStart) {
            resendOnStart = false
            startResendCountdown(false)
        }
    }

    override fun onStop() {
        super.onStop()
        // Cancels pendingRunnable if set, then flags onStart to restart the countdown.
        if (pendingRunnable != null) {
            handler?.removeCallbacks(pendingRunnable!!)
        }
        resendOnStart = true
    }

    private fun updateVerifyButton() {
        if (otpBinding.etOtp.text.toString().isNotEmpty()) {
            otpBinding.llVerifyOtp.setButtonEnabled(true)
        } else {
            otpBinding.llVerifyOtp.setButtonEnabled(false)
        }
    }

    private fun onVerifyOtpClicked() {
        // Refuses verification only when manualOtpFlag is 0 and otpSent is 0.
        if (manualOtpFlag == 0 && otpSent == 0) {
            showSnackbarRes(R.string.manual_entry_otp_has_been_disabled_by_app_owner)
        } else {
            val otpReceived = otpBinding.etOtp.text.toString()
            // Only the length is checked: "1234" is verified, "123" shows wrong_otp and an empty
            // field shows please_enter_valid_otp.
            if (otpReceived.isNotEmpty() && otpReceived.length == 4) {
                resendCountdown = 0
                verifyOtp(otpReceived)
            } else {
                otpBinding.tvErrorInfo.visibility = View.VISIBLE
                if (otpReceived.isEmpty()) {
                    otpBinding.tvErrorInfo.text = getString(R.string.please_enter_valid_otp)
                } else {
                    otpBinding.tvErrorInfo.text = getString(R.string.wrong_otp)
                }
                otpBinding.tvErrorInfo.shakeView()
                otpBinding.llResendOtp.visibility = View.GONE
                otpBinding.llCallOtp.visibility = View.GONE
                otpBinding.tvOr.visibility = View.GONE
                // After two seconds the error hides, and the resend actions reappear only if the
                // countdown has finished.
                Handler().postDelayed({
                    otpBinding.tvErrorInfo.visibility = View.GONE
                    if (resendCountdown <= 0) {
                        if (otpStatus == AppConstants.STATUS.YES.value) {
                            otpBinding.llCallOtp.visibility = View.VISIBLE
                            otpBinding.tvOr.visibility = View.VISIBLE
                        }
                        otpBinding.llResendOtp.visibility = View.VISIBLE
                    }
                }, 2000)
            }
        }
    }

    /**
     * Runs on every setupOtpViews call; setOnClickListener replaces earlier listeners, so repeated
     * calls do not stack them.
     */
    private fun setClickListeners() {
        otpBinding.llResendOtp.setOnClickListener { resendOtp() }
        otpBinding.etOtp.setOnClickListener {
            otpBinding.etOtp.requestFocus()
        }
        otpBinding.llVerifyOtp.setOnClickListener {
            onVerifyOtpClicked()
        }
        otpBinding.llCallOtp.setOnClickListener { requestCallOtp() }
    }

    /**
     * An inner class so it can reach fillOtpAndVerify; a broadcast without a PARAM_SMS string only
     * prompts the user to enter the code.
     */
    inner class SMSBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.hasExtra("PARAM_SMS")) {
                val smsReceived = intent.getStringExtra("PARAM_SMS")
                smsReceived?.let {
                    fillOtpAndVerify(it)
                    return
                }
            }
            showMessageRes(R.string.please_enter_otp)
        }
    }

    /**
     * Implemented by the host activity and looked up in onAttach.
     */
    interface OtpActionListener {
        fun onResendOtp()
        fun onRetryViaCall()
    }

    interface OtpSubmitListener {
        fun onOtpSubmit(
            mobileNumber: String,
            otp: String,
            otpSent: Int,
            sessionId: Long,
            isManualEntry: Boolean
        )
    }
}
