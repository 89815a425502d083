/*
 * Builds the tutor home screen: a bottom navigation bar and a ViewPager whose pages come from a
 * tab list sent by the server, plus toolbar icons, badges, surveys and deep links driven by
 * DrawerViewModel LiveData. onCreate inflates the binding, creates the view model, calls
 * fetchBottomTabs and then setupObservers. When the tabs resource succeeds, setupTabs creates or
 * reuses one fragment per tab and adds the menu items and icons, then setupNavigation connects the
 * pager and the bottom bar in both directions. setupBottomNav turns launch-intent extras into
 * pendingScreen, batchCode and pendingMessage, which fragment creation and tab selection read
 * later. Lifecycle callbacks send pause, resume and stop events to the inline player through the
 * application's primary store.
 */
package co.valmera.app.ui.tutor.home

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.base.ToolbarItem
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.chat.DbMessage
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.tabs.BottomTabs
import co.valmera.app.data.model.tabs.BottomTabsResponse
import co.valmera.app.data.model.tabs.CallHelpModel
import co.valmera.app.ui.base.BaseHomeActivity
import co.valmera.app.ui.base.Status
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.app.ui.common.appSharability.data.CleverTapEventData
import co.valmera.app.ui.common.chatV2.FeedbackActivity
import co.valmera.app.ui.common.chatV2.options.CategoryActivity
import co.valmera.app.ui.common.freeresources.FreeResourcesActivity
import co.valmera.app.ui.common.surveymonkey.SMSurveyActivity
import co.valmera.app.ui.tutor.batchdetails.students.StudentsFragment
import co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment
import co.valmera.app.ui.tutor.home.dashboard.DashboardFragment
import co.valmera.app.ui.tutor.home.timetable.list.TimeTableFragment
import co.valmera.app.ui.tutor.upgradepro.UpgradeProTutorFragment
import co.valmera.app.utils.AppConstants
import co.valmera.vs.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragment
import com.surveymonkey.surveymonkeyandroidsdk.loaders.RetrieveSPageTask
import com.surveymonkey.surveymonkeyandroidsdk.utils.SMNetworkUtils
import io.intercom.android.sdk.Intercom
import lib.app.core.analytics.trackers.AchievementTracker
import shared.app.core.data.analytics.ActionTracker
import co.valmera.app.data.analytics.AnalyticsTracker
import co.valmera.app.data.analytics.events.ActionAnalytics
import co.valmera.app.analytics.events.EventTracker
import co.valmera.app.databinding.ActivityHomeBinding
import co.valmera.app.databinding.ToolbarImageBinding
import co.valmera.app.ui.base.BaseFragment
import shared.app.core.ui.common.PlaceholderFragment
import lib.app.core.ui.common.home.TutorHomeFragment
import shared.app.core.ui.common.oldstore.OldStoreFragment
import shared.app.core.ui.common.profile.ProfileFragment
import shared.app.core.ui.common.profile.batches.BatchesFragment
import shared.app.core.ui.common.profile.info.InfoFragment
import lib.app.core.ui.common.sharing.AppSharingListener
import lib.app.core.ui.common.sharing.dialog.ShareDialog
import shared.app.core.ui.common.store.StoreFragment
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.adapters.BatchDetailPagerAdapter
import core.app.main.ui.home.drawer.DrawerViewModel
import lib.app.core.ui.tutor.homescreens.batchlist.BatchListFragment
import lib.app.core.ui.tutor.tooltip.helper.TooltipHelper
import co.valmera.app.utils.CrashLogger
import co.valmera.app.utils.DeeplinkNavigator
import co.valmera.app.utils.ImageUtils
import lib.app.core.utils.NotificationLogger
import shared.app.core.utils.events.InlinePlayerEvent
import lib.app.core.utils.wrappers.EventWrapper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import org.json.JSONException
import org.json.JSONObject
import rebus.permissionutils.PermissionEnum

/**
 * Implements the listener interfaces of its child fragments and of the share dialog, so those
 * components call back into this host rather than into each other.
 */
class HomeActivity : BaseHomeActivity(), BatchListFragment.Listener,
    TimeTableFragment.TimeTableListener, ChatsListFragment.Listener, InfoFragment.Listener,
    BatchesFragment.Listener, ProfileFragment.Listener, AppSharingListener {


    /**
     * Filled by activityComponent.inject in setupViewModel; reading it before that throws because
     * it is lateinit.
     */
    @Inject
    lateinit var tooltipHelper: TooltipHelper

    /**
     * Assigned in setupViewModel and also returned by the viewModel override, so the base class
     * and this class share one instance.
     */
    lateinit var tutorHomeViewModel: DrawerViewModel

    /**
     * Screen name to select once tabs exist, matched case-insensitively against BottomTabs.screen.
     * It comes from PARAM_TAB_NAME, from a notification type, or is forced to SCREEN_HOME by
     * onHomeNavigationResult. It is also passed to BatchListFragment.newInstance.
     */
    private var pendingScreen: String? = null
    /**
     * Read from the BATCH_REQUEST notification JSON and handed to BatchListFragment when that page
     * is created.
     */
    private var batchCode: String? = null
    /**
     * Message parcel from a NEW_MESSAGE notification, handed to ChatsListFragment when the chats
     * page is created.
     */
    private var pendingMessage: DbMessage? = null
    /**
     * Keeps the last non-null callHelp from a tabs response, so a later response without it does
     * not clear the value. The FAB on a TutorHomeFragment page uses it.
     */
    private var callHelpModel: CallHelpModel? = null
    /**
     * Tab list stored by setupTabs through setBottomTabs. Index i here lines up with pager page i
     * and menu item i, because the pages and menu items are added in this order.
     */
    private var bottomTabs: ArrayList<BottomTabs>? = null
    private lateinit var binding: ActivityHomeBinding
    /**
     * Page selected before the current change. onPageSelected reads it before overwriting it, to
     * put back the unselected icon of the tab being left. Its start value of 0 matches setupTabs,
     * which gives only the first menu item its selected icon.
     */
    private var selectedTabIndex = 0

    companion object {

        /**
         * Finds the tab to select for pendingScreen. An exact case-insensitive screen match comes
         * first; if none is found and the pending screen is SCREEN_STORE, a SCREEN_STORE_OLD tab
         * is used instead. A null pendingScreen matches nothing. Example: tabs [SCREEN_HOME,
         * SCREEN_STORE_OLD] with pending "screen_store" gives index 1.
         */
        private fun selectTabFromList(bottomTabs: ArrayList<BottomTabs>, tutorHomeActivity: HomeActivity) {
            var pendingIndex = -1
            if (bottomTabs.isNotEmpty()) {
                for (bottomTabInSlabPos in bottomTabs.indices) {
                    if (bottomTabs[bottomTabInSlabPos].screen != null && bottomTabs[bottomTabInSlabPos].screen.equals(tutorHomeActivity.pendingScreen, true)) {
                        pendingIndex = bottomTabInSlabPos
                        break
                    }
                }
                if (pendingIndex == -1 && tutorHomeActivity.pendingScreen.equals("SCREEN_STORE", true)) {
                    for (bottomTabInSlabPos in bottomTabs.indices) {
                        if (bottomTabs[bottomTabInSlabPos].screen != null && bottomTabs[bottomTabInSlabPos].screen.equals(
                                "SCREEN_STORE_OLD", true
                            )
                        ) {
                            // The loop does not break, so when several SCREEN_STORE_OLD tabs exist
                            // the last one wins.
                            pendingIndex = bottomTabInSlabPos
                        }
                    }
                }
                // The menu holds at most five items, so an index beyond the menu is ignored.
                // Setting selectedItemId fires onBottomNavItemSelected, which moves the pager.
                if (pendingIndex != -1 && pendingIndex < tutorHomeActivity.binding.bottomView.menu.size()) {
                    tutorHomeActivity.binding.bottomView.selectedItemId = AppConstants.SCREEN_ENUMS.getInstance(bottomTabs[pendingIndex].screen).value
                }
            }
        }


        /**
         * Opens the item's deep link when one exists. For SCREEN_MARKETING_COLLATERAL it also logs
         * the marketing-collateral analytics event after the deep link has been opened.
         */
        private fun onToolbarItemClick(model: ToolbarItem, activity: HomeActivity, view: View) {
            val deeplinkModel = model.deeplink
            if (deeplinkModel != null) {
                DeeplinkNavigator.openDeeplink(activity, deeplinkModel, null)
            }

            if (deeplinkModel?.screen != null && deeplinkModel.screen == "SCREEN_MARKETING_COLLATERAL") {
                activity.openMarketingCollateral()
            }

        }

        /**
         * Maps the menu item id back to a screen enum and scrolls the pager smoothly to that
         * screen's page, which fires onPageSelected. It then loads the selected-state icon for the
         * matching tab and logs the tab name. Returning true lets the navigation view mark the
         * item as selected.
         */
        private fun onBottomNavItemSelected(activity: HomeActivity, item: MenuItem): Boolean {
            val map = HashMap<String, Any>()
            val screenEnum = AppConstants.SCREEN_ENUMS.getInstance(item.itemId)
            activity.binding.viewPagerHome.setCurrentItem(activity.pagerAdapter.getPageTag(screenEnum.getName()), true)
            val bottomTabs = activity.getBottomTabs()
            if (bottomTabs != null) {
                for (bottomTab in bottomTabs) {
                    if (bottomTab.screen != null && bottomTab.screen == screenEnum.getName()) {
                        activity.loadTabIcon(bottomTab.selectedImageUrl, item.itemId)
                        break
                    }
                }
            }
            map["tabName"] = screenEnum.getName()
            AnalyticsTracker.logTabSelected(activity, map)

            return true
        }
    }

    /**
     * Runs on every page change, whether it comes from a swipe, from the bottom bar or from a
     * direct call in setupNavigation.
     */
    private val pageChangeListener =
        object : ViewPager.OnPageChangeListener {
            @SuppressLint("RestrictedApi")
            override fun onPageSelected(position: Int) {
                // Uses the old selectedTabIndex to restore the previous tab's normal icon, so this
                // must run before the next line updates the index.
                getBottomTabs()?.let { loadTabIcon(it[selectedTabIndex].imageUrl, AppConstants.SCREEN_ENUMS.getInstance(it[selectedTabIndex].screen).value) }
                selectedTabIndex = position
                // Reloads the batch, chat and timetable pages on every tab switch, visible or not.
                refreshFragments()
                clearSearch()
                var tempFrag = pagerAdapter.getItem(position) as BaseFragment
                tutorHomeViewModel.isRestrictedUser()
                // Pages other than TutorHomeFragment get a pause event, so inline playback does
                // not continue behind another tab.
                if (tempFrag !is TutorHomeFragment) {
                    (appContext.applicationContext as ValmeraApplication).getPrimaryStore().send(InlinePlayerEvent(AppConstants.InlinePlayerAction.PLAYER_ACTION_PAUSE, null))
                }

                // Clears the badge that onGlobalSocketEvent may have set on this tab.
                setBadgeVisible(selectedTabIndex, false)
                when (tempFrag) {
                    is BatchListFragment -> {
                        // Shows the add FAB only when canAddBatch and isRestrictedUser both return
                        // false; otherwise the FAB is hidden.
                        if (!tutorHomeViewModel.canAddBatch() && !tutorHomeViewModel.isRestrictedUser()) {
                            binding.fab.setImageDrawable(resources.getDrawable(R.drawable.ic_add_plus))
                            binding.fab.show()
                        } else binding.fab.hide()

                        if (tutorHomeViewModel.isAnalyticsEnabled())
                            AnalyticsTracker.logNavClick(this@HomeActivity, "Batch nav Click")
                    }
                    is ChatsListFragment -> {
                        tempFrag.refreshChats()
                        binding.fab.hide()
                        if (tutorHomeViewModel.isAnalyticsEnabled())
                            AnalyticsTracker.logNavClick(this@HomeActivity, "Chats nav Click")
                        val properties = HashMap<String, Any>()
                        ActionAnalytics.logEvent("App Chat Icon Click", properties, this@HomeActivity)
                        sendChatListOpenEvent()
                    }
                    is DashboardFragment -> {
                        tempFrag.onTabSelected()
                        binding.fab.hide()
                        if (tutorHomeViewModel.isAnalyticsEnabled())
                            AnalyticsTracker.logNavClick(this@HomeActivity, "Reports Nav Click")
                    }
                    is TutorHomeFragment -> {
                        // The call FAB appears only for premium users on the GROW tab. SCREEN_HOME
                        // also uses TutorHomeFragment but gets no FAB.
                        if (tutorHomeViewModel.isPremium()) {
                            val tab_screen = getBottomTabs()?.get(selectedTabIndex)?.screen
                            if (AppConstants.SCREEN_ENUMS.getInstance(tab_screen).value == AppConstants.SCREEN_ENUMS.GROW.value) {
                                binding.fab.show()
                                binding.fab.setImageDrawable(resources.getDrawable(R.drawable.ic_call))
                            } else binding.fab.hide()
                        } else binding.fab.hide()
                        if (tutorHomeViewModel.isAnalyticsEnabled())
                            AnalyticsTracker.logNavClick(this@HomeActivity, "Home nav Click")
                    }
                    is StoreFragment -> {
                        binding.fab.hide()
                        if (tutorHomeViewModel.isAnalyticsEnabled())
                            AnalyticsTracker.logNavClick(this@HomeActivity, "Store nav Click")
                    }
                    is OldStoreFragment -> {
                        binding.fab.hide()
                    }
                    is ProfileFragment -> {
                        binding.fab.hide()
                    }

                    is TimeTableFragment -> {
                        binding.fab.setImageDrawable(resources.getDrawable(R.drawable.ic_add_plus))
                        binding.fab.show()
                        if (tutorHomeViewModel.isAnalyticsEnabled())
                            AnalyticsTracker.logNavClick(this@HomeActivity, "Timetable nav Click")
                    }
                }
                // Loads data lazily, once per fragment and only while it is attached; pages
                // already loaded keep their data.
                if (!tempFrag.isDataLoaded() && tempFrag.isAdded) {
                    tempFrag.loadData()
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
        }

    /**
     * Observers are bound to this activity's lifecycle. LiveData hands its latest value to a new
     * observer, so registering these after fetchBottomTabs in onCreate does not lose a result that
     * arrived earlier.
     */
    private fun setupObservers() {
        tutorHomeViewModel.bottomTabsLiveData.observe(this) { resource ->
            when (resource.status) {
                Status.LOADING -> showProgress()
                Status.SUCCESS -> {
                    hideProgress()
                    val response = resource.data as BottomTabsResponse?
                    val callHelp = response?.data?.callHelp
                    if (callHelp != null) {
                        callHelpModel = callHelp
                    }
                    val tabs = (resource.data as BottomTabsResponse?)?.data?.tabs
                    if (tabs != null) {
                        // Only the first five tabs are kept, matching the five-item menu limit.
                        // Example: seven tabs from the server become tabs 0 to 4.
                        if (ViewUtils.isGreaterThan(tabs.size, 5)) {
                            val list = ArrayList(tabs.subList(0, 5))
                            setupTabs(list, (resource.data as BottomTabsResponse).data?.subscription)
                        } else {
                            setupTabs(tabs, (resource.data as BottomTabsResponse).data?.subscription)
                        }
                    }
                }
                Status.ERROR -> hideProgress()
                else -> {}
            }
        }
        // Only events still marked pending are handled. Toolbar icons are appended to
        // toolbarLayout on every call, so handling an event twice would duplicate them.
        tutorHomeViewModel.toolbarItemsLiveData.observe(this) { event: EventWrapper<*> ->
            if (event.isPending()) {
                @Suppress("UNCHECKED_CAST")
                addToolbarItems(event.getContent() as ArrayList<ToolbarItem>?)
            }
        }
        tutorHomeViewModel.categoryLiveData.observe(this) { show: Boolean? ->
            if (show == true) {
                showDeeplinkNotUsed()
            }
        }
        tutorHomeViewModel.appSharingLiveData.observe(this) { event: EventWrapper<*> ->
            if (event.isPending()) {
                showAppSharing(event.getContent() as AppSharingData?)
            }
        }
        // The result string is parsed as an integer: 0 opens batch details from the intent and any
        // other number selects the home tab. A non-numeric string makes parseInt throw here.
        tutorHomeViewModel.homeNavigationLiveData.observe(this) { resource ->
            when (resource.status) {
                Status.LOADING -> showProgress()
                Status.SUCCESS -> {
                    hideProgress()
                    val value = resource.data as String?
                    if (value != null) {
                        onHomeNavigationResult(Integer.parseInt(value))
                    }
                }
                Status.ERROR -> hideProgress()
                else -> {}
            }
        }
        tutorHomeViewModel.surveyHashLiveData.observe(this) { hash: String? ->
            openSurvey(hash)
        }
        // Passes the view model's deep-link extra along with each emitted model.
        tutorHomeViewModel.deeplinkLiveData.observe(this) { deeplinkModel: DeeplinkModel ->
            DeeplinkNavigator.openDeeplink(this, deeplinkModel, tutorHomeViewModel.getDeeplinkExtra())
        }
        // Only SUCCESS opens feedback; openFeedback's one-shot application flag stops a repeat.
        tutorHomeViewModel.feedbackLiveData.observe(this) { resource ->
            when (resource.status) {
                Status.SUCCESS -> openFeedback()
                else -> {}
            }
        }
    }

    override val viewModel: DrawerViewModel
        get() = tutorHomeViewModel

    /**
     * Delegates the mapping of permission strings to PermissionEnum values to the view model.
     */
    override fun checkPermissions(vararg permissions: String): Array<PermissionEnum?> {
        return tutorHomeViewModel.getPermissionEnums(*permissions)
    }

    override fun getBinding(): ActivityHomeBinding {
        return binding
    }

    override fun getOrgDetails(): OrganizationDetails? {
        return tutorHomeViewModel.getOrganizationDetails()
    }

    /**
     * FAB click handler. It dispatches on the fragment on the current page and records the source
     * screen for analytics. The map stays empty for TutorHomeFragment, which only shows call help
     * when a callHelpModel is stored. Any exception is logged, not rethrown.
     */
    override fun onCallbackClick() {
        try {
            val map = HashMap<String, Any>()
            when (val curFrag: Fragment = pagerAdapter.getItem(binding.viewPagerHome.currentItem)) {
                is BatchListFragment -> {
                    map["fromScreen"] = "BATCHES"
                    curFrag.onAddClicked()
                    if (tutorHomeViewModel.isAnalyticsEnabled()) {
                        val properties = HashMap<String, Any>()
                        properties["ACTION"] = "Batch add icon click"
                        ActionTracker.logAction(properties, this)
                        // TutorId is added only for the EventTracker call that follows.
                        properties["TutorId"] = tutorHomeViewModel.currentTutor.tutorId
                        EventTracker.logEvent("BatchListing_Batch add icon click", properties, this)
                    }
                }
                is TimeTableFragment -> {
                    map["fromScreen"] = "TIMETABLE"
                    curFrag.onCreateEventClicked()
                }
                is ChatsListFragment -> {
                    map["fromScreen"] = "CHAT"
                    curFrag.onAddClicked()
                }
                is TutorHomeFragment -> {
                    val model = callHelpModel
                    if (model != null)
                        curFrag.showCallHelp(model)
                }
            }
            AnalyticsTracker.logFabClick(this, map)
        } catch (e: Exception) {
            CrashLogger.logException(e)
        }
    }


    override fun onPermissionAccepted() {
        tutorHomeViewModel.onPermissionsGranted()
    }

    /**
     * Reads the launch intent. A non-empty PARAM_TAB_NAME sets pendingScreen and returns early,
     * skipping notification handling. Otherwise the notification type either sets pending state
     * for later tab creation or opens a screen right away. Malformed JSON throws inside the try
     * and is only logged, leaving pendingScreen unset.
     */
    @SuppressLint("RtlHardcoded")
    override fun setupBottomNav() {
        try {
            if (intent != null) {

                // Overwrites pendingScreen even with null when the extra is absent.
                pendingScreen = intent.getStringExtra("PARAM_TAB_NAME")
                if (!TextUtils.isEmpty(pendingScreen)) {
                    return
                }

                val type = intent.getStringExtra("type")

                if (type != null) {
                    if (type == AppConstants.TUTOR_NOTIFICATIONS.BATCH_REQUEST.value) {
                        val object_string = intent.getStringExtra("param_json_object")

                        if (object_string != null) {
                            val jsonObject = JSONObject(object_string)
                            // optString yields an empty string rather than null when batchCode is
                            // missing.
                            batchCode = jsonObject.optString("batchCode")
                        }
                        pendingScreen = StudentsFragment.TAG

                    } else if (type == AppConstants.TUTOR_NOTIFICATIONS.SMS_REMINDER.value) {
                        openSmsRecharge()
                    } else if (type == AppConstants.TUTOR_NOTIFICATIONS.FEES_PAID_ONLINE.value) {
                        openPayments()
                    } else if (type == AppConstants.TUTOR_NOTIFICATIONS.PREMIUM_EXPIRY_REMIND.value) {
                        // Gravity.LEFT is hardcoded, which is why RtlHardcoded is suppressed on
                        // this method.
                        binding.drawerLayout.openDrawer(Gravity.LEFT)
                    } else if (type == AppConstants.TUTOR_NOTIFICATIONS.HELP_SUPPORT.value) {
                        Intercom.client().displayMessenger()
                    } else if (type == AppConstants.TUTOR_NOTIFICATIONS.HELP_SUPPORT_CHAT.value) {
                        Intercom.client().displayMessageComposer("")
                    } else if (type == AppConstants.STUDENT_NOTIFICATIONS.NEW_MESSAGE.value) {
                        // New chat messages pick the chats tab and hand the message to
                        // ChatsListFragment when it is created.
                        pendingMessage = intent.getParcelableExtra("param_message")
                        pendingScreen = AppConstants.HOME_TABS.CHATS.value
                    }
                }
            }
        } catch (e: Exception) {
            NotificationLogger.log("Handle notification ERROR : ")
            CrashLogger.logException(e)
        }
    }

    override fun onUserNameChanged() {
        setUserName()
    }

    /**
     * Forwarded only if the current page is a ProfileFragment; on other pages the call does
     * nothing.
     */
    override fun onProfileVisibilityChanged(isVisible: Boolean) {
        when (val curFrag = pagerAdapter.getItem(binding.viewPagerHome.currentItem) as BaseFragment) {
            is ProfileFragment -> {
                curFrag.setProfileVisible(isVisible)
            }
        }
    }

    override fun onProfileNameChanged(title: String) {
        when (val curFrag = pagerAdapter.getItem(binding.viewPagerHome.currentItem) as BaseFragment) {
            is ProfileFragment -> {
                curFrag.updateName(title)
            }
        }
    }

    /** Shows or hides the badge on the bottom tab at [tabIndex].
     * @param badgeFlag decides whether the badge is visible or not. */
    fun setBadgeVisible(tabIndex: Int, badgeFlag: Boolean) {
        // menu.getItem throws for an index at or beyond the menu size. getOrCreateBadge returns
        // the same badge on later calls, so the color is reapplied each time.
        val itemId =  binding.bottomView.menu.getItem(tabIndex).itemId
        binding.bottomView.getOrCreateBadge(itemId).isVisible = badgeFlag
        binding.bottomView.getOrCreateBadge(itemId).backgroundColor = Color.GREEN
    }


    override fun isChatsTabSelected(): Boolean {
        return (pagerAdapter.getItem(binding.viewPagerHome.currentItem) as BaseFragment) is ChatsListFragment
    }


    override fun getBottomTabs(): ArrayList<BottomTabs>? {
        return bottomTabs
    }

    /**
     * Walks every page, not just the visible one. setupTabs sets offscreenPageLimit to the page
     * count, which keeps all pages' fragments around for this. Exceptions are logged.
     */
    open fun refreshFragments() {
        try {
            val fragmentsSize = pagerAdapter.count
            if (fragmentsSize > 0) {
                for (f in 0 until fragmentsSize) {
                    when (val fragment = pagerAdapter.getItem(f)) {
                        is BatchListFragment -> {
                            fragment.refresh()
                        }
                        is ChatsListFragment -> {
                            fragment.refresh()
                        }
                        is TimeTableFragment -> {
                            fragment.loadInitialData()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            CrashLogger.logException(e)
        }
    }

    /**
     * A result of 0 opens batch details from the intent extras; any other value targets the home
     * tab.
     */
    fun onHomeNavigationResult(value: Int) {
        if (value == 0) {
            openBatchDetailsFromIntent()
        } else {
            pendingScreen = "SCREEN_HOME"
            navigateToTab()
        }
    }

    /**
     * Without tabs there is nothing to match, so it logs and returns. The selection is posted to
     * the pager's queue, so it runs after the current UI-thread work, including the rest of
     * setupNavigation.
     */
    fun navigateToTab() {
        val tabs = getBottomTabs()
        if (tabs == null) {
            CrashLogger.logException(Exception("Error: Can't navigate to specific tab as tabs are empty"))
            return
        }
        binding.viewPagerHome.post(Runnable { selectTabFromList(tabs, this@HomeActivity) })
    }

    /**
     * Registers the tabs and builds one pager page per tab. A fragment already in the
     * FragmentManager under the page tag is reused; otherwise a new one is created from the screen
     * name. It then adds up to five menu items, badges, the adapter, navigation wiring and the
     * first data load.
     */
    fun setupTabs(tabs: ArrayList<BottomTabs>?, currentOfferDetails: FixedModel?) {
        if (tabs == null) return
        setBottomTabs(tabs)
        val menu = binding.bottomView.menu
        for (i in tabs) {
            // Reusing an existing fragment avoids creating a second instance for a page that is
            // already attached.
            var fragment: Fragment? = BatchDetailPagerAdapter.findFragment(supportFragmentManager, binding.viewPagerHome.id, pagerAdapter.getPageTag(i.screen))
            if (fragment == null) {
                when (i.screen) {

                    "SCREEN_BATCHES" -> {
                        // batchCode and pendingScreen are read as they stand at this moment, so
                        // they must already be set when the tabs arrive.
                        fragment = BatchListFragment.newInstance(batchCode, pendingScreen)
                    }

                    "SCREEN_PROFILE" -> {
                        fragment = ProfileFragment.newInstance(tutorHomeViewModel.currentUser.id, "")
                    }

                    "SCREEN_TIMETABLE" -> {
                        fragment = TimeTableFragment.newInstance()
                    }

                    "SCREEN_REPORTS" -> {
                        fragment = DashboardFragment.newInstance()
                    }

                    "SCREEN_STORE_OLD" -> {
                        // tabId stays an empty string when PARAM_TAB_ID is absent.
                        var tabId: String? = ""
                        if (intent.hasExtra("PARAM_TAB_ID")) tabId = intent.getStringExtra("PARAM_TAB_ID")
                        fragment = if (tabId != null) OldStoreFragment.newInstance(tabId) else null
                    }

                    "SCREEN_CHATS" -> {
                        fragment = ChatsListFragment.newInstance(pendingMessage)
                    }

                    "SCREEN_STORE" -> {
                        var tabId: String? = ""
                        if (intent.hasExtra("PARAM_TAB_ID")) tabId = intent.getStringExtra("PARAM_TAB_ID")

                        fragment = StoreFragment.newInstance(i.query, tabId, false)
                    }

                    "SCREEN_GROW" -> {
                        fragment = TutorHomeFragment.newInstance(i.query, null, false, i.screen)
                    }

                    "SCREEN_HOME" -> {
                        // Only SCREEN_HOME gets the subscription offer details; SCREEN_GROW passes
                        // null.
                        fragment = TutorHomeFragment.newInstance(i.query, currentOfferDetails, false, i.screen)
                    }

                    else -> {
                        // Unknown screen names still get a page, so page, tab and menu indexes
                        // stay aligned.
                        fragment = PlaceholderFragment()
                    }
                }
            }
            pagerAdapter.addPage(fragment, i.screen)
            // BottomNavigationView accepts at most five items. All items use order 0, so they keep
            // insertion order.
            if (menu.size() < 5) {
                menu.add(0, AppConstants.SCREEN_ENUMS.getInstance(i.screen).value, 0, i.name).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                // The first item gets its selected icon because the menu size is 1 right after
                // adding it; every later item gets the normal icon.
                loadTabIcon(if (menu.size() == 1) i.selectedImageUrl else i.imageUrl, AppConstants.SCREEN_ENUMS.getInstance(i.screen).value)
                if (ViewUtils.isTrue(i.isHighlighted)) {
                    showHighlight(i)
                }
            }
        }

        var index = 0
        for (tab in tabs) {
            // Adds a "new" badge view to the tab's item view, assuming tab index i matches child i
            // of the menu view.
            if (tab.isNew == AppConstants.STATUS.YES.value) {
                val bottomNavigationMenuView = binding.bottomView.getChildAt(0)
                val v = (bottomNavigationMenuView as BottomNavigationMenuView).getChildAt(index)
                val itemView = v as BottomNavigationItemView
                itemView.addView(LayoutInflater.from(this).inflate(R.layout.view_new_badge, itemView, false))
            }
            index++
        }
        // The adapter is set only after all pages are added. offscreenPageLimit equal to the page
        // count keeps every page alive, and the tab layout follows the same pager.
        binding.viewPagerHome.adapter = pagerAdapter
        binding.viewPagerHome.offscreenPageLimit = pagerAdapter.count
        binding.tabLayout.setupWithViewPager(binding.viewPagerHome)

        // Must come after the adapter is set, since it reads currentItem and may call
        // onPageSelected.
        setupNavigation()
        // Sets the starting FAB state before any page-change callback. onPageSelected applies its
        // own conditions on later switches.
        when (tabs[binding.viewPagerHome.currentItem].screen) {
            "SCREEN_BATCHES" ->
                binding.fab.show()
            "SCREEN_TIMETABLE" ->
                binding.fab.show()
            "SCREEN_GROW" -> {
                binding.fab.setImageDrawable(resources.getDrawable(R.drawable.ic_call))
                binding.fab.show()
            }
        }
        // Loads data for the page shown first. onPageSelected does not fire for the initial page
        // 0.
        try {
            val fragment: Any? = pagerAdapter.getItem(binding.viewPagerHome.currentItem)
            if (fragment is BaseFragment && (fragment as BaseFragment?)!!.isAdded)
                (fragment as BaseFragment?)?.loadData()
        } catch (e: Exception) {
            CrashLogger.logException(e)
        }
    }

    open fun setBottomTabs(list: ArrayList<BottomTabs>?) {
        bottomTabs = list
    }

    /**
     * Logs an achievement with the action, the feature name and achieved number when present, and
     * the organization name as APP_NAME. Failures are logged, not thrown.
     */
    fun achievementLog(featureName: String?, achievedNumber: String?) {
        try {
            val properties = HashMap<String, Any>()
            properties["ACTION"] = "Achievement App Launch"
            if (featureName != null) properties["FEATURE_NAME"] = featureName
            if (achievedNumber != null) properties["ACHIEVED_NUMBER"] = (achievedNumber)
            if (achievedNumber != null) properties["ACHIEVED_NUMBER"] = (achievedNumber)
            val orgDetails = viewModel.getOrgDetails()
            if (orgDetails != null) {
                val appName = orgDetails.orgName
                if (appName != null) properties["APP_NAME"] = (appName)
            }
            AchievementTracker.logAchievement(properties, this)
        } catch (e: Exception) {
            CrashLogger.logException(e)
        }
    }

    /**
     * Creates the view model through the activity's factory, then injects fields such as
     * tooltipHelper.
     */
    private fun setupViewModel() {
        tutorHomeViewModel = ViewModelProvider(this, vmFactory)[DrawerViewModel::class.java]
        activityComponent.inject(this)
    }

    /**
     * Each call adds the page-change listener again. With a pending screen, tab selection is
     * posted, so it runs after the current-tab selection below and wins. A valid PARAM_BATCH_CODE
     * is saved through the view model.
     */
    private fun setupNavigation() {

        binding.viewPagerHome.addOnPageChangeListener(pageChangeListener)
        if (pendingScreen != null) {
            navigateToTab()
            if (intent.hasExtra("PARAM_BATCH_CODE")) {
                val batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
                if (ViewUtils.isValidBatchCode(batchCode)) {
                    tutorHomeViewModel.saveBatchCode(batchCode)
                }
            }
        }
        val activity = this

        binding.bottomView.setOnNavigationItemSelectedListener { item -> onBottomNavItemSelected(activity, item) }


        // ViewPager does not report its initial page, so a restored non-zero page is fed to
        // onPageSelected by hand.
        if (binding.viewPagerHome.currentItem > 0) pageChangeListener.onPageSelected(binding.viewPagerHome.currentItem)
        val currentTab = getBottomTabs()?.get(binding.viewPagerHome.currentItem)
        // Selecting the bottom item fires onBottomNavItemSelected, which sets the pager to the
        // page it is already on.
        if (currentTab != null) binding.bottomView.selectedItemId = AppConstants.SCREEN_ENUMS.getInstance(currentTab.screen).value

    }

    /**
     * Loads the image as a 48-pixel bitmap and sets it as the icon of the menu item with this id.
     * It does nothing if that item is no longer in the menu.
     */
    fun loadTabIcon(imgUrl: String?, menuItemId: Int) {
        Glide.with(baseContext).applyDefaultRequestOptions(RequestOptions().override(48)).asBitmap().load(imgUrl).into(object : CustomTarget<Bitmap>() {

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                val menuItem = binding.bottomView.menu.findItem(menuItemId)
                menuItem?.icon = BitmapDrawable(resources, resource)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                // Retry the icon over plain http
                val requestBuilder = Glide.with(baseContext).asBitmap()
                requestBuilder.load(imgUrl?.replace("https://", "http://")).into(MenuIconTarget(this@HomeActivity, menuItemId))
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }

    /**
     * PARAM_BATCH_TAB_NAME defaults to OVERVIEW. Without a batch code nothing opens; otherwise a
     * SCREEN_BATCH_DETAILS deep link carries the code, tab and video id.
     */
    fun openBatchDetailsFromIntent() {
        val batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
        var batchTabName = intent.getStringExtra("PARAM_BATCH_TAB_NAME")
        val videoId = intent.getStringExtra("PARAM_VIDEO_ID")
        if (TextUtils.isEmpty(batchTabName)) batchTabName = "OVERVIEW"

        if (!TextUtils.isEmpty(batchCode)) {
            val deeplinkModel = DeeplinkModel()
            deeplinkModel.screen = "SCREEN_BATCH_DETAILS"
            deeplinkModel.paramOne = batchCode
            deeplinkModel.paramTwo = batchTabName
            deeplinkModel.paramThree = videoId
            DeeplinkNavigator.openDeeplink(this, deeplinkModel, null)
        }

    }

    /**
     * A null hash returns at once. A hash that is blank after trimming, a device below Lollipop,
     * or a false shouldOpenSurvey all skip the survey.
     */
    fun openSurvey(surveyHash: String?) {
        var surveyHash: String? = surveyHash ?: return

        if (surveyHash!!.trim { it <= ' ' }.isNotEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && tutorHomeViewModel.shouldOpenSurvey(surveyHash)) {
            openSurveyUrl(surveyHash)
        }

    }

    /**
     * Applies the retried bitmap like the first target but has no failure handler, so an icon load
     * is retried at most once.
     */
    private inner class MenuIconTarget(private val tutorHomeActivity: HomeActivity, private val menuItemId: Int) : CustomTarget<Bitmap>() {

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            val menuItem = tutorHomeActivity.binding.bottomView.menu.findItem(menuItemId)
            menuItem?.icon = BitmapDrawable(tutorHomeActivity.resources, resource)
        }

        override fun onLoadCleared(placeholder: Drawable?) {}
    }

    /**
     * When the survey collector is open, stores a feedback fragment in the application's static
     * field and starts SMSurveyActivity with the hash. A closed collector or a null response
     * clears that field. A missing JSON key throws JSONException, which is printed and leaves the
     * field unchanged.
     */
    private inner class SurveyStatusTask(private val url: String, private val activity: HomeActivity, private val hash: String?) : RetrieveSPageTask() {

        override fun onPostExecute(json: JSONObject?) {
            try {
                if (json != null) {
                    val surveyStatus = json.getJSONObject("survey_status")
                    val html = json.getString("html")
                    if (!surveyStatus.getBoolean("collector_closed")) {
                        ValmeraApplication.feedbackFragment = SMFeedbackFragment.newInstance(url, html, true)
                        val intent = Intent(activity, SMSurveyActivity::class.java)
                        intent.putExtra("PARAM_SURVEY_MONKEY_HASH", hash)
                        activity.startActivity(intent)
                    } else {
                        ValmeraApplication.feedbackFragment = null
                    }
                } else {
                    ValmeraApplication.feedbackFragment = null
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Null or empty lists are ignored and items without an icon URL are skipped. Each remaining
     * item adds a new view to the toolbar, gets a click handler and may show a coach mark.
     */
    fun addToolbarItems(toolbarItems: ArrayList<ToolbarItem>?) {
        if (toolbarItems == null || toolbarItems.isEmpty()) return
        for (toolbarItem in toolbarItems) {
            if (toolbarItem.iconUrl.isNullOrEmpty()) continue
            val imageBinding: ToolbarImageBinding = ToolbarImageBinding.inflate(LayoutInflater.from(this))
            val img = imageBinding.toolbarImage
            ImageUtils.loadImage(img, toolbarItem.iconUrl)
            binding.toolbarLayout.addView(imageBinding.root)
            val activity = this
            img.setOnClickListener { view -> onToolbarItemClick(toolbarItem, activity, view) }
            showToolbarCoachMark(toolbarItem, img)
        }
    }

    // Shows the coach mark at most visibilityCount times, once per day
    fun showToolbarCoachMark(toolbarItem: ToolbarItem, img: ImageView) {
        // A single stored count and date serve every toolbar item, so one item's coach mark uses
        // up the allowance for all of them. Example with visibilityCount 3: shown on day 1,
        // skipped later that day, shown on days 2 and 3, then never again.
        val coachMark = toolbarItem.coachMark ?: return

        val visibilityCount = coachMark.visibilityCount
        if (!coachMark.coachMarkText.isNullOrEmpty() && !coachMark.ctaText.isNullOrEmpty() && visibilityCount != null) {
            if (visibilityCount != 0 && visibilityCount > 0) {
                val today = SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Date())
                // A count of 0 shows the coach mark without checking the stored date.
                if (tutorHomeViewModel.preferences.getCoachMarkShownCount() == 0) {
                    showCoachMarkTooltip(toolbarItem, img)
                    val shownDate = SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Date())
                    viewModel.preferences.setCoachMarkShownCount(viewModel.preferences.getCoachMarkShownCount() + 1)
                    tutorHomeViewModel.preferences.setCoachMarkShownDate(shownDate)
                    Log.d("shown_counter", "shown :" + tutorHomeViewModel.preferences.getCoachMarkShownCount())
                } else if (tutorHomeViewModel.preferences.getCoachMarkShownCount() < visibilityCount && tutorHomeViewModel.preferences.getCoachMarkShownDate() != today) {
                    showCoachMarkTooltip(toolbarItem, img)
                    tutorHomeViewModel.preferences.setCoachMarkShownCount(tutorHomeViewModel.preferences.getCoachMarkShownCount() + 1)
                    tutorHomeViewModel.preferences.setCoachMarkShownDate(today)
                }
            }
        }
    }

    /**
     * Checks the coach-mark fields again, so it can be called on its own, then hands the text,
     * CTA, preferences and count to the tooltip helper.
     */
    fun showCoachMarkTooltip(toolbarItem: ToolbarItem, img: ImageView) {
        val coachMark = toolbarItem.coachMark ?: return

        if (coachMark.coachMarkText == null || coachMark.ctaText == null || coachMark.visibilityCount == null)
            return

        tooltipHelper.showTooltip(
            img, coachMark.coachMarkText,
            coachMark.ctaText, Gravity.BOTTOM,
            tutorHomeViewModel.preferences,
            coachMark.visibilityCount,
            this
        )
    }

    /**
     * Finds the tab's position with indexOf, which uses BottomTabs equality. If the tab is not in
     * the stored list, indexOf gives -1 and getItem throws. It is called from setupTabs after
     * setBottomTabs, so the tab is present there.
     */
    fun showHighlight(tab: BottomTabs) {
        val tabPosition = getBottomTabs()?.indexOf(tab) ?: return
        val bottomMenu = binding.bottomView.menu
        val badge = binding.bottomView.getOrCreateBadge(bottomMenu.getItem(tabPosition).itemId)
        badge.isVisible = true
        badge.backgroundColor = Color.GREEN
    }

    /**
     * Opens free resources only when PARAM_ACTIVITY_NAME is SCREEN_MATERIAL, ignoring case,
     * passing the tab name and video id extras.
     */
    fun openFreeResourcesIfNeeded() {
        val activityName = intent.getStringExtra("PARAM_ACTIVITY_NAME")
        if (activityName != null && activityName.equals("SCREEN_MATERIAL", true)) {
            FreeResourcesActivity.start(this, intent.getStringExtra("PARAM_TAB_NAME"), intent.getStringExtra("PARAM_VIDEO_ID"))
        }
    }

    /**
     * A chat message event puts a green badge on the chats tab unless that tab is already
     * selected. onPageSelected clears the badge when the tab is opened.
     */
    override fun onGlobalSocketEvent(event: GlobalSocketEvent?) {
        super.onGlobalSocketEvent(event)
        event ?: return
        if (event.context.equals("chat", true)) {
            val eventType = event.type ?: return
            if (eventType.equals("message", true)) {
                val chatTabIndex = getBottomTabs()?.let { findTabIndex("SCREEN_CHATS", it) }
                if (chatTabIndex != null && chatTabIndex != selectedTabIndex) {
                    setBadgeVisible(chatTabIndex, true)
                }
            }
        }
    }


    /**
     * Builds the survey URL from the hash and user data, then runs the status task on it.
     */
    fun openSurveyUrl(surveyHash: String) {
        val surveyUrl = SMNetworkUtils.buildURL(surveyHash, buildSurveyUserData())
        SurveyStatusTask(surveyUrl, this, surveyHash).execute(surveyUrl)
    }

    /**
     * Each field is wrapped in its own try, so one failure drops only that key. With a null user,
     * toString gives the string "null" for userId and email. put with a null value leaves the key
     * absent, so orgCode or phoneNo may be missing. An unknown role falls back to TUTOR.
     */
    fun buildSurveyUserData(): JSONObject {
        val user: UserBaseModel? = try {
            tutorHomeViewModel.currentUser
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        val jsonObject = JSONObject()
        try {
            jsonObject.put("userId", user?.id.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            jsonObject.put("email", user?.email.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val orgDetails = tutorHomeViewModel.getOrganizationDetails()
            jsonObject.put("orgCode", orgDetails?.orgCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val orgDetails = tutorHomeViewModel.getOrganizationDetails()
            jsonObject.put("orgId", orgDetails?.orgId.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            jsonObject.put("isTutorPremium", (if (tutorHomeViewModel.isPremium()) 1 else 0).toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val userType = when (user?.type) {
                AppConstants.ROLE_TYPE.STUDENT.value -> "STUDENT"
                AppConstants.ROLE_TYPE.PARENT.value -> "PARENT"
                AppConstants.ROLE_TYPE.TUTOR.value -> "TUTOR"
                else -> "TUTOR"
            }
            jsonObject.put("userType", userType)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // Drops the first three characters; a mobile shorter than that throws, which is caught
            // below.
            val phoneNo = user?.mobile?.substring(3)
            jsonObject.put("phoneNo", phoneNo)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonObject
    }

    /**
     * Only logs the marketing-collateral click event with a fixed app-version property; it opens
     * no screen.
     */
    fun openMarketingCollateral() {
        try {
            val map = HashMap<String, Any>()
            map["CT_APP_VERSION"] = "1.4.37.1"
            AnalyticsTracker.logMarketingCollateralClick(this, map)
        } catch (e: Exception) {
            CrashLogger.logException(e)
        }
    }

    /**
     * ready works as a one-shot flag on the application. It is cleared before starting
     * FeedbackActivity, so repeated triggers open nothing until the flag is set true again.
     */
    fun openFeedback() {
        val application = this.application as ValmeraApplication
        if (application.ready) {
            application.ready = false
            this.startActivity(Intent(appContext, FeedbackActivity::class.java))
        }
    }

    fun openUpgradePro() {
        UpgradeProTutorFragment().show(supportFragmentManager,UpgradeProTutorFragment.TAG)
    }

    /**
     * Called when categoryLiveData emits true.
     */
    fun showDeeplinkNotUsed() {
        val application = this.application as ValmeraApplication
        // The same one-shot flag pattern as openFeedback, using initialized to open
        // CategoryActivity.
        if (application.initialized) {
            application.initialized = false
            this.startActivity(Intent(appContext, CategoryActivity::class.java))
        }
    }

    /**
     * Sets the event data from the feature name, shows the share dialog with this activity as its
     * listener, then logs the achievement. Null data does nothing.
     */
    fun showAppSharing(templateData: AppSharingData?) {
        if (templateData != null){
            templateData.cleverTapEventData = CleverTapEventData(templateData.featureName, null)
            ShareDialog.create(this, templateData, this).show()
            val featureName = templateData.featureName
            val achievedNumber = templateData.templateData?.achievedNumber
            achievementLog(featureName, achievedNumber)
        }
    }

    /**
     * The binding must exist before setupViewModel and the setup calls. Observers are registered
     * last, after fetchBottomTabs; LiveData still delivers the latest value to them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupViewModel()
        setupToolbar()
        setupHomeScreen()
        // A non-empty PARAM_SURVEY_HASH at launch opens the survey right away.
        if (intent.hasExtra("PARAM_SURVEY_HASH") && !TextUtils.isEmpty(intent.getStringExtra("PARAM_SURVEY_HASH"))) {
            openSurvey(intent.getStringExtra("PARAM_SURVEY_HASH"))
        }
        tutorHomeViewModel.fetchBottomTabs()
        openFreeResourcesIfNeeded()
        setupObservers()
    }

    /**
     * Pauses the inline player when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        (appContext.applicationContext as ValmeraApplication).getPrimaryStore().send(InlinePlayerEvent(AppConstants.InlinePlayerAction.PLAYER_ACTION_PAUSE, null))
    }

    /**
     * onPause sends pause and onResume sends resume, so playback follows the activity's foreground
     * state.
     */
    override fun onPause() {
        super.onPause()
        (appContext.applicationContext as ValmeraApplication).getPrimaryStore().send(InlinePlayerEvent(AppConstants.InlinePlayerAction.PLAYER_ACTION_PAUSE, null))
    }

    override fun onResume() {
        super.onResume()
        (appContext.applicationContext as ValmeraApplication).getPrimaryStore().send(InlinePlayerEvent(AppConstants.InlinePlayerAction.PLAYER_ACTION_RESUME, null))
    }

    /**
     * onStop sends a separate stop action after the pause that onPause already sent.
     */
    override fun onStop() {
        super.onStop()
        (appContext.applicationContext as ValmeraApplication).getPrimaryStore().send(InlinePlayerEvent(AppConstants.InlinePlayerAction.PLAYER_ACTION_STOP, null))
    }

}
