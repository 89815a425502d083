/*
 * Builds and keeps current the navigation drawer shared by drawer-based screens: the user's
 * profile header, role-specific controls, a list of deeplinked menu options, and share,
 * child-switch and premium actions. A subclass supplies the view model and must call
 * setupDrawerLayout (or setBinding) before initDrawer, because every binding method reads the
 * lateinit binding. initDrawer runs the one-time setup (toggle, click listeners, LiveData
 * observers, org and initial data loads), while refreshUi reruns only the role lookup, profile
 * binding, option list and header text on each onResume and whenever the view model's refresh flag
 * turns true. Role and login details are cached in fields by loadRoleDetails and then read by
 * bindProfile, setUserName and trackShareEvent.
 */
package co.valmera.app.ui.common.drawer

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager

import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.drawer.DrawerOptionsModel
import co.valmera.app.data.model.login_signup_otp.GuestLoginDetails
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse
import co.valmera.app.data.model.login_signup_otp.ParentLoginDetails
import co.valmera.app.data.model.login_signup_otp.StudentLoginDetails
import co.valmera.app.data.model.login_signup_otp.TutorLoginDetails
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Status
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.parent.linkstudent.SearchStudentActivity
import co.valmera.app.ui.tutor.feemanagement.PaymentsActivity
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.AppConstants.ROLE_TYPE
import co.valmera.app.utils.RevolveTextView
import co.valmera.vs.R

import core.app.main.analytics.events.DrawerAnalytics
import co.valmera.app.data.analytics.DrawerOpenTracker
import co.valmera.app.data.analytics.events.ActionAnalytics
import co.valmera.app.databinding.DrawerBinding
import co.valmera.app.ui.base.ActivityComponent
import core.app.main.ui.common.drawer.ChildSelectorFragment
import core.app.main.ui.common.drawer.DrawerOptionsAdapter
import co.valmera.app.ui.common.utils.ViewUtils
import core.app.main.ui.home.drawer.DrawerViewModel
import co.valmera.app.utils.DateUtils2
import co.valmera.app.utils.DeeplinkNavigator
import co.valmera.app.utils.CrashLogger
import co.valmera.app.utils.ImageUtils

import io.intercom.android.sdk.Intercom

import java.util.HashMap

abstract class DrawerBaseActivity : BaseActivity() {

    /**
     * Source of all role, user, option and org data; it must be usable before the first onResume,
     * since refreshUi reads it from there.
     */
    abstract val viewModel: DrawerViewModel // Child must provide

    /**
     * Must be assigned through setBinding or setupDrawerLayout before initDrawer or onResume runs,
     * or any access throws.
     */
    private lateinit var binding: DrawerBinding
    private var rootView: View? = null

    private var toolbar: Toolbar? = null
    private var drawerLayout: DrawerLayout? = null

    /**
     * Only the field matching the current role is filled by loadRoleDetails; the others keep
     * whatever an earlier call stored.
     */
    private var tutorLoginDetails:TutorLoginDetails? = null
    private var parentLoginDetails:ParentLoginDetails? = null
    private var studentLoginDetails:StudentLoginDetails? = null
    private var guestLoginDetails:GuestLoginDetails? = null
    private var drawerAdapter: DrawerOptionsAdapter? = null

    /**
     * Stays null until loadRoleDetails matches a known role value, in which case bindProfile binds
     * nothing role-specific.
     */
    private var roleType:ROLE_TYPE? = null


    /**
     * A null drawerLayout keeps any layout already set through setDrawerLayout, while the toolbar
     * is always replaced. loadRoleDetails has to run before bindProfile because bindProfile reads
     * the role and detail fields it fills.
     */
    open fun initDrawer(drawerLayout: DrawerLayout?, toolbar: Toolbar?) {
        if (drawerLayout != null)
            this.drawerLayout = drawerLayout
        this.toolbar = toolbar
        this.rootView = binding.root
        loadRoleDetails()
        setupDrawerToggle()
        bindProfile()
        setupDrawerOptions()
        setupClickListeners()
        observeViewModel()
        viewModel.loadOrgDetails()
        viewModel.fetchInitialData()
    }


    /**
     * Only changes the views its role branch touches. Views set by an earlier binding for a
     * different role, such as guestLoginLayout or the share icon swap, are not reset here.
     */
    fun bindProfile() {

        if (roleType == ROLE_TYPE.GUEST) {
            binding.shareIcon.visibility = View.VISIBLE
            binding.shareButton.visibility = View.GONE
        }

        when (roleType) {

            ROLE_TYPE.TUTOR -> {

                val user = tutorLoginDetails?.user
                user?.let {

                    binding.name.setText(it.name)

                    ImageUtils.loadProfileImage(
                        binding.profileImage,
                        it.imageUrl,
                        it.name
                    )
                }

                binding.switchChildView.visibility = View.GONE

                if (user?.bio.isNullOrEmpty()) {
                    binding.bio.visibility = View.GONE
                } else {
                    binding.bio.visibility = View.VISIBLE
                    binding.bio.setText(user?.bio)
                }

                // Three-way premium choice: "faculty" hides both premium views, status 1 shows the
                // formatted expiry in place of the upgrade button, and anything else shows the
                // upgrade button.
                if (tutorLoginDetails?.premiumType == "faculty") {
                    binding.premiumUpgrade.visibility = View.GONE
                    binding.premiumStatusLayout.visibility = View.GONE
                } else if (tutorLoginDetails?.premiumStatus == 1) {
                    binding.premiumStatusLayout.visibility = View.VISIBLE
                    binding.premiumExpiry.setText(
                        tutorLoginDetails?.premiumExpiry?.let {
                            DateUtils2.formatDate(
                                it,
                                getString(R.string.date_format_month_full)
                            )
                        }
                    )
                    binding.premiumUpgrade.visibility = View.GONE
                } else {
                    binding.premiumStatusLayout.visibility = View.GONE
                    binding.premiumUpgrade.visibility = View.VISIBLE
                }
            }

            ROLE_TYPE.STUDENT -> {

                val user = studentLoginDetails?.user
                user?.let {

                    binding.name.setText(it.name)

                    ImageUtils.loadProfileImage(
                        binding.profileImage,
                        it.imageUrl,
                        it.name
                    )
                }

                binding.switchChildView.visibility = View.GONE

                // With no student user, the bio keeps its previous visibility and text.
                if (user != null) {
                    if (user.bio.isNullOrEmpty()) {
                        binding.bio.visibility = View.GONE
                    } else {
                        binding.bio.visibility = View.VISIBLE
                        binding.bio.setText(user.bio)
                    }
                }

                binding.premiumStatusLayout.visibility = View.GONE
                binding.premiumUpgrade.visibility = View.GONE
            }

            ROLE_TYPE.PARENT -> {

                parentLoginDetails?.user?.let { user ->

                    binding.name.setText(user.name)

                    ImageUtils.loadProfileImage(
                        binding.profileImage,
                        user.imageUrl,
                        user.name
                    )
                }

                binding.switchChildView.visibility = View.VISIBLE
                binding.premiumStatusLayout.visibility = View.GONE
                binding.premiumUpgrade.visibility = View.GONE

                // The parent's bio line shows the selected child's name. If no child matches the
                // selected id, the image and bio keep their earlier content.
                val childList = viewModel.getCurrentParentDetails().children
                val selectedChild = findSelectedChild(childList)

                selectedChild?.let {

                    ImageUtils.loadProfileImage(
                        binding.childImage,
                        it.imageUrl,
                        it.name
                    )

                    binding.bio.setText(
                        getString(R.string.currently_viewing_student, it.name)
                    )
                }
            }

            ROLE_TYPE.GUEST -> {

                guestLoginDetails?.user?.let { user ->

                    binding.name.setText(user.name)

                    ImageUtils.loadProfileImage(
                        binding.profileImage,
                        user.imageUrl,
                        user.name
                    )
                }

                binding.switchChildView.visibility = View.GONE
                binding.guestLoginLayout.visibility = View.VISIBLE

                binding.loginButton.setOnClickListener {
                    onLoginClick()
                }

                if (guestLoginDetails?.user?.bio.isNullOrEmpty()) {
                    binding.bio.visibility = View.GONE
                } else {
                    binding.bio.visibility = View.VISIBLE
                    binding.bio.setText(guestLoginDetails?.user?.bio)
                }

                binding.premiumStatusLayout.visibility = View.GONE
                binding.premiumUpgrade.visibility = View.GONE
            }

            else -> {}
        }
    }



    /**
     * Called on every refresh, so a new adapter is built from the current option list each time
     * and replaces the old one.
     */
    fun setupDrawerOptions() {
        binding.drawerOptionsRecycler.setHasFixedSize(true)
        binding.drawerOptionsRecycler.layoutManager = LinearLayoutManager(this)
        val drawerOptionsList = viewModel.getDrawerOptions()
        drawerAdapter = DrawerOptionsAdapter(this, drawerOptionsList)
        drawerAdapter?.setOnDrawerItemClickListener(object : DrawerOptionsAdapter.OnDrawerItemClickListener{
            override fun onItemClick(model: DrawerOptionsModel?) {
                // Only options carrying a deeplink model navigate. A custom analytics action is
                // sent only when the option has a non-empty action name, and the drawer closes on
                // every click, even a null model.
                if(model?.getDeeplinkModel() !=  null){
                    if (ViewUtils.isNotEmpty(model.getDrawerAction())) {
                        ActionAnalytics.trackAction(model.getDrawerAction(), HashMap<String, Any>(), this@DrawerBaseActivity)
                    }
                    DrawerAnalytics.trackItem(model.getDisplayName())
                    DeeplinkNavigator.navigate(this@DrawerBaseActivity, model.getDeeplinkModel(), viewModel.getRoleType())
                }
                drawerLayout?.closeDrawers()
            }

        })

        binding.drawerOptionsRecycler.adapter = drawerAdapter
    }

    /**
     * Active only when the login state is 1. Names longer than 10 characters are cut to their
     * first 9, e.g. "Christopher" (11) becomes "Christoph", while a 10-character name stays whole.
     * The result is joined with the mobile number, or with the email when the mobile is empty,
     * e.g. "Christoph:98765".
     */
    fun setHeaderTitle(){
        if( viewModel.getLoginState() == 1) {
            val tvMessage: String = if (viewModel.getCurrentUser().getName()
                    .length > 10
            ) viewModel.getCurrentUser().getName().substring(0, 9) else viewModel.getCurrentUser().getName()
            val text: String =
                if (viewModel.getCurrentUser().getMobile().length > 0) "$tvMessage:${viewModel.getCurrentUser().getMobile()}" else "$tvMessage:${viewModel.getCurrentUser().getEmail()}"
            RevolveTextView.setRevolveText(text)
            RevolveTextView.setRevolveEnabled(true)
        } else {
            RevolveTextView.setRevolveEnabled(false)
        }
    }

    /**
     * Maps the view model's raw role value to the enum and caches that role's login details. An
     * unmatched value leaves roleType and the cached details as they were.
     */
    fun loadRoleDetails(){
        val roleType = viewModel.getRoleType()
        when(roleType) {
            ROLE_TYPE.TUTOR.value -> {
                this.roleType = ROLE_TYPE.TUTOR
                tutorLoginDetails = viewModel.getTutorDetails()
            }
            ROLE_TYPE.STUDENT.value -> {
                this.roleType = ROLE_TYPE.STUDENT
                studentLoginDetails = viewModel.getStudentDetails()
            }
            ROLE_TYPE.PARENT.value -> {
                this.roleType = ROLE_TYPE.PARENT
                parentLoginDetails = viewModel.getCurrentParentDetails()
            }
            ROLE_TYPE.GUEST.value -> {
                this.roleType = ROLE_TYPE.GUEST
                guestLoginDetails = viewModel.getGuestDetails()
            }
        }
    }

    /**
     * Each call registers another listener on the drawer, so this is meant to run once per
     * initDrawer. With a null drawerLayout no listener is added.
     */
    fun setupDrawerToggle() {
        val toggle =
            object : ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
                override fun onDrawerOpened(drawerView: View) {
                    super.onDrawerOpened(drawerView)
                    invalidateOptionsMenu()
                    // Re-syncing after open and close keeps the toolbar's drawer indicator
                    // matching the drawer's real state.
                    syncState()
                    DrawerOpenTracker.trackOpen(
                        getAppContext(),
                        HashMap()
                    )
                }

                override fun onDrawerClosed(drawerView: View) {
                    super.onDrawerClosed(drawerView)
                    invalidateOptionsMenu()
                    syncState()

                }
            }

        drawerLayout?.addDrawerListener(toggle)

        toggle.syncState()

        // Disabling nested scrolling lets the option list scroll together with the drawer content
        // around it rather than on its own.
        ViewCompat.setNestedScrollingEnabled(binding.drawerOptionsRecycler, false)
    }

    fun setupClickListeners() {
        binding.shareButton.setOnClickListener { shareApp() }
        binding.shareIcon.setOnClickListener { shareApp() }
        binding.switchChildView.setOnClickListener { showChildSelector() }
        binding.premiumUpgrade.setOnClickListener { openPremiumComposer() }
    }

    private fun observeViewModel() {
        // Observed with the activity as owner, so updates arrive only while it is at least
        // started; only a true value triggers a refresh.
        viewModel.refreshFlag.observe(this) {
            if (it == true) {
                refreshUi()
            }
        }
        viewModel.orgDetailsLiveData.observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    (it.data as OrgDetailsResponse?)?.let {
                        it?.orgDetailsData?.organizationDetails?.isWebSocketEnabled?.let {
                            viewModel.setWebSocketEnabled(it)
                        }
                    }

                    (it.data as OrgDetailsResponse?)?.let {
                        it.orgDetailsData?.organizationDetails?.let {
                            viewModel.saveOrganizationDetails(it)
                        }
                    }
                }

                else -> {}
            }
        }
    }

    fun setRootView(rootView: View?) {
        this.rootView = rootView
    }

    fun setToolbar(toolbar: Toolbar?) {
        this.toolbar = toolbar
    }

    fun setDrawerLayout(drawerLayout: DrawerLayout?) {
        this.drawerLayout = drawerLayout
    }

    /**
     * Covers tutor, student and parent only, so for a guest or an unknown role the image is not
     * touched. The image URL comes from the view model rather than from the cached user.
     */
    fun setUserName() {
        val user = when (roleType) {
            ROLE_TYPE.TUTOR -> tutorLoginDetails?.user
            ROLE_TYPE.STUDENT -> studentLoginDetails?.user
            ROLE_TYPE.PARENT -> parentLoginDetails?.user
            else -> null
        }
        user?.let {
            if (ViewUtils.isNotEmpty(viewModel.getProfileImageUrl())) {
                ImageUtils.loadProfileImage(
                    binding.profileImage,
                    viewModel.getProfileImageUrl(),
                    it.name
                )
            } else {
                // With no stored URL, an empty string is passed so the loader gets only the name.
                ImageUtils.loadProfileImage(
                    binding.profileImage,
                    "",
                    it.name
                )
            }
        }
    }

    fun setBinding(binding: DrawerBinding) {
        this.binding = binding
    }

    /** Binds the drawer panel of the home layout (it holds the drawer's views). */
    fun setupDrawerLayout(drawerView: View) {
        setBinding(DrawerBinding.bind(drawerView))
    }

    /**
     * Despite its name, this runs the full initDrawer setup, including the observers and data
     * loads.
     */
    fun setupDrawerToggle(drawerLayout: DrawerLayout, toolbar: Toolbar) {
        initDrawer(drawerLayout, toolbar)
    }

    override fun onResume() {
        super.onResume()
        // Refreshes each time the screen returns, which picks up role or profile changes made on
        // other screens. It also means binding and the view model must be ready before the first
        // resume.
        refreshUi()
    }

    fun refreshUi() {
        loadRoleDetails()
        bindProfile()
        setupDrawerOptions()
        setHeaderTitle()
    }


    /**
     * Closes the drawer first, then opens the login or registration screen through the deeplink
     * navigator under the guest role.
     */
    private fun onLoginClick() {
        drawerLayout?.closeDrawers()
        val deepLinkModel = DeeplinkModel().apply {
            screen = "UTIL_LOGIN_REGISTRATION"
            paramOne = "level_0"
        }
        DeeplinkNavigator.navigate(
            this,
            deepLinkModel,
            ROLE_TYPE.GUEST.value
        )
    }

    fun shareApp() {
        trackShareEvent()
        var appUrl: String? = viewModel.getOrganization()?.appUrl
        if (appUrl.isNullOrEmpty()) {
            appUrl = "https://play.google.com/store/apps/details?id=" + applicationContext.packageName
        }
        CrashLogger.openUrl(this, appUrl)
    }

    fun trackShareEvent() {
        // Every role other than tutor, including guest and an unset role, is logged under the
        // student/parent event.
        if (roleType == ROLE_TYPE.TUTOR) {
            AppConstants.trackEvent("Share FB Tutor Click")
        } else {
            AppConstants.trackEvent("Share FB Student/Parent Click")
        }
    }

    /**
     * Opens the support messenger's composer prefilled with the premium request text, then closes
     * the drawer.
     */
    fun openPremiumComposer() {
        Intercom.client().displayMessageComposer(getString(R.string.str_get_premium_text_new))
        drawerLayout?.closeDrawers()
    }

    /**
     * Marks every child in the parent's list as signed up before passing the list to the selector
     * as a parcelable list under "param_list".
     */
    fun showChildSelector() {
        val children = viewModel.getCurrentParentDetails().children

        for (child in children) {
            child.setSignedUp(1)
        }

        val fragment = ChildSelectorFragment().apply {
            arguments = Bundle().apply {
                putParcelableArrayList("param_list", children)
            }
        }

        // First callback gets the picked child: a different student id is saved and the login task
        // intent is started, while picking the current child only dismisses. Second callback
        // dismisses and opens the student search.
        fragment.setCallbacks(
            { selectedChild ->
                if (viewModel.getSelectedStudentId() != selectedChild.studentId) {
                    viewModel.setSelectedStudentId(selectedChild.studentId)

                    val intent = LoginLandingActivity.getLoginTaskIntent(this)

                    startActivity(intent)
                } else {
                    fragment.dismiss()
                }
            },
            {
                fragment.dismiss()
                openSearchStudent()
            }
        )

        fragment.show(supportFragmentManager, ChildSelectorFragment.tag)
    }

    /**
     * The "param_can_go_back" extra is set to true when opening the search screen.
     */
    fun openSearchStudent() {
        val intent = Intent(this, SearchStudentActivity::class.java).apply {
            putExtra("param_can_go_back", true)
        }
        startActivity(intent)
    }

    /**
     * Students and parents reach payments only once a student is linked, and otherwise see a
     * message. All other roles open it directly, and tutors get an extra analytics event first.
     */
    fun openPayments() {
        if (viewModel.isStudentOrParent()) {
            if (viewModel.hasLinkedStudent()) {
                val intent = Intent(this, PaymentsActivity::class.java)
                startActivity(intent)
            } else {
                showMessage(getString(R.string.please_link_student_first))
            }
        } else {
            if (viewModel.isTutor()) {
                AppConstants.logEvent(this, "Payments click tutor")
            }
            val intent = Intent(this, PaymentsActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Does nothing for any role other than tutor.
     */
    fun openSmsRecharge() {
        if (viewModel.isTutor()) {
            val intent = Intent(this, SmsRechargeActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * A selected id of -1 returns null without searching. Otherwise the first child whose id
     * matches is returned, or null if none does.
     */
    fun findSelectedChild(list: ArrayList<StudentBaseModel>): StudentBaseModel? {
        if (viewModel.getSelectedStudentId() == -1) return null

        return list.find { it.studentId == viewModel.getSelectedStudentId() }
    }

    /**
     * Hands back the activity component held by the view model.
     */
    override fun getViewModel(): ActivityComponent {
        return viewModel.getActivityComponent()
    }

    /**
     * The companion's init runs once when the class is loaded, before any subclass activity
     * inflates views, so the setting applies to every drawer screen.
     */
    companion object {
        init {
            // Lets vector drawables be loaded from resources on older platforms
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }

}
