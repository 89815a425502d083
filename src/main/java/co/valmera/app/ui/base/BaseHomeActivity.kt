/*
 * Sets up the shared home screen that the concrete home activities extend, as an abstract activity
 * built on the drawer base. setupHomeScreen is the entry point: it registers the signed-in user
 * with the crash, analytics, survey and chat SDKs, then wires the toolbar, drawer, bottom
 * navigation, search and notification bell, asks the view model to load data, and starts observing
 * it. Two LiveData streams drive follow-up work: force-update data goes to handleForceUpdate, and
 * login details go to showPermissionDialog. Play in-app updates are shared across checkAppUpdate,
 * onResume, onActivityResult and showRestartDialog through appUpdateManager and
 * installStateListener. The pager adapter's page titles serve as the tab tag for search queries
 * and notification analytics.
 */
package co.valmera.app.ui.base

import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.analytics.AppTracker
import co.valmera.app.data.analytics.DrawerOpenTracker
import co.valmera.app.data.analytics.events.ActionAnalytics
import co.valmera.app.data.remote.config.AppConfig
import co.valmera.app.data.model.base.ForceUpdateModel
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails
import co.valmera.app.data.model.tabs.BottomTabs
import co.valmera.app.data.model.utm.UtmModel
import co.valmera.app.databinding.ActivityHomeBinding
import co.valmera.app.databinding.DialogPermissionAcceptanceBinding
import co.valmera.app.ui.common.drawer.DrawerBaseActivity
import co.valmera.app.ui.common.notifications.recieve.NotificationPanelActivity
import co.valmera.app.ui.common.offline.download.OfflineDownloadActivity
import co.valmera.app.ui.common.splash.updateUtm.UtmUpdateService
import co.valmera.app.ui.common.utils.adapters.BatchDetailPagerAdapter
import co.valmera.app.ui.common.utils.isGreaterThan
import co.valmera.app.ui.common.utils.visibleIf
import co.valmera.app.ui.home.search.SearchQueryListener
import co.valmera.app.ui.tutor.home.batcheslist.allbatches.AllBatchesActivity
import co.valmera.app.utils.AnalyticsManager
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.ChatCredentials
import co.valmera.app.utils.CrashLogger
import co.valmera.app.utils.DateUtils2
import co.valmera.app.utils.Logger
import co.valmera.vs.R
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.freshchat.consumer.sdk.Freshchat
import com.freshchat.consumer.sdk.FreshchatConfig
import com.freshchat.consumer.sdk.FreshchatNotificationConfig
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.webengage.sdk.android.UserProfile
import com.webengage.sdk.android.WebEngage
import com.survicate.surveys.Survicate
import com.survicate.surveys.traits.UserTrait
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UserAttributes
import io.intercom.android.sdk.identity.Registration
import io.intercom.android.sdk.push.IntercomPushClient
import rebus.permissionutils.PermissionEnum
import java.net.URLDecoder
import java.util.ArrayList
import java.util.HashMap

/**
 * Subclasses supply the binding, the bottom tabs and the bottom-nav setup, and decide what happens
 * once the permission declaration is accepted and when the floating button is tapped.
 */
abstract class BaseHomeActivity : DrawerBaseActivity() {
    /**
     * Set by a tab page that wants search text; when it is null, query changes are not consumed.
     */
    private var searchListener: SearchQueryListener?=null
    /**
     * Created lazily by checkAppUpdate, onResume or showRestartDialog, whichever runs first;
     * checkAppUpdate always replaces it with a new manager.
     */
    private var appUpdateManager: AppUpdateManager?=null
    /**
     * Kept as a field so the referrer callback can read the details and end the connection on the
     * same client.
     */
    private var installReferrerClient: InstallReferrerClient?=null

    /**
     * Built on first access with the activity's fragment manager; its page titles double as the
     * tag sent to the search listener and as the homeTab value in notification analytics.
     */
    val pagerAdapter by lazy {
        BatchDetailPagerAdapter(supportFragmentManager)
    }
    /**
     * Registered only for non-forced updates in checkAppUpdate; on each install state change whose
     * status code is 11 it opens the restart dialog, which in turn unregisters this listener.
     */
    var installStateListener = InstallStateUpdatedListener {
        // The same status check is repeated in onResume, so a download that finished while the
        // activity was away still prompts for a restart.
        if (it.installStatus() == 11) {
            showRestartDialog()
        }
    }

    /**
     * Called from setupHomeScreen after the drawer is wired and before the search view is set up.
     */
    abstract fun setupBottomNav()

    /**
     * Every binding access in this class goes through this method, so it must return the same
     * inflated binding each time.
     */
    abstract fun getBinding(): ActivityHomeBinding

    /**
     * May return null or an empty list; handleProfileAction then does nothing, and onBackPressed
     * falls straight through to the default back handling.
     */
    abstract fun getBottomTabs(): ArrayList<BottomTabs>?
    abstract fun onPermissionAccepted()
    /**
     * Runs when the floating action button is tapped; the click listener is set in
     * setupHomeScreen.
     */
    abstract fun onCallbackClick()

    /**
     * The search listener is a single slot, so the most recent caller wins; passing null stops
     * query changes from being consumed.
     */
    fun setSearchListener(searchListener: SearchQueryListener?) {
        this.searchListener = searchListener
    }

    fun getSearchListener(): SearchQueryListener? {
        return searchListener
    }

    // What the tab pages ask of their home; each home overrides those it answers differently.

    open fun isChatsTabSelected(): Boolean = false

    /**
     * Defaults to the view model's stored organisation details; a home can override this to supply
     * them another way.
     */
    open fun getOrgDetails(): OrganizationDetails? = viewModel.getOrganizationDetails()

    /**
     * Converts the given permission strings through the view model, returning one entry per input
     * in the same order.
     */
    open fun checkPermissions(vararg permissions: String): Array<out PermissionEnum?> = viewModel.getPermissionEnums(*permissions)

    /** Closes the search boxes of the tab pages. */
    open fun hideSearchViews() {}

    /** Hooks for the toolbar's search and refresh; the homes that have them override these. */
    open fun onSearchClicked() {}

    /**
     * No-op by default; the toolbar refresh action calls it in the homes that offer one.
     */
    open fun onRefreshClicked() {}

    /** A profile action from a tab: the home shows its profile tab. */
    fun handleProfileAction() {
        // Returns quietly when there are no tabs; otherwise findTabIndex gives the position of the
        // first tab whose screen matches the profile screen name, ignoring case.
        val index = findTabIndex(AppConstants.SCREEN_ENUMS.PROFILE.getName(), getBottomTabs() ?: return)
        // The range check guards against -1 from an empty list and against a tab list longer than
        // the pager, so the pager never gets an out-of-range item.
        if (index in 0 until pagerAdapter.count) getBinding().viewPagerHome.currentItem = index
    }

    fun sendCleverTapProfile() {
        // Two views of the same user are built side by side: a map pushed to CleverTap and a trait
        // list handed to Survicate; only some keys go into both.
        val profile = HashMap<String, Any>()
        val cleverTapProfile = ArrayList<UserTrait>()
        val user = viewModel.getCurrentUser()
        profile["Name"] = user.name
        cleverTapProfile.add(UserTrait("name", user.name))
        profile["Email"] = user.email ?: ""
        cleverTapProfile.add(UserTrait("email", user.email))
        profile["Phone"] = user.mobile
        cleverTapProfile.add(UserTrait("phone", user.mobile))
        profile["Identity"] = user.id.toString()
        profile["Photo"] = user.imageUrl ?: ""
        val organizationDetails = viewModel.getDataManager().getOrganizationDetails()
        if (organizationDetails != null) {
            profile["Org Code"] = organizationDetails.orgCode
            cleverTapProfile.add(UserTrait("org_code", organizationDetails.orgCode))
            profile["Org Id"] = organizationDetails.orgId
            cleverTapProfile.add(UserTrait("org_id", organizationDetails.orgId.toString()))
        }
        profile["User Id"] = user.id.toString()
        cleverTapProfile.add(UserTrait.UserId(user.id.toString()))
        profile["User Type"] = user.type.toString()
        cleverTapProfile.add(UserTrait("user_type", user.type.toString()))
        when (user.type) {
            AppConstants.ROLE_TYPE.TUTOR.value -> {
                profile["Tutor Id"] = viewModel.getCurrentTutorDetails().tutorId.toString()
                // The flag is the text "true" only when premiumType equals "premium" exactly;
                // "Premium" gives "false" and a null premiumType gives "null".
                profile["isTutorPremium"] = (viewModel.getCurrentTutorDetails()?.premiumType?.contentEquals("premium")).toString()
                cleverTapProfile.add(
                    UserTrait("isTutorPremium", (viewModel.getCurrentTutorDetails()?.premiumType?.contentEquals("premium")).toString())
                )
            }
            AppConstants.ROLE_TYPE.STUDENT.value -> {
                profile["Student Id"] = viewModel.getCurrentStudentDetails().studentId.toString()
            }
            AppConstants.ROLE_TYPE.PARENT.value -> {
                profile["Parent Id"] = viewModel.getCurrentParentDetails().parentId.toString()
            }
        }
        // Survicate receives name, email, phone, org code and id when known, the user id, the user
        // type and, for tutors, the premium flag.
        Survicate.setUserTraits(cleverTapProfile)
        // The instance is looked up again for each call, and nothing is sent when CleverTap gives
        // no instance.
        if (AnalyticsManager.getInstance().getCleverTapInstance(this)!=null) {
            AnalyticsManager.getInstance().getCleverTapInstance(this)?.pushProfile(profile)
        }
        // The FCM token is pushed only when it is non-empty, so a missing or blank token never
        // replaces a registered one.
        if (!TextUtils.isEmpty(viewModel.getFcmToken())) {
            if (AnalyticsManager.getInstance().getCleverTapInstance(this)!=null) {
                AnalyticsManager.getInstance().getCleverTapInstance(this)?.pushFcmRegistrationId(viewModel.getFcmToken(),true)
            }
        }
        Survicate.invokeEvent("app_launch")
    }

    fun setCrashlyticsUser() {
        // Any failure here, such as Crashlytics not being initialized, is logged and swallowed so
        // home setup carries on.
        try {
            val user = viewModel.getCurrentUser()
            //Crashlytics
            FirebaseCrashlytics.getInstance().setUserId(user.id.toString())
            FirebaseCrashlytics.getInstance().setCustomKey("User Id", user.id)
            FirebaseCrashlytics.getInstance().setCustomKey("User Name", user.name)
            FirebaseCrashlytics.getInstance().setCustomKey("User Mobile", user.mobile)
            FirebaseCrashlytics.getInstance().setCustomKey("User Email", user.email)
            FirebaseCrashlytics.getInstance().setCustomKey("Org Code", AppConfig.getOrgCode())

            //Firebase
            FirebaseAnalytics.getInstance(this).setUserProperty("user_type", user.type.toString())
        } catch (e: Exception) {
            Logger.log("Crashlytics not initialized !!")
            e.printStackTrace()
        }
    }

    // freshchat user
    fun initFreshchat() {
        // Freshchat must be initialized before the user object below is read from the same
        // instance; credentials come from ChatCredentials.
        val freshChatConfig = FreshchatConfig(ChatCredentials.getFreshchatAppId(), ChatCredentials.getFreshchatAppKey())
        freshChatConfig.domain = "msdk.in.freshchat.com"
        freshChatConfig.isCameraCaptureEnabled = true
        freshChatConfig.isGallerySelectionEnabled = true
        Freshchat.getInstance(getApplicationContext()).init(freshChatConfig)

        // Profile fields are copied onto the SDK's user object, which is then saved back with
        // setUser.
        val user = Freshchat.getInstance(getApplicationContext()).getUser()
        val basicDetails = viewModel.getCurrentUser()
        user.setFirstName(basicDetails.name)
        user.setEmail(basicDetails.email)
        if (basicDetails.mobile != null) {
            // The first two characters of the stored mobile are dropped and +91 is used as the
            // country code, so 91 followed by ten digits becomes +91 and those ten digits; numbers
            // of two characters or fewer get no phone.
            if (basicDetails.mobile!!.length.isGreaterThan(2)) {
                user.setPhone("+91", basicDetails.mobile!!.substring(2))
            }
        }
        try {
            Freshchat.getInstance(getApplicationContext()).setUser(user)
        } catch (e: MethodNotAllowedException) {
            CrashLogger.logException(e)
        }
        // Properties hold the ids and user type; the role-specific id key depends on the user
        // type, and guests also get a guestId here, unlike the CleverTap and WebEngage profiles.
        val userTags = HashMap<String, String>()
        userTags["userId"] = basicDetails.id.toString()
        userTags["userImageUrl"] = basicDetails.imageUrl ?: ""
        userTags["userType"] = basicDetails.type.toString()
        when (basicDetails.type) {
            AppConstants.ROLE_TYPE.TUTOR.value -> {
                userTags["tutorId"] = viewModel.getCurrentTutorDetails().tutorId.toString()
                userTags["isTutorPremium"] = (viewModel.getCurrentTutorDetails().premiumType?.contentEquals("premium")).toString()
            }
            AppConstants.ROLE_TYPE.STUDENT.value -> {
                userTags["studentId"] = viewModel.getCurrentStudentDetails().studentId.toString()
            }
            AppConstants.ROLE_TYPE.PARENT.value -> {
                userTags["parentId"] = viewModel.getCurrentParentDetails().parentId.toString()
            }
            AppConstants.ROLE_TYPE.GUEST.value -> {
                userTags["guestId"] = viewModel.getCurrentGuestDetails().guestId.toString()
            }
        }

        try {
            Freshchat.getInstance(getApplicationContext()).setUserProperties(userTags)
        } catch (e: MethodNotAllowedException) {
            CrashLogger.logException(e)
        }
        val freshchatNotificationConfig = FreshchatNotificationConfig()
            .setNotificationSoundEnabled(true)
            .setSmallIcon(R.drawable.ic_notification)
            .setLargeIcon(R.drawable.ic_notification)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
        Freshchat.getInstance(getApplicationContext()).setNotificationConfig(freshchatNotificationConfig)

        // A push token is only registered when the view model holds one, so chat notifications can
        // reach this device.
        viewModel.getFcmToken()?.let {
            Freshchat.getInstance(this).setPushRegistrationToken(it)
        }
    }


    // Intercom user
    fun initIntercom() {
        // Only tutors are registered with Intercom; every other user type leaves this method
        // without any Intercom call.
        if (viewModel.getCurrentUser().type == AppConstants.ROLE_TYPE.TUTOR.value) {
            val tutorDetails = viewModel.getCurrentTutorDetails()
            val objHashMap = HashMap<String, Any?>()
            objHashMap["Image"] = tutorDetails.user.imageUrl ?: ""
            // The org code, org id and store link are added only when organisation details are
            // available.
            if (viewModel.getOrganizationDetails() != null) {
                objHashMap["Org Code"] = viewModel.getOrganizationDetails()?.orgCode
                objHashMap["Org Id"] = viewModel.getOrganizationDetails()?.orgId
                objHashMap["Android App Link"] = getString(R.string.app_link_header) + packageName
            }
            objHashMap["User Type"] = tutorDetails.user.type.toString()
            objHashMap["Tutor Id"] = viewModel.getCurrentTutorDetails().tutorId.toString()
            objHashMap["isTutorPremium"] = (viewModel.getCurrentTutorDetails().premiumType?.contentEquals("premium")).toString()
            objHashMap["premiumExpiry"] = DateUtils2.getFormattedDate(
                viewModel.getCurrentTutorDetails().premiumExpiry.toLong(),
                getString(R.string.date_format_date_month_year)
            )

            // Standard fields go into the builder, while org, tutor, premium and expiry data ride
            // along as custom attributes.
            val builder = UserAttributes.Builder()
                .withUserId(tutorDetails.user.id.toString())
                .withEmail(tutorDetails.user.email)
                .withName(tutorDetails.user.name)
                .withPhone(tutorDetails.user.mobile)
                .withCustomAttributes(objHashMap)

            // The user is registered by id before the attributes are sent, since updateUser
            // applies to the registered user.
            val builder1 = Registration.create().withUserId(tutorDetails.user.id.toString())
            Intercom.client().registerIdentifiedUser(builder1)
            Intercom.client().updateUser(builder.build())
            viewModel.getFcmToken()?.let {
                IntercomPushClient().sendTokenToIntercom(application, it)
            }
        }
    }


    fun setupSearchView() {
        try {
            // The inner text field is looked up by the AppCompat id to make the typed text white;
            // if the lookup fails the error is logged and the rest of the wiring still runs.
            val searchText = getBinding().searchView.findViewById<EditText>(androidx.appcompat.R.id.search_src_text)
            searchText.setTextColor(ContextCompat.getColor(this, R.color.white))
        } catch (e: Exception) {
            CrashLogger.logException(e)
        }
        getBinding().ivAllBatches.setOnClickListener {
            startActivity(Intent(this, AllBatchesActivity::class.java))
        }
        // Submit is left to the default handling; only text changes are forwarded.
        getBinding().searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Each change is sent to the listener tagged with the title of the page on screen,
                // so for example typing on a page titled Batches sends the tag Batches with the
                // new text.
                return if (getSearchListener()!=null) {
                    val tag = pagerAdapter.getPageTitle(getBinding().viewPagerHome.currentItem).toString()
                    getSearchListener()?.onSearchQuery(tag,newText)
                    true
                } else {
                    false
                }
            }
        })

        // Closing the search brings back the search row; returning false lets SearchView collapse
        // as usual.
        getBinding().searchView.setOnCloseListener {
            getBinding().llSearch.visibility = View.VISIBLE
            return@setOnCloseListener false
        }
        // The row is hidden only when the search view has actually expanded, after the subclass
        // hook has run.
        getBinding().searchView.setOnSearchClickListener {
            onSearchClicked()
            if (!getBinding().searchView.isIconified) {
                getBinding().llSearch.visibility = View.GONE
            }
        }
    }

    fun handleForceUpdate(forceUpdate: ForceUpdateModel.ForceUpdate) {
        // Only a YES status from the server leads to an update prompt; any other value skips
        // straight to clearing the active flag.
        if (forceUpdate.toUpdate == AppConstants.STATUS.YES.value) {
            // Below Lollipop the dialog is the only path, shown when the server's version name
            // differs from REVIEWED_VERSION.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (isVersionDifferent(
                        REVIEWED_VERSION,
                        forceUpdate.versionName
                    )
                ) {
                    showForceUpdateDialog(forceUpdate)
                }
            } else {
                // With in-app update enabled the Play update flow is used, forced or not per the
                // server; failures are logged and no dialog is shown instead.
                if (forceUpdate.isEnableInAppUpdate) {
                    try {
                        checkAppUpdate(forceUpdate.isForceUpdate)
                    } catch (e: Exception) {
                        CrashLogger.logException(e)
                    }
                } else {
                    if (isVersionDifferent(
                            REVIEWED_VERSION,
                            forceUpdate.versionName
                        )
                    ) {
                        showForceUpdateDialog(forceUpdate)
                    }
                }
            }
        }
        // Cleared on every call, so onResume stops asking for force-update checks until something
        // sets the flag again.
        ValmeraApplication.appActive = false
    }

    fun setupToolbar() {
        setSupportActionBar(getBinding().toolbar)
    }

    fun checkAppUpdate(forceUpdate: Boolean) {
        try {
            // Creates instance of the manager.
            appUpdateManager = AppUpdateManagerFactory.create(this@BaseHomeActivity)

            // Only non-forced updates need the install listener, because the forced flow is
            // re-shown from onActivityResult rather than finished through the restart dialog.
            if (!forceUpdate) {
                appUpdateManager?.registerListener(installStateListener)
            }

            // The update info arrives asynchronously; the flow starts only when the availability
            // code is 2 and the chosen type (1 when forced, 0 otherwise) is allowed.
            val appUpdateInfoTask = appUpdateManager?.appUpdateInfo

            // Checks that the platform will allow the specified type of update.
            appUpdateInfoTask?.addOnSuccessListener { appUpdateInfo ->
                if (appUpdateInfo.updateAvailability() == 2 &&
                    appUpdateInfo.isUpdateTypeAllowed(if (forceUpdate) 1 else 0)
                ) {
                    try {
                        // Turning off the application's update dialog and update check keeps other
                        // screens from prompting again while the forced flow runs.
                        if (forceUpdate) {
                            (application as ValmeraApplication).updateDialogEnabled = false
                            (application as ValmeraApplication).updateCheckEnabled = false
                        }
                        // The request code tells onActivityResult which flow returned; only
                        // IN_APP_UPDATE_RC results are acted upon.
                        appUpdateManager?.startUpdateFlowForResult(
                            appUpdateInfo,
                            if (forceUpdate) 1 else 0,
                            this, if (forceUpdate) IN_APP_UPDATE_RC else FLEXIBLE_UPDATE_RC
                        )
                    } catch (e: IntentSender.SendIntentException) {
                        CrashLogger.logException(e)
                    }
                }
            }
        } catch (e: Exception) {
            CrashLogger.logException(e)
        }
    }

    fun setupHomeScreen() {
        // User identity is pushed to Crashlytics, Freshchat, CleverTap and WebEngage before any UI
        // is wired, so events raised during setup carry the user.
        setCrashlyticsUser()
        initFreshchat()
        sendCleverTapProfile()
        setupWebEngageUser()
        setupToolbar()
        setupDrawerLayout(getBinding().llCommonDrawer)
        setupDrawerToggle(getBinding().drawerLayout, getBinding().toolbar)

        // Bottom navigation is set up after the drawer toggle; call this method once per activity,
        // since each call adds new listeners and LiveData observers.
        setupBottomNav()
        setupSearchView()

        // Tapping the bell resets the badge icon and count, logs the click with the current page
        // title when there is one, and opens the notification panel even when no title is found.
        getBinding().ivNotification.setOnClickListener {
            getBinding().ivNotification.setImageDrawable(CrashLogger.getDrawable(R.drawable.ic_notification_bell, this))
            viewModel.resetNotificationCount()
            val map = HashMap<String, Any>()
            val pageTitle = pagerAdapter.getPageTitle(getBinding().viewPagerHome.currentItem)
            if (pageTitle != null) {
                map["homeTab"] = pageTitle
                if (viewModel.isTrackingEnabled()) {
                    DrawerOpenTracker.trackNotificationClick(this, map)
                }
                ActionAnalytics.logEvent("Home Screen_Notification Icon Click", map, this)
            }
            startActivity(Intent(getActivityContext(), NotificationPanelActivity::class.java))
        }
        getBinding().fab.setOnClickListener {
            onCallbackClick()
        }
        // Org settings, home data and the install referrer are requested before observers are
        // attached in observeViewModel.
        viewModel.fetchOrgSettings(AppConfig.getOrgCode())
        getBinding().bottomView.itemIconTintList = null
        viewModel.loadHomeData()
        trackInstallReferrer()
        // Results from the requests above reach handleForceUpdate and showPermissionDialog through
        // these observers.
        observeViewModel()
    }

    fun clearSearch() {
        // Setting an empty query also triggers onQueryTextChange, so the current search listener
        // receives an empty string before the view collapses.
        getBinding().searchView.setQuery("", false)
        getBinding().searchView.clearFocus()

        getBinding().searchView.setIconified(true)
    }

    fun findTabIndex(screen: String?, mTabs: List<BottomTabs>): Int {
        // Starts at -1 and counts before comparing, so the loop stops with the index of the first
        // tab whose screen matches ignoring case; an empty list yields -1.
        var index = -1
        for (tab in mTabs) {
            // Tabs with a null screen are counted but never match.
            index++
            if (tab.screen != null && tab.screen.equals(screen, true)) {
                break
            }
        }
        return index
    }

    fun showPermissionDialog(it: UserLoginDetails) {
        // The bell is shown to signed-in users, and to guests only when guest notifications are
        // enabled.
        if (!viewModel.isGuestUser() || viewModel.isGuestNotificationEnabled()) {
            getBinding().ivNotification.visibility = View.VISIBLE
        }
        // The badge icon reflects the stored notification count; zero or less shows the plain
        // bell.
        if (viewModel.getNotificationCount() > 0) {
            getBinding().ivNotification.setImageDrawable(
                CrashLogger.getDrawable(
                    R.drawable.ic_notification_bell_new,
                    this
                )
            )
        } else {
            getBinding().ivNotification.setImageDrawable(CrashLogger.getDrawable(R.drawable.ic_notification_bell, this))
        }
        // No declaration from the server means nothing to accept, so the subclass continues at
        // once.
        if (it.permissionAcceptance == null) {
            onPermissionAccepted()
        } else {
            // An acceptance already stored by the view model skips the dialog on later launches.
            if (viewModel.isPermissionAccepted()) {
                onPermissionAccepted()
            } else {
                val dialogViewBinding = DialogPermissionAcceptanceBinding.inflate(LayoutInflater.from(this))
                val scrollView = dialogViewBinding.scrollViewMsg
                val description = dialogViewBinding.tvMessage
                val cbAccept = dialogViewBinding.cbAccept
                val btnAccept = dialogViewBinding.tvDone
                cbAccept.text = it.permissionAcceptance.buttonText
                dialogViewBinding.tvTitle.text = it.permissionAcceptance.title
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    description.text = Html.fromHtml(
                        it.permissionAcceptance.message,
                        Html.FROM_HTML_MODE_LEGACY
                    )
                } else {
                    description.text = Html.fromHtml(it.permissionAcceptance.message)
                }
                // When the message is taller than its scroll view the checkbox stays hidden until
                // the user scrolls to the bottom; otherwise it is shown straight away.
                if (scrollView.height < scrollView.getChildAt(0).height + scrollView.paddingTop + scrollView.paddingBottom) {
                    cbAccept.visibility = View.GONE
                } else {
                    cbAccept.visibility = View.VISIBLE
                }
                // Reaching the bottom reveals the checkbox, so it can only be ticked after the
                // whole message has been scrolled past.
                scrollView.setOnBottomReachedListener {
                    cbAccept.visibility = View.VISIBLE
                }

                // A forced declaration makes the dialog non-cancelable, so it cannot be dismissed
                // with back or an outside tap.
                val dialog = AlertDialog.Builder(this)
                    .setCancelable(!it.permissionAcceptance.isForced)
                    .setView(dialogViewBinding.root).create()
                try {
                    dialog.window?.let { window ->
                        window.setBackgroundDrawableResource(android.R.color.transparent)
                    }
                } catch (e: Exception) {
                    CrashLogger.logException(e)
                }
                dialog.show()
                // Done works only with the box ticked: the acceptance is stored, the dialog closed
                // and the subclass called; otherwise a toast asks the user to accept.
                btnAccept.setOnClickListener {
                    if (cbAccept.isChecked) {
                        viewModel.setPermissionAccepted(true)
                        dialog.dismiss()
                        onPermissionAccepted()
                    } else {
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.please_accept_the_declaration),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }
    }

    fun showForceUpdateDialog(forceUpdate: ForceUpdateModel.ForceUpdate) {
        // A forced update makes the dialog non-cancelable; the update button opens the store
        // listing without dismissing the dialog itself.
        val forceUpdateDialog = AlertDialog.Builder(this)
            .setTitle(forceUpdate.title)
            .setMessage(forceUpdate.message)
            .setCancelable(!forceUpdate.isForceUpdate)
            .setPositiveButton(getString(R.string.update)) { _, _ -> openPlayStore() }.create()
        forceUpdateDialog.show()
    }

    fun openPlayStore() {
        val appPackageName = packageName
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(getString(R.string.app_link_header) + appPackageName)
        )
        // The store intent is started only if some app can handle it, so a device without one does
        // nothing instead of crashing.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }

    fun startUtmUpdateService() {
        try {
            val intent = Intent(applicationContext, UtmUpdateService::class.java)
            intent.action = "ACTION_POST_UTM"
            // From Android O onward a background start must go through startForegroundService;
            // older versions use a plain service start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                startForegroundService(intent)
            else
                startService(intent)
        } catch (ex: Exception) {
            CrashLogger.logException(ex)
        }
    }

    fun observeViewModel() {

        // Failed or empty resources are ignored; only successful data reaches the handlers.
        viewModel.getForceUpdateLiveData().observe(this) { resource ->
            if (resource.isSuccess()) {
                resource.getData()?.let {
                    handleForceUpdate(it)
                }
            }
        }
        // Each successful login-details emission re-runs the bell update and the permission check,
        // which can show the dialog again until it is accepted.
        viewModel.getUserLoginDetailsLiveData().observe(this) { resource ->
            if (resource.isSuccess()) {
                resource.getData()?.let { data ->
                    showPermissionDialog(data)
                }
            }
        }
    }

    fun trackInstallReferrer() {
        // The referrer is read once per install: only for signed-in users whose UTM data has not
        // yet been tracked.
        if (viewModel.isUserLoggedIn() && !viewModel.isUtmTracked()) {

            // The connection result comes back through the listener below; the client is kept in a
            // field so the callback can query and close it.
            installReferrerClient = InstallReferrerClient.newBuilder(this).build()
            installReferrerClient?.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerServiceDisconnected() {
                }

                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    when (responseCode) {
                        InstallReferrerClient.InstallReferrerResponse.OK -> {
                            try {
                                // All referrer handling is in a try block, so a missing referrer
                                // or decode error is printed and the connection is still closed in
                                // finally.
                                val response: ReferrerDetails? = installReferrerClient?.installReferrer
                                val referrer = response?.installReferrer
                                // The referrer arrives URL-encoded; decoding turns the encoded
                                // separators back into real ampersands and equals signs before
                                // splitting.
                                val referrerUrl =
                                    URLDecoder.decode(referrer, "UTF-8")
                                val referrerClickTime: Long? = response?.referrerClickTimestampSeconds
                                val appInstallTime: Long? = response?.installBeginTimestampSeconds
                                if (!TextUtils.isEmpty(referrerUrl)) {
                                    val obj: HashMap<String, Any?> = hashMapOf()

                                    // A referrer such as utm_source=a&utm_medium=b becomes the
                                    // entries utm_source to a and utm_medium to b.
                                    val paramsRefer = referrerUrl.split("&".toRegex())
                                        .toTypedArray()
                                    for (mMixed in paramsRefer) {
                                        val mParams =
                                            mMixed.split("=".toRegex()).toTypedArray()
                                        // Pieces without an equals sign are skipped, and for a
                                        // piece like k=v=w only v is kept.
                                        if (mParams.size >= 2) {
                                            obj[mParams[0]] = mParams[1]
                                        }
                                    }
                                    val mUtmSource = obj["utm_source"]
                                    val mUtmMedium = obj["utm_medium"]
                                    val mUtmTerm = obj["utm_term"]
                                    val mUtmContent = obj["utm_content"]
                                    val mUtmCampaign = obj["utm_campaign"]
                                    val mAnId = obj["anid"]
                                    // Timestamps, org and user fields are added after the UTM
                                    // values are read, so the CleverTap event carries both the
                                    // parsed parameters and this context.
                                    obj["referrerClickTime"] = referrerClickTime.toString()
                                    obj["appInstallTime"] = appInstallTime.toString()
                                    obj["orgCode"] = AppConfig.getOrgCode()
                                    obj["orgId"] = AppConfig.getOrgId()
                                    obj["userType"] = viewModel.getCurrentUser().type.toString()
                                    obj["userId"] = viewModel.getCurrentUser().id.toString()
                                    AnalyticsManager.getInstance().getCleverTapInstance(this@BaseHomeActivity)?.pushEvent(
                                        "UTM_TRACK_APP",
                                        obj
                                    )
                                    // Each value goes through toString, so a parameter missing
                                    // from the referrer becomes the text null in the model.
                                    val model = UtmModel(
                                        mUtmSource.toString(),
                                        mUtmMedium.toString(),
                                        mUtmCampaign.toString(),
                                        mUtmTerm.toString(),
                                        mUtmContent.toString(),
                                        mAnId.toString()
                                    )

                                    // Saving the details is expected to mark UTM as tracked, which
                                    // the check at the top reads; the service then posts them.
                                    viewModel.saveUtmDetails(model, referrerUrl)
                                    startUtmUpdateService()
                                }
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            } finally {
                                // The connection is closed whether parsing succeeded or failed.
                                installReferrerClient?.endConnection()
                            }
                        }
                    }
                }
            })
        }
    }

    private fun isVersionDifferent(reviewedVersion: String, versionName: String): Boolean {
        // True when the two strings differ in any character, including case.
        return if (reviewedVersion.contentEquals(versionName)) {
            false
        } else
            true
    }

    fun showRestartDialog() {
        // The manager is created if needed so the restart button can complete the update even when
        // this runs before checkAppUpdate.
        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(this)
        }
        try {
            // Unregistering first keeps later state changes from opening a second restart dialog.
            appUpdateManager?.unregisterListener(installStateListener)
            val restartDialog = AlertDialog.Builder(this)
                .setTitle(getString(R.string.update_downloaded))
                .setMessage(getString(R.string.please_restart_app_to_update))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.restart)) { _, _ ->
                    appUpdateManager?.completeUpdate()
                }.setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                    dialog.dismiss()
                }.create()
            restartDialog.show()
        } catch (e: Exception) {
            CrashLogger.logException(e)
        }
    }

    /**
     * Called with the bundle and flag of a failed request; the retry layout is shown, the fab
     * hidden, and offline downloads are offered to non-guests only.
     */
    override fun onDataReceived(bundle: Bundle?, flag: String?) {
        getBinding().layoutRetry.btnOfflineDownloads.visibility = visibleIf(!viewModel.isGuestUser())
        findViewById<View>(R.id.ll_retry_layout).visibility = View.VISIBLE
        getBinding().fab.hide()
        // Retry restores the fab, hides the layout and re-sends the same bundle and flag through
        // the view model.
        getBinding().layoutRetry.btnRetry.setOnClickListener {
            getBinding().fab.show()
            getBinding().layoutRetry.root.visibility = View.GONE
            viewModel.retryApiCall(bundle, flag)
        }
        // Logs the click with an empty map before opening the offline downloads screen.
        getBinding().layoutRetry.btnOfflineDownloads.setOnClickListener {
            val map = HashMap<String, Any>()
            AppTracker.trackOfflineDownloadsClick(this, map)
            startActivity(
                Intent(this, OfflineDownloadActivity::class.java)
            )
        }
    }

    /**
     * Only results for the forced flow are handled; flexible flow results are left to the install
     * listener.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == IN_APP_UPDATE_RC) {
            // Any result other than OK restarts the forced flow, so cancelling or failing brings
            // the update screen back.
            if (resultCode != RESULT_OK) {
                checkAppUpdate(true)
            }
        }
    }

    override fun onBackPressed() {
        try {
            // Back first closes an open drawer; otherwise, with tabs present, it returns to the
            // first tab before leaving the activity.
            if (getBinding().drawerLayout.isDrawerOpen(GravityCompat.START)) {
                getBinding().drawerLayout.closeDrawers()
            } else {
                val mTabs = getBottomTabs()
                if (mTabs?.size.isGreaterThan(0)) {
                    try {
                        val currentTabs = getBottomTabs()
                        // For example, with tabs Home then Profile and Profile selected, back
                        // selects Home; pressing back again on Home falls through to default
                        // handling.
                        if (currentTabs != null && !AppConstants.SCREEN_ENUMS.getInstance(getBinding().bottomView.selectedItemId)
                                .getName().equals(currentTabs[0].screen, true)
                        ) {
                            getBinding().bottomView.selectedItemId =
                                AppConstants.SCREEN_ENUMS.getInstance(currentTabs[0].screen).value
                        } else {
                            // An exception while switching tabs is logged and swallowed, so that
                            // back press does nothing.
                            super.onBackPressed()
                        }
                    } catch (e: Exception) {
                        CrashLogger.logException(e)
                    }
                } else {
                    super.onBackPressed()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure in the checks above still leads to the default back handling.
            super.onBackPressed()
        }
    }

    fun setupWebEngageUser() {
        val webEngage = WebEngage.get()
        // Login by user id comes first so the profile and attributes that follow attach to that
        // user.
        val user = webEngage.user()
        val basicDetails = viewModel.getCurrentUser()
        val profile = UserProfile.Builder()
            .setFirstName(basicDetails.name)
            .setEmail(basicDetails.email)
            .setPhoneNumber(basicDetails.mobile).build()

        // The id string used for login is the same one sent as User Id below and to the other
        // SDKs.
        user.login(basicDetails.id.toString())
        user.setUserProfile(profile)

        user.setAttribute("Photo", basicDetails.imageUrl ?: "")
        // Org attributes are set only when organisation details are stored; the org id is sent as
        // text.
        val organizationDetails = viewModel.getDataManager().getOrganizationDetails()
        if (organizationDetails != null) {
            user.setAttribute("Org Code", organizationDetails.orgCode)
            user.setAttribute("Org Id", organizationDetails.orgId.toString())
        }
        user.setAttribute("User Id", basicDetails.id.toString())
        user.setAttribute("User Type", basicDetails.type)

        // One role-specific id is added per user type; guests and unknown types get none here.
        when (basicDetails.type) {
            AppConstants.ROLE_TYPE.TUTOR.value -> {
                user.setAttribute("Tutor Id", viewModel.getCurrentTutorDetails().tutorId.toString())
                user.setAttribute(
                    "isTutorPremium",
                    (viewModel.getCurrentTutorDetails()?.premiumType?.contentEquals("premium")).toString()
                )
            }
            AppConstants.ROLE_TYPE.STUDENT.value -> {
                user.setAttribute("Student Id", viewModel.getCurrentStudentDetails().studentId.toString())
            }
            AppConstants.ROLE_TYPE.PARENT.value -> {
                user.setAttribute("Parent Id", viewModel.getCurrentParentDetails().parentId.toString())
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The pending-update check runs only while no manager exists, so it happens once per
        // activity unless the manager is cleared elsewhere.
        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(this)
            // An update flow already in progress is resumed as the forced flow with
            // IN_APP_UPDATE_RC, with the application update prompts turned off; otherwise a status
            // code of 11 prompts for a restart.
            appUpdateManager?.appUpdateInfo?.addOnSuccessListener { appUpdateInfo ->
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    (application as ValmeraApplication).updateDialogEnabled = false
                    (application as ValmeraApplication).updateCheckEnabled = false
                    try {
                        appUpdateManager?.startUpdateFlowForResult(
                            appUpdateInfo, 1, this, IN_APP_UPDATE_RC
                        )
                    } catch (e: IntentSender.SendIntentException) {
                        CrashLogger.logException(e)
                    }
                } else if (appUpdateInfo.installStatus() == 11) {
                    showRestartDialog()
                }
            }
        }
        // The server force-update check runs only while the application flag is set;
        // handleForceUpdate clears it after each response.
        if (ValmeraApplication.appActive) {
            viewModel.checkForceUpdate(
                AppConfig.getOrgCode(),
                REVIEWED_VERSION
            )
        }
        // Org details, notification count and user details are refreshed on every resume, which in
        // turn feeds the login-details observer.
        viewModel.fetchOrgDetails(AppConfig.getOrgCode())
        viewModel.fetchNotificationCount()
        viewModel.fetchUserDetails()
    }

    fun sendChatListOpenEvent() {
        // Publishes a chat list open event through the application's config helper, for whatever
        // listens to global socket events.
        val chatOpenEvent = GlobalSocketEvent("chat", "chatListOpen")
        val app = getApp() as ValmeraApplication
        app.getConfigHelper().publishEvent(chatOpenEvent)
    }

    /**
     * The request codes separate forced from flexible update results in onActivityResult.
     */
    companion object {
        /**
         * Sent with each force-update check and compared against the server's version name before
         * showing the update dialog.
         */
        private const val REVIEWED_VERSION = "1.4.37.1"
        /**
         * Only this code triggers a re-check in onActivityResult when the result is not OK.
         */
        private const val IN_APP_UPDATE_RC = 70
        private const val FLEXIBLE_UPDATE_RC = 69
    }

}
