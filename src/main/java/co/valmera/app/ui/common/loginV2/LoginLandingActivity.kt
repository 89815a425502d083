/*
 * Runs the login landing screen. On start it routes incoming view links, and it sends a logged-in
 * user to the home screen for their role, carrying the link's details as extras. Otherwise it
 * shows either a continue button for the last saved mobile or email, or an input set up for phone
 * or email entry. Link handling writes extras onto this activity's own intent, and navigateToHome,
 * navigateToParentHome and openLoginRegistration read them back later, so that intent is the state
 * shared between routing and navigation. Input mode lives in loginType (0 for phone, otherwise
 * email); each mode change relaunches the credential hint picker, whose result returns through
 * onActivityResult to submit. A three-page pager under the form advances itself every three
 * seconds until the activity finishes or is destroyed.
 */
package co.valmera.app.ui.common.loginV2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.graphics.Color
import android.os.Bundle
import android.text.Annotation
import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.DigitsKeyListener
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Base64
import android.view.View

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter

import androidx.core.content.ContextCompat

import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Status
import co.valmera.app.ui.common.jwplayer.updatesubscriberservice.SubscriberUpdateService
import co.valmera.app.ui.common.splash.KSplashActivity
import co.valmera.app.ui.parent.home.ParentHomeActivity
import co.valmera.app.ui.student.home.StudentHomeActivity
import co.valmera.app.ui.tutor.home.HomeActivity
import co.valmera.app.utils.AppConstants
import co.valmera.vs.R

import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig
import com.google.android.gms.auth.api.credentials.HintRequest

import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.tabs.TabLayoutMediator

import io.intercom.android.sdk.Intercom

import co.valmera.app.ViewIds
import co.valmera.app.data.remote.config.AppConfig
import co.valmera.app.data.network.env.BuildEnvironment
import co.valmera.app.databinding.ActivityLoginBinding
import co.valmera.app.ui.base.ActivityComponent
import shared.app.core.ui.common.login.LoginActivityViewModel
import shared.app.core.ui.common.login.LoginFragmentFactory
import shared.app.core.ui.common.transformer.ZoomOutPageTransformer
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.utils.CrashLogger
import co.valmera.app.utils.DeeplinkNavigator

class LoginLandingActivity : BaseActivity() {

    companion object {
        /**
         * Builds an intent back to this activity with PARAM_EXIT_APP set to 1.
         * handleIntentDeeplink finishes at once on that value, and onCreate then skips the landing
         * setup because isFinishing is true.
         */
        fun getExitAppIntent(activity: BaseActivity?): Intent {
            return Intent(activity, LoginLandingActivity::class.java).apply {
                putExtra("PARAM_EXIT_APP", 1)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }

        /**
         * Starts the splash screen as the root of a fresh task; CLEAR_TASK finishes every activity
         * already in that task.
         */
        fun getSplashIntent(activity: BaseActivity?): Intent {
            return Intent(activity, KSplashActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
        }

        /**
         * Uses the same clearing flags as the splash intent, with this landing screen as the new
         * task's only activity. It carries none of the login extras, so readIntentExtras keeps the
         * field defaults.
         */
        fun getLoginTaskIntent(activity: BaseActivity?): Intent {
            return Intent(activity, LoginLandingActivity::class.java).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK) }
        }

    }

    /**
     * Assigned in onCreate before readIntentExtras, because that method and most others read saved
     * login data through the view model's data manager.
     */
    private lateinit var viewModel: LoginActivityViewModel
    private lateinit var binding: ActivityLoginBinding

    /**
     * 0 selects phone input everywhere in this class (country code, 10-character filter, phone
     * hint request); any other value selects email. The toggle span flips it with 1 - loginType,
     * which swaps 0 and 1.
     */
    private var loginType: Int = 0
    /**
     * These flags hold AppConstants.STATUS values and are read through ViewUtils.isEnabled or
     * isDisabled. readIntentExtras overwrites them only when all seven login extras are present.
     */
    private var showAlternateOptions: Int = AppConstants.STATUS.NO.value
    private var isRetryViaCallEnabled: Int = AppConstants.STATUS.NO.value
    private var isMobileVerificationRequired: Int = AppConstants.STATUS.NO.value
    private var isParentLoginAvailable: Int = AppConstants.STATUS.YES.value
    private var isGuestLoginEnabled: Int = AppConstants.STATUS.NO.value
    private var countryCode: String? = "IN"

    /**
     * Holds the identifier that the continue button offers. It is the last ten characters of the
     * saved mobile, or the saved email, or an empty string after the user chooses to log in with
     * another account.
     */
    private var lastSavedNumber: String? = null
    /**
     * Decides whether the guest login text is shown. It keeps its previous value when guest login
     * is disabled and a saved number exists.
     */
    private var showHelperText = false
    /**
     * Built in onCreate before handleIntentDeeplink, because the landing setup reaches
     * requestCredentialHint, which needs this client. Reordering those steps would make the
     * lateinit access throw.
     */
    private lateinit var apiClient: GoogleApiClient
    /**
     * Set only by onLoginOrSignupClick. Once true, shouldShowPrefilledLogin returns false, which
     * swaps the continue button for the input layout.
     */
    private var isSignupMode: Boolean = false
    /**
     * Filled from the hint picker result in onActivityResult and read by submit. It keeps its
     * earlier value (initially null) when a picked credential fails validation.
     */
    private var credentialId: String? = null

    /**
     * Kept so scrollToNextPage can read the page count. It is assigned in setupViewPager before
     * the first auto-scroll is posted.
     */
    private var pagerAdapter: LoginPagerAdapter? = null

    /**
     * Supplies the base activity with the view model's component, so it is valid only after
     * onCreate has assigned viewModel.
     */
    override fun getViewModel(): ActivityComponent {
        return viewModel.getActivityComponent();
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated first because every later step, link handling included, touches views through
        // the binding.
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProvider(this, vmFactory)[LoginActivityViewModel::class.java]
        readIntentExtras()
        observeLoginState()
        apiClient = GoogleApiClient.Builder(this)
                .addApi(Auth.CREDENTIALS_API)
                .build()
        // Link routing runs before the landing UI. A route that navigates away returns without
        // setting landingSetUp.
        handleIntentDeeplink()
        // Covers routes that returned without finishing, such as navigateToHome for a logged-out
        // user. In that case the landing is built here while the link's extras remain on the
        // intent. For a launch that is not a view link, handleIntentDeeplink has already called
        // setupLanding, so this is skipped.
        if (!isFinishing && !landingSetUp) setupLanding()
        // Runs on every path, including when the activity is already finishing.
        setupViewPager()
    }

    /**
     * Routes by the link's path segments in three size bands: more than four, three or four, and
     * two or fewer. A route either adds tab and item extras to this intent and calls
     * navigateToHome, or opens a screen through DeeplinkNavigator and finishes. A band in which no
     * case matches falls through to setupLanding at the end. Index 0 of the segments is never
     * examined.
     */
    private fun handleIntentDeeplink() {
        if (null != intent) {
            if (intent.getIntExtra("PARAM_EXIT_APP", 0) == 1) {
                finish()
                return
            }
        }
        if (intent != null && intent.action != null && intent.action == Intent.ACTION_VIEW) {
            try {
                val pathSeg = intent.data?.getPathSegments()
                // Example: segments [s0, batch, CODE, TAB, VIDEO] have size 5, so the batches tab
                // opens with that batch code, batch tab and video id.
                if (pathSeg != null && pathSeg.size > 4) {
                    if (pathSeg[1] == "batch") {
                        intent.putExtra("PARAM_TAB_NAME", "SCREEN_BATCHES")
                        intent.putExtra("PARAM_BATCH_CODE", pathSeg[2])
                        intent.putExtra("PARAM_BATCH_TAB_NAME", pathSeg[3])
                        intent.putExtra("PARAM_VIDEO_ID", pathSeg[4])
                        navigateToHome()
                        return
                    } else if (pathSeg[1] == "material") {
                        intent.putExtra("PARAM_ACTIVITY_NAME", "SCREEN_MATERIAL")
                        intent.putExtra("PARAM_TAB_NAME", pathSeg[2])
                        intent.putExtra("PARAM_VIDEO_ID", pathSeg[3])
                        navigateToHome()
                        return
                    }
                } else if (pathSeg != null && pathSeg.size > 2) {
                    // Segment 2 is passed on only when it is non-empty; navigateToHome runs either
                    // way.
                    if (pathSeg[1] == "br") {
                        println(pathSeg)
                        val batchRequest = pathSeg[2]

                        if (!TextUtils.isEmpty(batchRequest)) {
                            intent.putExtra("OPEN_BATCH_REQUEST", batchRequest)
                        }
                        navigateToHome()
                        return
                    } else if (pathSeg[1] == "store") {
                        intent.putExtra("PARAM_TAB_NAME", "SCREEN_STORE")
                        val storeId = pathSeg[2]
                        intent.putExtra("PARAM_TAB_ID", storeId)
                        navigateToHome()
                        return
                    } else if (pathSeg[1].equals("browser")) {
                        val decodeStr = pathSeg[2]
                        val decodedString = String(Base64.decode(decodeStr, Base64.DEFAULT))
                        if (!TextUtils.isEmpty(decodedString)) {
                            val model = DeeplinkModel().apply {
                                screen = "UTIL_BROWSER"
                                paramOne = decodedString
                            }

                            DeeplinkNavigator.openDeeplink(this, model, null)
                            finish()
                            return
                        }

                    }
                    // Unlike the checks around it, this one tests segment 2, whatever segment 1 is
                    // among those not already handled above. A tutor gets the Intercom composer,
                    // prefilled with segment 3 when present; anyone else goes home.
                    if (pathSeg[2] == "chat") {
                        if (viewModel.isTutor()) {
                            if (pathSeg.size > 3) {
                                Intercom.client().displayMessageComposer(pathSeg[3])
                                finish()
                                return
                            } else {
                                Intercom.client().displayMessageComposer("")
                                finish()
                                return
                            }
                        } else {
                            navigateToHome()
                            return
                        }
                    }
                    // For a logged-out user this block does nothing, and control falls through to
                    // the conversation check and then to setupLanding.
                    if (pathSeg[1] == "grow" && pathSeg[2] == "videos") {
                        if (viewModel.isLoggedIn()) {
                            if (viewModel.isTutor() && viewModel.hasMarketingAccess()) {
                                val model = DeeplinkModel().apply {
                                    screen = "SCREEN_MARKETING_COLLATERAL"
                                    paramOne = "1"
                                    paramTwo = intent?.data?.getQueryParameter("category")
                                }
                                DeeplinkNavigator.openDeeplink(this, model)
                                finish()

                                return
                            } else {
                                navigateToHome()
                                return
                            }
                        }
                    }
                    // Opens chat details with segment 2 as paramFour and a fixed source value,
                    // then finishes.
                    if (pathSeg[1] == "conversation") {
                        val model = DeeplinkModel().apply {
                            screen = "CHAT_DETAILS"
                            paramFour = pathSeg[2]
                            paramSource = "PARAM_IS_FROM_ON_APP_LINK"
                        }

                        DeeplinkNavigator.openDeeplink(this@LoginLandingActivity, model, null)
                        finish()
                        return
                    }
                } else {
                    // Zero or one segment carries no route code, so the user goes home, or stays
                    // on the landing when logged out.
                    if (pathSeg == null || pathSeg.size <= 1) {
                        navigateToHome()
                        return
                    }
                    // Segment 1 is the route code. Codes that only set PARAM_TAB_NAME end at
                    // navigateToHome below. Codes that open a screen directly finish here, and
                    // when their role check fails they also fall through to navigateToHome. An
                    // empty code skips this block and reaches setupLanding.
                    val code = pathSeg[1]
                    if (!TextUtils.isEmpty(code)) {
                        when (code) {
                            "reports" -> {
                                intent.putExtra("PARAM_TAB_NAME", "SCREEN_REPORTS")
                            }
                            "create_coupon" ->
                                if (viewModel.isTutor()) {
                                    val model = DeeplinkModel().apply {
                                        screen = "COUPON_CREATE"
                                    }
                                    DeeplinkNavigator.openDeeplink(this@LoginLandingActivity, model, null)
                                    finish()
                                    return
                                }
                            "report" -> {
                                intent.putExtra("PARAM_TAB_NAME", "SCREEN_REPORTS")
                            }
                            "home" -> {
                                intent.putExtra("PARAM_TAB_NAME", "SCREEN_HOME")
                            }
                            "store" -> {
                                intent.putExtra("PARAM_TAB_NAME", "SCREEN_STORE")
                            }
                            "batches" -> {
                                intent.putExtra("PARAM_TAB_NAME", "SCREEN_BATCHES")
                            }
                            "grow" -> {
                                intent.putExtra("PARAM_TAB_NAME", "SCREEN_GROW")
                            }
                            "batch" -> {
                                intent.putExtra("PARAM_TAB_NAME", "SCREEN_BATCHES")
                            }
                            "chats" -> {
                                intent.putExtra("PARAM_TAB_NAME", "SCREEN_CHATS")
                            }
                            "chat" -> {
                                intent.putExtra("PARAM_TAB_NAME", "SCREEN_CHATS")
                            }
                            "help" -> {
                                if (viewModel.isTutor()) {
                                    Intercom.client().displayMessenger()
                                    finish()
                                    return
                                }
                            }
                            "timetable" -> {
                                intent.putExtra("PARAM_TAB_NAME", "SCREEN_TIMETABLE")
                            }
                            "posters" -> {
                                if (viewModel.isTutor() && viewModel.hasMarketingAccess()) {
                                    val model = DeeplinkModel().apply {
                                        screen = "SCREEN_MARKETING_COLLATERAL"
                                        paramOne = "0"
                                        paramTwo = intent?.data?.getQueryParameter("categoryId")
                                    }
                                    DeeplinkNavigator.openDeeplink(this, model)
                                    finish()
                                    return
                                }

                            }
                            "faq" -> {
                                if (viewModel.isTutor() || viewModel.isStudent()) {
                                    val model = DeeplinkModel().apply {
                                        screen = "SCREEN_HOW"
                                    }
                                    DeeplinkNavigator.openDeeplink(this, model)
                                    finish()
                                    return
                                }
                            }
                            "chat_br" -> {
                                // For a logged-out user nothing happens here, and navigateToHome
                                // then returns at once, leaving the landing up.
                                if (viewModel.isLoggedIn()) {
                                    if (viewModel.isTutor()) {
                                        val model = DeeplinkModel().apply {
                                            screen = "SCREEN_START_BROADCAST"
                                        }

                                        DeeplinkNavigator.openDeeplink(this, model)
                                        finish()

                                        return
                                    } else {
                                        navigateToHome()
                                        return
                                    }
                                }
                            }
                        }
                        navigateToHome()
                        return
                    }
                }
            } catch (e: Exception) {
                // Any exception while parsing or routing is logged and the user is sent home. For
                // a logged-out user that leaves the landing to be set up by onCreate.
                CrashLogger.logException(e)
                navigateToHome()
                return
            }
        }
        // Reached for a view link whose path matched no route, and for any launch that is not
        // ACTION_VIEW.
        setupLanding()
    }

    // A link that needs a login leaves the landing up (its extras kept for after login).
    private var landingSetUp = false

    /**
     * Sets landingSetUp first so onCreate does not run this a second time. A logged-in user is
     * sent home here, yet the view setup below still runs after that call. Otherwise the current
     * remote config is applied to the view model before the views read their state.
     */
    private fun setupLanding() {
        landingSetUp = true
        if (viewModel.isLoggedIn()) {
            navigateToHome()
        } else {
            viewModel.applyConfig(AppConfig.getCurrentConfig())
        }

        updateViewVisibility()
        bindClickListeners()
        // Example: a saved mobile of 12 digits is already cut to its last ten in lastSavedNumber,
        // so the button shows those ten; a saved email is shown whole.
        if (shouldShowPrefilledLogin()) {
            loadLastSavedNumber()
            if (ViewUtils.isNotEmpty(lastSavedNumber) && ViewUtils.isEmail(lastSavedNumber!!)) {
                binding.btnContinue.text = String.format(getString(R.string.continue_with_lastSavedNumberOrEmail), lastSavedNumber)
            } else
                binding.btnContinue.text = String.format(getString(R.string.continue_with_lastSavedNumberOrEmail), lastSavedNumber?.takeLast(10))

            // Only set when a last login name was saved; otherwise the title keeps its layout
            // text.
            viewModel.getDataManager().getLastLoginName()?.let {
                binding.tvTitle.text = getString(R.string.hello_user, it)
            }
            binding.tvHelperText.text = getString(R.string.glad_to_have_you_back_login_to_continue)
        } else {
            updateInputMode(loginType)
        }
    }

    private fun setupViewPager() {

        binding.viewPager.adapter = LoginPagerAdapter(this).also {
            pagerAdapter = it
        }
        binding.viewPager.setPageTransformer(ZoomOutPageTransformer())
        //remove edge bounce
        (binding.viewPager.getChildAt(0) as? RecyclerView)?.overScrollMode = View.OVER_SCROLL_NEVER

        // The configure block is empty, so tabs get no text and only track the current page.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { _, _ -> }.attach()
        // Auto scroll
        scheduleAutoScroll()
    }

    /**
     * True when not in signup mode and either a last login mobile or a last login email is saved.
     * Both updateViewVisibility and setupLanding depend on it, so setting isSignupMode changes
     * what both show.
     */
    private fun shouldShowPrefilledLogin():Boolean = !isSignupMode &&
            (ViewUtils.isNotEmpty(viewModel.getDataManager().getLastLoginMobile()) ||
                    ViewUtils.isNotEmpty(viewModel.getDataManager().getLastLoginEmail()))

    /**
     * Reads the login options only when all seven extras are present, as they always are in
     * intents from startLoginActivity. A single missing key leaves every option at its field
     * default, and the getIntExtra defaults here never apply because each key was just checked.
     * lastSavedNumber is set on every path, to the last ten characters of the saved mobile or to
     * null.
     */
    private fun readIntentExtras() {
        if (intent.hasExtra("param_login_type") && intent.hasExtra("param_to_show_alternate_options") &&
                intent.hasExtra("param_is_retry_via_call_enabled") && intent.hasExtra("param_is_mobile_verification_required") &&
                intent.hasExtra("param_is_parent_login_available") && intent.hasExtra("param_country_code") &&
                intent.hasExtra("param_guest_login_enabled")) {
            loginType = intent.getIntExtra("param_login_type", 0)
            showAlternateOptions = intent.getIntExtra("param_to_show_alternate_options", AppConstants.STATUS.YES.value)
            isRetryViaCallEnabled = intent.getIntExtra("param_is_retry_via_call_enabled", AppConstants.STATUS.YES.value)
            isMobileVerificationRequired = intent.getIntExtra("param_is_mobile_verification_required", AppConstants.STATUS.YES.value)
            isParentLoginAvailable = intent.getIntExtra("param_is_parent_login_available", AppConstants.STATUS.YES.value)
            isGuestLoginEnabled = intent.getIntExtra("param_guest_login_enabled", AppConstants.STATUS.NO.value)
            countryCode = intent.getStringExtra("param_country_code") ?: "IN"
        }
        lastSavedNumber = viewModel.getDataManager().getLastLoginMobile()?.takeLast(10)
    }

    /**
     * Loads the email or mobile prompt, which must keep its styling so the SpannedString cast
     * holds. Every annotation with key "click" gets a LoginModeToggleSpan over the same character
     * range. The method returns an editable copy with those spans added.
     */
    private fun buildSpannedHint(showEmailPrompt: Boolean): SpannableStringBuilder {
        val template = getText(
                if (showEmailPrompt) R.string.please_enter_your_email_address
                else R.string.please_enter_your_mobile_number
        ) as SpannedString

        val ssb = SpannableStringBuilder(template)

        val spans = template.getSpans(0, template.length, Annotation::class.java)
        if (spans != null && spans.isNotEmpty()) {
            spans.forEach { ann ->
                if (ann.key == "click") {
                    // The span is told which prompt it sits on: clicking it on the email prompt
                    // switches to phone input, and the reverse.
                    val span = LoginModeToggleSpan(showEmailPrompt, this)
                    ssb.setSpan(span,
                            template.getSpanStart(ann),
                            template.getSpanEnd(ann),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
        return ssb
    }

    /**
     * Observes only the guest login result, which onOrganizationIdClick starts. A success goes
     * through navigateToHome, which checks the login state again before leaving.
     */
    private fun observeLoginState() {
        viewModel.getGuestLoginState().observe(this) { resource ->
            when (resource.status) {
                Status.LOADING -> showProgress()
                Status.ERROR -> {
                    hideProgress()
                    onError(resource.error?.localizedMessage)
                }
                Status.SUCCESS -> {
                    hideProgress()
                    navigateToHome()
                }
                else -> {}
            }
        }
    }

    /**
     * Returns without doing anything when no one is logged in; that is how a link opened while
     * logged out leaves the landing up. Otherwise it hands any stored pending link to
     * DeeplinkNavigator and starts the subscriber update service. It then opens the home for the
     * role (student, parent through navigateToParentHome, or the tutor home for every other role),
     * copying the routing extras from this intent, and finishes.
     */
    private fun navigateToHome() {
        if (!viewModel.isLoggedIn()) {
            return
        }
        try {
            viewModel.getDataManager().getPendingDeeplink()?.let { deepLink->
                DeeplinkNavigator.setPendingDeeplink(deepLink)
            }
        } catch (e: Exception) {
            // A failure to read or hand on the pending link is printed and does not stop
            // navigation.
            e.printStackTrace()
        }

        startSubscriberService()

        // Roles are checked in order, so a user for whom isStudent is true reaches the student
        // home even if isParent is also true.
        val destination = when {
            viewModel.isStudent() -> {
                Intent(this, StudentHomeActivity::class.java)
            }
            viewModel.isParent() -> {
                navigateToParentHome()
                return
            }
            else -> {
                Intent(this, HomeActivity::class.java)
            }
        }.apply {
            if (intent.hasExtra("PARAM_TAB_ID")) {
                putExtra("PARAM_TAB_ID", intent.getStringExtra("PARAM_TAB_ID"))
            }
            // Always put, so the home receives a null tab name when the link set none.
            putExtra("PARAM_TAB_NAME", intent.getStringExtra("PARAM_TAB_NAME"))
            if (intent.hasExtra("PARAM_BATCH_CODE")) {
                    putExtra("PARAM_BATCH_CODE", intent.getStringExtra("PARAM_BATCH_CODE"))
            }
            if (intent.hasExtra("PARAM_BATCH_TAB_NAME")) {
                    putExtra("PARAM_BATCH_TAB_NAME", intent.getStringExtra("PARAM_BATCH_TAB_NAME"))
            }
            if (intent.hasExtra("PARAM_SURVEY_HASH")) {
                    putExtra("PARAM_SURVEY_HASH", intent.getStringExtra("PARAM_SURVEY_HASH"))
            }
            if (intent.hasExtra("PARAM_ACTIVITY_NAME")) {
                    putExtra("PARAM_ACTIVITY_NAME", intent.getStringExtra("PARAM_ACTIVITY_NAME"))
            }
            if (intent.hasExtra("PARAM_VIDEO_ID")) {
                    putExtra("PARAM_VIDEO_ID", intent.getStringExtra("PARAM_VIDEO_ID"))
            }
            if (intent.hasExtra("OPEN_BATCH_REQUEST")) {
                    putExtra("OPEN_BATCH_REQUEST", intent.getStringExtra("OPEN_BATCH_REQUEST"))
            }
            // This activity finishes right after starting the home, so back does not return to the
            // landing.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        startActivity(destination)
        finish()
    }

    /**
     * Copies fewer extras than navigateToHome: PARAM_TAB_ID, PARAM_SURVEY_HASH and
     * OPEN_BATCH_REQUEST are not passed to the parent home.
     */
    private fun navigateToParentHome() {
        val destination = Intent(this, ParentHomeActivity::class.java).apply {
            putExtra("PARAM_TAB_NAME", intent.getStringExtra("PARAM_TAB_NAME"))
            if (intent.hasExtra("PARAM_BATCH_CODE")) {
                putExtra("PARAM_BATCH_CODE", intent.getStringExtra("PARAM_BATCH_CODE"))
            }
            if (intent.hasExtra("PARAM_ACTIVITY_NAME")) {
                    putExtra("PARAM_ACTIVITY_NAME", intent.getStringExtra("PARAM_ACTIVITY_NAME"))
            }
            if (intent.hasExtra("PARAM_VIDEO_ID")) {
                putExtra("PARAM_VIDEO_ID", intent.getStringExtra("PARAM_VIDEO_ID"))
            }
            if (intent.hasExtra("PARAM_BATCH_TAB_NAME")) {
                    putExtra("PARAM_BATCH_TAB_NAME", intent.getStringExtra("PARAM_BATCH_TAB_NAME"))
            }
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(destination)
        finish()
    }

    /**
     * Wires the landing controls. The input field's click is forwarded to the input layout, so
     * tapping either one opens the login flow with lastSavedNumber instead of accepting typed
     * text.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun bindClickListeners() {
        binding.layoutInput.setOnClickListener(::onContinueWithSavedClick)
        binding.tvGuestLogin.setOnClickListener(::onOrganizationIdClick)
        binding.tvLoginAnother.setOnClickListener(::onLoginOrSignupClick)
        binding.btnContinue.setOnClickListener(::onContinuePrefilledClick)
        binding.etInput.setOnClickListener(::onAlternateLoginClick)
        binding.ivEnvironment.setOnClickListener(::onIconClick)
    }

    /**
     * Starts guest login with the configured organisation id; the outcome arrives through the
     * observer from observeLoginState.
     */
    private fun onOrganizationIdClick(view: View) {
        viewModel.guestLogin(AppConfig.getOrgId())
    }

    /**
     * Clearing lastSavedNumber and setting isSignupMode makes shouldShowPrefilledLogin false.
     * updateViewVisibility then hides the continue button and shows the input layout, and
     * updateInputMode reapplies the current mode and launches the hint picker again.
     */
    private fun onLoginOrSignupClick(view: View) {
        lastSavedNumber = ""
        isSignupMode = true
        updateViewVisibility()
        binding.tvTitle.text = getString(R.string.login_or_signup)
        updateInputMode(loginType)
    }
    private fun onIconClick(view: View) {
    }

    private fun onAlternateLoginClick(view: View) {
        binding.layoutInput.callOnClick()
    }

    /**
     * Checks the identifier from the hint picker against the current mode and opens the login
     * flow, or shows a snackbar. With no credential picked, the input falls back to a single
     * space, which fails both checks, so the user sees the check message.
     */
    private fun submit() {
        val input = credentialId?.trim()?.toString() ?: " "
        when {
            loginType == 1 -> {
                if (ViewUtils.isEmail(input))
                    openLoginRegistration(input, loginType)
                else
                    showSnackbar(getString(R.string.check_entered_email))
            }
            else -> {
                if (ViewUtils.isPhoneNumber(input))
                    openLoginRegistration(input, loginType)
                else
                    showSnackbar(getString(R.string.check_entered_number))
            }
        }
    }

    /**
     * After onLoginOrSignupClick has emptied lastSavedNumber, openLoginRegistration sends the
     * login type as text instead, such as "0" in phone mode.
     */
    private fun onContinueWithSavedClick(view: View) {
        openLoginRegistration(lastSavedNumber, loginType)
    }
    /**
     * Same as the saved-number path, but tagged with the continue_with_prefilled level.
     */
    private fun onContinuePrefilledClick(view: View) {
        openLoginRegistration(lastSavedNumber, loginType, "continue_with_prefilled")
    }

    /**
     * Launches this activity with every login option as an extra. The country code is always
     * included, falling back to "IN" when empty, so readIntentExtras finds all seven keys it
     * requires.
     */
    fun startLoginActivity(
            context: Context,
            loginType: Int,
            showAlternateOptions: Int,
            isRetryViaCallEnabled: Int,
            isMobileVerificationRequired: Int,
            isParentLoginAvailable: Int,
            countryCode: String?,
            otpMandate: Int,
            isGuestLoginEnabled: Int
    ) {
        val intent = Intent(context, LoginLandingActivity::class.java).apply {
            putExtra("param_login_type", loginType)
            putExtra("param_to_show_alternate_options", showAlternateOptions)
            putExtra("param_is_retry_via_call_enabled", isRetryViaCallEnabled)
            putExtra("param_is_mobile_verification_required", isMobileVerificationRequired)
            putExtra("param_is_parent_login_available", isParentLoginAvailable)
            putExtra("param_otp_mandate", otpMandate)
            putExtra("param_guest_login_enabled", isGuestLoginEnabled)

            if (ViewUtils.isNotEmpty(countryCode))
                putExtra("param_country_code", countryCode)
            else
                putExtra("param_country_code", "IN")
        }

        context.startActivity(intent)
    }

    /**
     * Prefilled mode shows the continue button and the login-another link and hides the input
     * layout; the other mode is the reverse. When guest login is enabled, it is offered only
     * alongside the input layout. The options row is hidden when guest login is off and no number
     * is saved, and shown whenever either of its two links is visible. The environment icon
     * follows BuildEnvironment.
     */
    private fun updateViewVisibility() {

        binding.btnContinue.visibility = ViewUtils.toVisibility(
                shouldShowPrefilledLogin()
        )

        binding.layoutInput.visibility = ViewUtils.toVisibility(
                !shouldShowPrefilledLogin()
        )

        binding.tvLoginAnother.visibility = ViewUtils.toVisibility(
                shouldShowPrefilledLogin()
        )

        if (ViewUtils.isEnabled(isGuestLoginEnabled)) {
            showHelperText = !shouldShowPrefilledLogin()
        } else {
            if (lastSavedNumber.isNullOrEmpty()) {
                binding.layoutOptions.visibility = View.GONE
                showHelperText = false
            }
        }
        binding.tvGuestLogin.visibility = ViewUtils.toVisibility(showHelperText)

        if (binding.tvGuestLogin.visibility == View.VISIBLE ||
                binding.tvLoginAnother.visibility == View.VISIBLE) {
            binding.layoutOptions.visibility = View.VISIBLE
        }
        binding.ivEnvironment.visibility = ViewUtils.toVisibility( BuildEnvironment.isEnabled(application))
    }

    /**
     * Requires at least ten characters whose last ten pass the phone check. For example, a
     * 13-character saved value qualifies when its final ten characters pass.
     */
    private fun hasValidSavedNumber(): Boolean {
        val raw = viewModel.getDataManager().getLastLoginMobile() ?: return false
        return raw.length >= 10 && ViewUtils.isPhoneNumber(raw.takeLast(10))
    }

    /**
     * Falls back to the saved email, which may be null, when no usable mobile is saved.
     */
    private fun loadLastSavedNumber() {
        // Both come from the logout snapshot (the session's own mobile is cleared by then), the
        // number read as its last ten digits, as the OTP is sent to it.
        lastSavedNumber = if (hasValidSavedNumber()) viewModel.getDataManager().getLastLoginMobile()?.takeLast(10)
        else viewModel.getDataManager().getLastLoginEmail()
    }

    /**
     * For type 0 it applies phone settings: country code and divider shown, input cleared,
     * 10-character limit, digits only. Otherwise it applies a 50-character email input. It then
     * refreshes the helper text and launches the hint picker for loginType, which every caller
     * here also passes as the argument. Each call opens the picker again, including every toggle
     * through the helper span.
     */
    private fun updateInputMode(type: Int) {
        binding.layoutCountryCode.visibility = ViewUtils.toVisibility(type == 0)
        binding.viewDivider.visibility = ViewUtils.toVisibility(type == 0)

        if (type == 0) {
            binding.etInput.setText("")
            binding.etInput.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(10)))
            binding.etInput.inputType = InputType.TYPE_CLASS_PHONE
            binding.etInput.keyListener = DigitsKeyListener.getInstance("0123456789")
            binding.etInput.hint = getString(R.string.label_mobile_number_hint)
            updateHelperText(type)
        } else {
            updateHelperText(type)
            binding.etInput.setText("")
            binding.etInput.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(50)))
            binding.etInput.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            binding.etInput.hint = getString(R.string.email_id_hint)
        }
        requestCredentialHint(loginType)
    }

    /**
     * When alternate options are not disabled, the helper shows the annotated prompt with its
     * clickable toggle. When they are disabled, it shows a plain prompt with no toggle.
     */
    private fun updateHelperText(type: Int) {
        var spannedHint: SpannableStringBuilder? = null
        if (type == 0) {
            if (!ViewUtils.isDisabled(showAlternateOptions)) {
                spannedHint = buildSpannedHint(false)
            } else {
                binding.tvHelperText.text = getString(R.string.enter_your_mobile_number)
            }
        } else {
            if (!ViewUtils.isDisabled(showAlternateOptions)) {
                spannedHint = buildSpannedHint(true)
            } else {
                binding.tvHelperText.text = getString(R.string.enter_your_email_address)
            }
        }

        spannedHint?.let { binding.tvHelperText.text = it }

        // LinkMovementMethod lets a ClickableSpan in the text receive taps; the transparent
        // highlight avoids a coloured block over the tapped range.
        binding.tvHelperText.movementMethod = LinkMovementMethod.getInstance()
        binding.tvHelperText.highlightColor = Color.TRANSPARENT
    }

    /**
     * Asks Play services for a phone hint in mode 0, or a Google-account email hint otherwise. It
     * launches the picker with request code 200, which onActivityResult matches. A
     * SendIntentException is only printed and leaves the input as it was.
     */
    private fun requestCredentialHint(type: Int) {
        val builder = HintRequest.Builder().setHintPickerConfig(CredentialPickerConfig.Builder().setShowCancelButton(true).build())
        if (type == 0) {
            builder.setPhoneNumberIdentifierSupported(true)
        } else {
            builder.setEmailAddressIdentifierSupported(true)
            builder.setAccountTypes("https://accounts.google.com")
        }
        val hintRequest = builder.build()
        val intent = Auth.CredentialsApi.getHintPickerIntent(apiClient, hintRequest)
        try {
            startIntentSenderForResult(intent.intentSender, 200, null, 0, 0, 0)
        } catch (e: IntentSender.SendIntentException) {
            e.printStackTrace()
        }
    }

    /**
     * Clickable range inside the helper prompt that switches between phone and email input. It
     * sets the new input fields directly and flips loginType between 0 and 1. updateInputMode then
     * applies the settings for the flipped type again and relaunches the hint picker.
     */
    class LoginModeToggleSpan(
            private val showEmailPrompt: Boolean,
            private val activity: LoginLandingActivity
    ) : ClickableSpan() {

        override fun onClick(widget: View) {
            if (showEmailPrompt) {
                // From the email prompt, the switch goes to phone input, showing the country code
                // and the view found by ViewIds.divider.
                activity.binding.layoutCountryCode.visibility = View.VISIBLE
                activity.findViewById<View>(ViewIds.divider).visibility = View.VISIBLE
                activity.binding.etInput.setText("")
                activity.binding.etInput.setFilters(arrayOf(InputFilter.LengthFilter(10)))
                activity.binding.etInput.inputType = InputType.TYPE_CLASS_PHONE
                activity.binding.etInput.keyListener =
                        DigitsKeyListener.getInstance("0123456789")
                activity.binding.etInput.hint = activity.getString(R.string.label_mobile_number_hint)
                activity.loginType = 1 - activity.loginType
                activity.updateInputMode(activity.loginType)
            } else {
                activity.binding.layoutCountryCode.visibility = View.GONE
                activity.binding.viewDivider.visibility = View.GONE
                activity.binding.etInput.setText("")
                activity.binding.etInput.setFilters(arrayOf(InputFilter.LengthFilter(50)))
                activity.binding.etInput.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                activity.binding.etInput.hint = activity.getString(R.string.label_email_id_hint)
                activity.loginType = 1 - activity.loginType
                activity.updateInputMode(activity.loginType)
            }
        }

        /**
         * Draws the range underlined in the accent colour so it reads as a link.
         */
        override fun updateDrawState(paint: TextPaint) {
            super.updateDrawState(paint)
            paint.isUnderlineText = true
            paint.color = ContextCompat.getColor(activity, R.color.colorAccent)
        }
    }

    /**
     * Handles only a successful hint picker result (request 200); a cancel changes nothing. In
     * phone mode the credential id is normalised and kept if it passes the phone check. In email
     * mode, or when no credential came back, an id is kept only if it passes the email check.
     * submit then runs in every case, using any earlier credentialId if this one was rejected.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            val cred: Credential? = data?.getParcelableExtra("com.google.android.gms.credentials.Credential")
            when {
                cred != null && loginType == 0 -> {
                    var phone = cred.id
                    if (!TextUtils.isEmpty(phone)) {
                        // strip a leading 0 or the 91 country code
                        if (phone.length > 10) {
                            // Only ids longer than ten characters are touched. Example:
                            // "+911234567890" fails the "0" and "91" tests and loses three
                            // characters, leaving "1234567890"; "01234567890" loses its leading 0.
                            phone =
                                    if (phone.startsWith("0")) phone.substring(1) else if (phone.startsWith(
                                                    "91"
                                            )
                                    ) phone.substring(2) else if (phone.startsWith("+91")) phone.substring(
                                            3
                                    ) else phone
                        }
                        if (ViewUtils.isPhoneNumber(phone)) {
                            credentialId = phone
                        }
                    }
                }
                else -> {
                    val email = cred?.id
                    if (email != null && ViewUtils.isEmail(email)) {
                        credentialId = email
                    }
                }
            }
            submit()
        }
    }

    /**
     * Opens the login and registration screen through DeeplinkNavigator. paramOne carries the
     * level, and paramTwo the number or email, or the login type as text when that is empty.
     */
    fun openLoginRegistration(
            countryCodeNumber: String?,
            loginType: Int?,
            level: String="level_1"
    ) {
        val model = DeeplinkModel().apply {
            screen = "UTIL_LOGIN_REGISTRATION"
            paramOne = level
            if(ViewUtils.isNotEmpty(countryCodeNumber)){
                paramTwo = countryCodeNumber
            }else{
                paramTwo = loginType.toString()
            }
        }

        // A link's extras go along, for the home that opens after login.
        DeeplinkNavigator.openDeeplink(this, model, intent.extras)

    }

    /**
     * Removes the pending auto-scroll so the runnable cannot touch the pager after the activity is
     * gone.
     */
    override fun onDestroy() {
        binding.viewPager.removeCallbacks(autoScrollRunnable)
        super.onDestroy()
    }

    private fun scheduleAutoScroll() {
        binding.viewPager.postDelayed(autoScrollRunnable, 3000)
    }
    private val autoScrollRunnable = Runnable {
        onAutoScrollTick()
    }

    /**
     * Each tick advances one page and posts the next tick 3000 ms later, stopping once the
     * activity is finishing.
     */
    private fun onAutoScrollTick() {
        if (isFinishing) return
        scrollToNextPage()
        scheduleAutoScroll()
    }

    /**
     * Wraps at the end: with three pages the order is 0, 1, 2, 0. The adapter is set in
     * setupViewPager before the first tick is posted.
     */
    private fun scrollToNextPage() {
        val current = binding.viewPager.currentItem
        val last = pagerAdapter!!.itemCount - 1
        if (current < last) {
            binding.viewPager.setCurrentItem(binding.viewPager.currentItem + 1, true)
        } else binding.viewPager.setCurrentItem(0, true)
    }

    /**
     * Three fixed pages, each fragment built by LoginFragmentFactory from its position.
     */
    inner class LoginPagerAdapter(
            activity: FragmentActivity
    ) : FragmentStateAdapter(activity) {

        override fun getItemCount(): Int = 3

        override fun createFragment(position: Int): LoginFragmentFactory {
            return LoginFragmentFactory.newInstance(position)
        }
    }
    /**
     * Starts the subscriber update service with PARAM_TYPE 4 before any home screen opens.
     */
    private fun startSubscriberService() {
        val serviceIntent = Intent(this, SubscriberUpdateService::class.java)
        serviceIntent.putExtra("PARAM_TYPE", 4)
        startService(serviceIntent)
    }
}
