/*
 * Collects the last details a new user needs (a name, plus an email or a mobile number depending
 * on how they signed in) and registers them. onCreate reads the caller's identifier, OTP token,
 * session id and country list from the intent and bails out if any of the required ones is
 * missing; it then sets up the view model and the views, in that order. Tapping Next validates the
 * fields, picks a country, and then either submits straight away or first opens an OTP sheet whose
 * result comes back through onActivityResult. The view model's sign-up state then drives the
 * progress bar, the Next button, a further OTP step or the move to a home screen.
 */
package co.valmera.app.ui.common.signup

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.InputType
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.signups.CountryResponse
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Status
import co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.common.splash.KSplashActivity
import co.valmera.app.ui.student.home.StudentHomeActivity
import co.valmera.app.ui.tutor.home.HomeActivity
import co.valmera.app.utils.AppConstants
import co.valmera.vs.R
import co.valmera.app.databinding.SignUpBinding
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.ViewUtils.shake
import internal.app.core.ui.common.signup.SignUpViewModel
import internal.app.core.ui.common.signup.country.CountryPickerDialog
import co.valmera.app.data.analytics.DrawerOpenTracker
import internal.app.core.util.tracking.analytics.AnalyticsEventLogger
import java.util.Locale

/**
 * Receives country picks from CountryPickerDialog. Most fields are filled once in onCreate and
 * then read by the click handler, submitSignUp and openOtpVerification.
 */
class SignUpActivityV2 : BaseActivity(), CountryPickerDialog.CountrySelectListener {

    private lateinit var viewModel: SignUpViewModel
    private var loginType = 0
    private var mobileOrEmail: String? = null
    private var userDetails: UserBaseModel? = null
    /**
     * Together with otpToken, filled from the launching intent and replaced by the values returned
     * from the OTP sheet before the sign-up is resent.
     */
    private var sessionId: Long = 0L
    private var otpToken = ""
    /**
     * Used only to choose the starting country in findDefaultCountry. submitSignUp builds its own
     * dial code from selectedCountry.
     */
    private var countryCode = "IN"
    private var retryViaCallEnabled = AppConstants.STATUS.NO.value
    private var mobileVerificationRequired = AppConstants.STATUS.NO.value
    private var countryList: ArrayList<CountryResponse>? = null
    private var startedByGuest = AppConstants.STATUS.NO.value
    /**
     * Set after the first tap on a prefilled name, so the "set by your tutor" snackbar appears
     * only once.
     */
    private var nameLocked = false
    private lateinit var binding: SignUpBinding
    /**
     * True only for login type 0, and cleared by any country pick. While it is true, a valid
     * Indian number is submitted without an OTP step.
     */
    private var isFirstLogin = false
    private var selectedCountry: CountryResponse? = null
    private var isEmailRequired = false
    private var isParentLoginAvailable = false

    /**
     * Picking a country clears the typed mobile number and ends the first-login shortcut, so a
     * later Indian number goes through the OTP check if verification is required. The code label
     * shows the country's countryISO value, which holds the dial code, e.g. "+91".
     */
    override fun onCountrySelected(countryResponse: CountryResponse) {
        isFirstLogin = false
        binding.etMobile.setText("")
        selectedCountry = countryResponse
        binding.tvCountryCode.setText(countryResponse.countryISO)
    }

    /**
     * Students go to the student home. Others go to the login landing screen when the view model
     * asks for it, otherwise to the tutor home. The new-user event is logged only for students.
     * The task is cleared, so back cannot return to sign-up.
     */
    fun navigateToHome() {
        val intent =
            if (viewModel.isStudent) {
                Intent(this, StudentHomeActivity::class.java)
            } else {
                if (viewModel.shouldShowLogin) {
                    Intent(this, LoginLandingActivity::class.java)
                } else {
                    Intent(this, HomeActivity::class.java)
                }
            }

        if (viewModel.isStudent) {
            AnalyticsEventLogger.logEvent(this, "new_user_registered", null)
        }
        DrawerOpenTracker.instance.markSignUpComplete(this)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

    /**
     * Inserts a header entry before each run of countries that share a first letter, comparing
     * letters without regard to case. The input must already be ordered by name, or a letter can
     * get more than one header. Every countryname must be non-null, because the !! throws
     * otherwise. Example: Albania, Algeria, Bahrain becomes [A], Albania, Algeria, [B], Bahrain.
     */
    private fun groupCountriesByLetter(list: ArrayList<CountryResponse>?): ArrayList<CountryResponse> {
        val groupedList = arrayListOf<CountryResponse>()
        list?.forEachIndexed { index, country ->
            if (index == 0) {
                val header = CountryResponse()
                header.countryname = country.countryname!![0].toString().uppercase(Locale.getDefault())
                header.header = true
                groupedList.add(header)
                groupedList.add(country)

            } else {
                if (country.countryname!![0].toString().lowercase(Locale.getDefault()) ==
                    (list[index - 1].countryname!![0].toString().lowercase(Locale.getDefault()))
                ) {
                    groupedList.add(country)
                } else {
                    val header = CountryResponse()
                    header.countryname = country.countryname!![0].toString().uppercase(Locale.getDefault())
                    header.header = true

                    groupedList.add(header)
                    groupedList.add(country)
                }
            }
        }
        return groupedList
    }

    /**
     * With no list, builds an India entry whose countryISO holds the "+91" dial code and whose
     * courtryCode holds "IN". Otherwise it returns the first entry whose courtryCode matches
     * countryCode, ignoring case, or null when none matches.
     */
    private fun findDefaultCountry(): CountryResponse? {
        if (countryList.isNullOrEmpty()) {
            val india = CountryResponse()
            india.countryname = "India"
            india.countryFlag = "🇮🇳"
            india.countryISO = "+91"
            india.courtryCode = "IN"
            return india
        }
        countryList?.forEach {
            if (it.courtryCode?.lowercase(Locale.getDefault())
                == countryCode.lowercase(Locale.getDefault())
            ) {
                return it
            }
        }
        return null
    }


    /**
     * The text watchers below are given this activity. Name is always required; email only for
     * login type 0 when required; mobile only for login type 1.
     */
    fun updateNextButtonState() {
        val isNameEmpty = binding.etName.text.isNullOrBlank()
        val isEmailEmpty = loginType == 0 && isEmailRequired && binding.etEmail.text.isNullOrBlank()
        val isMobileEmpty = if (loginType == 1) binding.etMobile.text.isNullOrBlank() else false

        binding.btnNext.isEnabled = !(isNameEmpty || isEmailEmpty || isMobileEmpty)
    }

    /**
     * Reads the lateinit viewModel, so it throws if called before setupViewModel has run.
     */
    override fun getViewModel(): ActivityComponent? {
        return viewModel.component
    }

    /**
     * For login type 0 the identifier from login is the phone, and email is sent only when
     * required. For other types the typed mobile is the phone and the identifier is the email. The
     * dial code is stripped of "+", spaces and commas, e.g. "+1 " becomes "1". It falls back to
     * "91" when no country or countryISO is set.
     */
    private fun submitSignUp() {
        val name = binding.etName.text.toString().trim { it <= ' ' }
        val email: String?
        val phone: String
       if (loginType != 0) {
            phone = binding.etMobile.text.toString().trim { it <= ' ' }
            email = mobileOrEmail!!
        } else {
            email = if (isEmailRequired) binding.etEmail.text.toString().trim { it <= ' ' } else null
            phone = mobileOrEmail!!
        }
        val countryCode =
            selectedCountry?.takeIf { !it.countryISO.isNullOrEmpty() }?.countryISO
                ?.trim { it <= ' ' }
                ?.replace("+", "")
                ?.replace(" ", "")
                ?.replace(",", "")
                ?: "91"

        // A valid role on the existing user wins. Otherwise the parent checkbox, shown only in
        // that case, chooses between parent and student. A null role is sent as 1.
        val type =
            if (!ViewUtils.isInvalidRole(userDetails?.type)) {
                userDetails?.type
            } else {
                if (binding.cbParent.isChecked) {
                    AppConstants.ROLE_TYPE.PARENT.value
                } else {
                    AppConstants.ROLE_TYPE.STUDENT.value
                }
            }
        viewModel.registerUser(
            type ?: 1,
            name,
            countryCode,
            phone,
            email,
            otpToken,
            sessionId
        )
    }

    /**
     * A dismissible info dialog. Its transparent window background lets the inflated layout's own
     * shape show.
     */
    private fun showParentLoginInfo() {
        val builder = AlertDialog.Builder(this)
        val view = layoutInflater.inflate(R.layout.dialog_parent_login_info, null)
        builder.setView(view)
        builder.setCancelable(true)
        val dialog = builder.create()

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        val btnUnderStood = view.findViewById<AppCompatButton>(R.id.btnUnderStood)
        btnUnderStood.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1354 is the request code used by openOtpVerification. A missing extra resets the token
        // to "" and the session to 0 before the sign-up is resent.
        if (requestCode == 1354 && resultCode == RESULT_OK) {
            otpToken = data?.getStringExtra("param_otp_token") ?: ""
            sessionId = data?.getLongExtra("param_session_id", 0L) ?: 0L
            submitSignUp()
        }
    }

    override fun onBackPressed() {
        // A guest-started flow restarts at the splash screen with a fresh task. Otherwise the
        // identifier is handed back to the caller as the result.
        if (ViewUtils.isStatusYes(startedByGuest)) {
            val intent = Intent(this, KSplashActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        } else {
            val intent = Intent()
            intent.putExtra("param_email_num", mobileOrEmail)
            setResult(RESULT_OK, intent)
            finish()
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding =
            DataBindingUtil.setContentView(
                this,
                R.layout.activity_signup_v2
            )

        intent?.apply {
            // All five extras must be present, and the session id must be non-zero. Otherwise the
            // activity closes, and the return leaves onCreate before the view model and views are
            // set up. If there is no intent at all, the field defaults are used instead.
            if (getStringExtra("param_mobile_number_or_email") == null ||
                getParcelableExtra<UserBaseModel?>("param_details") == null ||
                getStringExtra("param_otp_token") == null ||
                getStringExtra("param_country_code") == null ||
                getLongExtra("param_session_id", 0L) == 0L
            ) {
                finish()
                return
            }
            mobileOrEmail = getStringExtra("param_mobile_number_or_email")
            // Login type 0 means the identifier is a mobile number (shown with +91 later), and
            // only a name and an optional email are asked for. Type 1 asks for a mobile number.
            loginType = getIntExtra("param_login_type", 0)
            if (loginType == 0) {
                isFirstLogin = true
            }
            userDetails = getParcelableExtra("param_details")
            sessionId = getLongExtra("param_session_id", 0L)
            otpToken = getStringExtra("param_otp_token") ?: ""
            countryCode = getStringExtra("param_country_code") ?: "IN"
            // Unlike the field initialisers, these two default to YES when the caller leaves them
            // out.
            mobileVerificationRequired =
                getIntExtra(
                    "param_is_mobile_verification_required",
                    AppConstants.STATUS.YES.value
                )
            retryViaCallEnabled =
                getIntExtra("param_is_retry_via_call_enabled", AppConstants.STATUS.YES.value)

            val temp = getParcelableArrayListExtra<CountryResponse>(
                "param_country"
            )
            if (temp != null) {
                // The stored list already contains letter headers, and it is passed to the picker
                // in that form.
                countryList = groupCountriesByLetter(temp)
            }

            startedByGuest = getIntExtra("param_startedby_guest", AppConstants.STATUS.NO.value)
            isEmailRequired =
                getIntExtra("param_is_email_required", AppConstants.STATUS.NO.value) == AppConstants.STATUS.YES.value
            isParentLoginAvailable =
                getIntExtra(
                    "param_parent_login_available",
                    AppConstants.STATUS.NO.value
                ) == AppConstants.STATUS.YES.value
        }
        setupViewModel()
        setupViews()
    }

    /**
     * paramTwo carries the number typed for login type 1, the email for type 0 when it is
     * required, and "" otherwise. The result returns to onActivityResult under request code 1354.
     */
    private fun openOtpVerification() {
        val model = DeeplinkModel()
        model.screen = "UTIL_LOGIN_REGISTRATION"
        model.paramOne = "verification_only"
        model.paramTwo = when (loginType) {
            1 -> binding.etMobile.text?.toString()
            0 -> {
                if (isEmailRequired) binding.etEmail.text?.toString() else ""
            }

            else -> ""
        }
        // The sheet hands the verified code back only to a caller that sends its current token.
        model.paramThree = otpToken
        val intent = Intent(this, LoginBottomSheetActivity::class.java)
        intent.putExtra("DEEPLINK_MODEL", model)
        startActivityForResult(intent, 1354)
    }


    /**
     * Fields the user record already supplies are made read-only by removing focus and the input
     * type. The name is also greyed out and shows a one-time snackbar when tapped.
     */
    private fun prefillFromUser() {
        val user = userDetails ?: return

        // Handle name
        if (!TextUtils.isEmpty(user.name)) {
            binding.etName.setText(user.name)
            binding.layoutName.setBackgroundResource(
                R.drawable.shape_rectangle_filled_gray_outline_gray_r6
            )
            binding.etName.apply {
                isFocusable = false
                inputType = InputType.TYPE_NULL
                setTextColor(ContextCompat.getColor(this@SignUpActivityV2, R.color.colorSecondaryText))
                setOnClickListener {
                    if (!nameLocked) {
                        showDismissableSnackbar(getString(R.string.name_has_been_set_by_your_tutor), true)
                        nameLocked = true
                    }
                }
            }
        } else {
            binding.etName.isEnabled = true
            binding.etName.setTextColor(ContextCompat.getColor(this@SignUpActivityV2, R.color.black))
        }

        // Handle phone
        if (loginType == 1 && !TextUtils.isEmpty(user.mobile)) {
            var mobile = user.mobile!!
            // Only numbers longer than 10 digits are trimmed, and the checks run in order.
            // "09876543210" loses the 0; "919876543210" loses the 91; "+919876543210" matches
            // neither earlier prefix and loses "+91". All three end as "9876543210".
            if (mobile.length > 10) {
                mobile = when {
                    mobile.startsWith("0") -> mobile.substring(1)
                    mobile.startsWith("91") -> mobile.substring(2)
                    mobile.startsWith("+91") -> mobile.substring(3)
                    else -> mobile
                }
            }
            binding.etMobile.setText(mobile)
            binding.etMobile.setBackgroundResource(R.drawable.shape_rectangle_filled_gray_outline_gray_r6)
            binding.etMobile.apply {
                isFocusable = false
                inputType = InputType.TYPE_NULL
            }
        }

        // Handle email
        if (loginType == 0 && !TextUtils.isEmpty(user.email)) {
            binding.etEmail.setText(user.email)
            binding.etEmail.apply {
                isFocusable = false
                inputType = InputType.TYPE_NULL
            }
            binding.etEmail.setBackgroundResource(R.drawable.shape_rectangle_filled_gray_outline_gray_r6)
        }
    }


    private fun setupViewModel() {
        // Injection must come first, because the factory passed to ViewModelProvider is supplied
        // by it.
        getActivityComponent()?.inject(this)
        viewModel =
            ViewModelProvider(this, vmFactory).get(SignUpViewModel::class.java)

        viewModel.signUpState.observe(this) {
            // The progress bar is visible only while loading. Next is disabled during loading and
            // enabled again on success or error, so a request cannot be sent twice.
            binding.progressBar.setVisibility(ViewUtils.toVisibility(it.status == Status.LOADING))
            when (it.status) {
                Status.SUCCESS -> {
                    // OPEN_OTP sends the user through verification, and its result resubmits.
                    // OPEN_HOME ends the flow.
                    if (it.state == SignUpState.OPEN_OTP) {
                        openOtpVerification()
                    } else if (it.state == SignUpState.OPEN_HOME) {
                        navigateToHome()
                    }
                    binding.btnNext.isEnabled = true
                }

                Status.LOADING -> binding.btnNext.isEnabled = false
                Status.ERROR -> binding.btnNext.isEnabled = true
                else -> {}
            }
        }
    }

    private fun setupViews() {
        binding.ivBack.setOnClickListener { onBackPressed() }
        // The parent option appears only when the caller allows it and the user has no valid role
        // yet. This matches the check in submitSignUp.
        binding.groupParentLogin.visibility =
            if (isParentLoginAvailable && ViewUtils.isInvalidRole(userDetails?.type)) {
                View.VISIBLE
            } else {
                View.GONE
            }

        when (loginType) {
            1 -> {
                binding.tvTitle.text = getString(R.string.almost_done)
                binding.tvSubtitle.text = getString(R.string.enter_name_and_mobile_number)
                binding.layoutEmail.visibility = View.GONE
            }

            0 -> {
                binding.layoutMobile.visibility = View.GONE
                if (isEmailRequired) {
                    binding.tvTitle.text = getString(R.string.almost_done)
                    binding.tvSubtitle.text = getString(R.string.enter_name_and_email_address)
                    binding.layoutEmail.visibility = View.VISIBLE
                } else {
                    binding.tvTitle.text = getString(R.string.may_we_know_your_name)
                    binding.tvSubtitle.text = getString(R.string.please_enter_your_name)
                    binding.layoutEmail.visibility = View.GONE
                }

            }
        }

        // The identifier is shown in black inside a localised sentence. For login type 0 it is
        // prefixed with the Indian code, e.g. "+91-9876543210".
        val styledIdentifier =
            "<font color='#000000'>${when (loginType) {
                0 -> "+91-$mobileOrEmail"
                1 -> mobileOrEmail
                else -> mobileOrEmail
            }}</font>"

        // The flag-taking fromHtml exists from Android N on. Older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            binding.tvLoggingInUsing.text =
                Html.fromHtml(
                    getString(R.string.you_are_logging_in_using, styledIdentifier),
                    Html.FROM_HTML_MODE_LEGACY
                )
        } else {
            binding.tvLoggingInUsing.text =
                Html.fromHtml(getString(R.string.you_are_logging_in_using, styledIdentifier))
        }
        binding.cbParent.setOnCheckedChangeListener { _, check ->
            binding.tvParentNote.visibility =
                if (check) View.VISIBLE else View.GONE
        }

        binding.ivParentLoginInfo.setOnClickListener { showParentLoginInfo() }
        binding.btnNext.setOnClickListener {
            // Each failed check shows and shakes its own error label, then stops the click. The
            // email must also pass the view model's format check after trimming.
            if (TextUtils.isEmpty(binding.etName.text.toString())) {
                binding.tvErrorName.text = getString(R.string.fill_this_too)
                binding.tvErrorName.visibility = View.VISIBLE
                binding.tvErrorName.shake()
                return@setOnClickListener
            }
            if (loginType == 0 && isEmailRequired) {
                if (TextUtils.isEmpty(binding.etEmail.text.toString())) {
                    binding.tvErrorEmail.text = getString(R.string.enter_valid_email)
                    binding.tvErrorEmail.visibility = View.VISIBLE
                    binding.tvErrorEmail.shake()
                    return@setOnClickListener
                } else if (!viewModel.isValidEmail(binding.etEmail.text.toString().trim { it <= ' ' })) {
                    binding.tvErrorEmail.text = getString(R.string.enter_valid_email)
                    binding.tvErrorEmail.visibility = View.VISIBLE
                    binding.tvErrorEmail.shake()
                    return@setOnClickListener
                }
            } else if (loginType == 1) {
                if (TextUtils.isEmpty(binding.etMobile.text.toString())) {
                    binding.tvErrorPhone.text = getString(R.string.enter_valid_mobile)
                    binding.tvErrorPhone.visibility = View.VISIBLE
                    binding.tvErrorPhone.shake()
                    return@setOnClickListener
                }
            }

            // With no country picked, or a blank code, India is assumed.
            val countryIso = selectedCountry?.courtryCode?.takeIf { it.isNotBlank() } ?: "IN"

            if (countryIso.equals("IN", ignoreCase = true)) {
                val phoneOrMobile = if (loginType == 0) mobileOrEmail
                else binding.etMobile.text.toString()

                // Only leading and trailing spaces are trimmed, so "98765 43210" stays 11
                // characters and is rejected. For login type 0 the login identifier is checked,
                // not a typed field.
                if (phoneOrMobile?.trim { it <= ' ' }?.length == 10) {
                    // First logins submit directly. Otherwise an OTP is required only when the
                    // caller asked for mobile verification.
                    if (isFirstLogin) {
                        submitSignUp()
                    } else {
                        if (mobileVerificationRequired == AppConstants.STATUS.YES.value) {
                            openOtpVerification()

                        } else {
                            submitSignUp()
                        }
                    }

                } else {
                    binding.tvErrorPhone.text = getString(R.string.enter_valid_mobile)
                    binding.tvErrorPhone.visibility = View.VISIBLE
                    binding.tvErrorPhone.shake()
                }
            } else {
                submitSignUp() // Non-Indian country → directly sign up

            }

        }
        // Starts disabled until the fields are filled in.
        binding.btnNext.isEnabled = false
        binding.tvCountryCode.setOnClickListener {
            // With nothing chosen yet, the picker gets an empty CountryResponse and, without a
            // list, an empty one.
            val dialog = CountryPickerDialog(
                this@SignUpActivityV2,
                selectedCountry ?: CountryResponse(),
                countryList ?: arrayListOf(),
                this@SignUpActivityV2
            )
            dialog.setup()
            dialog.show()
        }
        binding.etName.addTextChangedListener(NameTextWatcher(binding, this@SignUpActivityV2))
        binding.etEmail.addTextChangedListener(EmailTextWatcher(binding, this@SignUpActivityV2))
        binding.etMobile.addTextChangedListener(PhoneTextWatcher(binding, this@SignUpActivityV2))
        // The picker opens at the default country; with none matching, at the top of the list.
        selectedCountry = findDefaultCountry()
        // Runs after the watchers are attached, so the text set here passes through them.
        prefillFromUser()
    }

    companion object
}
