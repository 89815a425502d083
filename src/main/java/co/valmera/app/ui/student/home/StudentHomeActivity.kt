/*
 * Runs the student home screen: a ViewPager of tab fragments paired with a bottom navigation bar,
 * both built from a tab list that the view model fetches. onCreate requests the tabs and
 * subscribes to the view model's LiveData. When tabs arrive, setUpTabs fills the pager adapter and
 * a menu of at most five items, then setUpNavigation wires the page and item listeners and jumps
 * to any target tab. Launch and notification extras set tabName and batchCodeToPass, which steer
 * tab selection and seed the batches fragment. tabData keeps the order in which fragments go into
 * the pager adapter and items go into the menu, and most tab lookups go through it.
 */
package co.valmera.app.ui.student.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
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
import co.valmera.app.data.model.videostore.overview.CourseMaxCouponModel
import co.valmera.app.ui.base.BaseHomeActivity
import co.valmera.app.ui.base.Status
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.app.ui.common.appSharability.data.CleverTapEventData
import co.valmera.app.ui.common.chatV2.FeedbackActivity
import co.valmera.app.ui.common.chatV2.options.CategoryActivity
import co.valmera.app.ui.common.freeresources.FreeResourcesActivity
import co.valmera.app.ui.student.attendance.StudentAttendanceFragment
import co.valmera.app.ui.student.dashboard.StudentDashboardFragment
import co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment
import co.valmera.app.ui.tutor.home.timetable.list.TimeTableFragment
import co.valmera.app.utils.AppConstants
import co.valmera.vs.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.gson.Gson
import com.surveymonkey.surveymonkeyandroidsdk.utils.SMNetworkUtils
import org.json.JSONObject
import rebus.permissionutils.PermissionEnum
import co.valmera.app.data.analytics.DrawerOpenTracker
import co.valmera.app.data.analytics.events.ActionAnalytics
import internal.app.core.util.tracking.analytics.AnalyticsEventLogger
import shared.app.core.data.remote.config.SurveyConfigProvider
import co.valmera.app.databinding.ActivityHomeBinding
import co.valmera.app.databinding.StudentHomeBinding
import co.valmera.app.ui.base.BaseFragment
import shared.app.core.ui.common.PlaceholderFragment as EmptyFragment
import shared.app.core.ui.common.course.CourseFragment
import shared.app.core.ui.common.profile.batches.BatchesFragment
import shared.app.core.ui.common.profile.info.InfoFragment
import lib.app.core.ui.common.home.TutorHomeFragment as GrowFragment
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.adapters.BatchDetailPagerAdapter
import co.valmera.app.ui.common.utils.dialogs.EditAnnouncementDialog
import shared.app.core.ui.common.oldstore.OldStoreFragment
import lib.app.core.ui.common.sharing.AppSharingListener as SharingListener
import lib.app.core.ui.common.sharing.dialog.ShareDialog as AppSharingDialog
import shared.app.core.ui.common.store.StoreFragment
import shared.app.core.ui.home.screens.HomeScreensViewModel
import shared.app.core.ui.tutor.batches.list.BatchesTabFragment
import co.valmera.app.utils.CrashLogger
import co.valmera.app.utils.DeeplinkNavigator
import co.valmera.app.utils.Logger as ErrorLogger
import shared.app.core.utils.events.InlinePlayerEvent as InlinePlayerActionEvent
import java.util.ArrayList
import java.util.HashMap

class StudentHomeActivity : BaseHomeActivity(), BatchesTabFragment.Listener, TimeTableFragment.TimeTableListener,
        ChatsListFragment.Listener, InfoFragment.Listener, BatchesFragment.Listener, CourseFragment.Listener, SharingListener {


    /**
     * Set in onCreate before any view work. BitmapIconTarget reaches into it from outside, and
     * BatchCodeDialogCallback reaches studentHomeViewModel the same way.
     */
    lateinit var binding: StudentHomeBinding
    lateinit var studentHomeViewModel: HomeScreensViewModel
    /**
     * Screen name of the tab to open, matched ignoring case against BottomTabs.screen in
     * selectTargetTab. It is also passed to BatchesTabFragment.newInstance, so a notification can
     * set it to a sub-screen name such as "ResourcesFragment".
     */
    var tabName: String? = null
    /**
     * Batch code taken from a notification payload and handed to BatchesTabFragment when setUpTabs
     * builds that tab. It stays null when no notification carried one.
     */
    private var batchCodeToPass: String? = null
    /**
     * Passed to ChatsListFragment.newInstance when setUpTabs builds the chats tab.
     */
    private var dbMessage: DbMessage? = null
    /**
     * Tabs last passed to setUpTabs, at most five. It is null until the first successful tab
     * response, so getBottomTabs and the tab lookups see nothing before then.
     */
    private var tabData: ArrayList<BottomTabs>? = null
    /**
     * Pager position currently on screen, updated in onPageSelected. onGlobalSocketEvent shows no
     * chat badge for this position.
     */
    private var currentDisplayedTabPos: Int = 0

    /**
     * Applies per-tab behaviour when the pager lands on a page. setUpNavigation registers it and
     * also calls onPageSelected directly for a starting page past 0.
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        @SuppressLint("RestrictedApi")
        override fun onPageSelected(position: Int) {

            // Runs before currentDisplayedTabPos is overwritten, so it still points at the tab
            // being left and restores that tab's unselected imageUrl icon. The item-selected
            // listener loads the selected icon for the new tab.
            tabData?.apply {
                loadTabIconImage(this[currentDisplayedTabPos].imageUrl, AppConstants.SCREEN_ENUMS.getInstance(this[currentDisplayedTabPos].screen).value)
            }

            this@StudentHomeActivity.currentDisplayedTabPos = position
            // Any open search in the chats or timetable pages is closed on every page change.
            hideSearchViews()
            clearSearch()
            val fragment = pagerAdapter.getItem(position) as BaseFragment

            // Every page other than a GrowFragment sends a pause event through primaryStore, so
            // inline players stop when the user leaves the home or grow screens.
            if (fragment !is GrowFragment) {
                (appContext.applicationContext as ValmeraApplication).primaryStore.send(
                        InlinePlayerActionEvent(AppConstants.InlinePlayerAction.PLAYER_ACTION_PAUSE, null)
                )
            }

            // Clears the badge on the newly shown tab, such as the chat badge set by
            // onGlobalSocketEvent.
            setBadgeVisibility(currentDisplayedTabPos, false)
            // The floating button shows only on the batches page, where onCallbackClick opens the
            // batch code dialog. EmptyFragment pages match no branch and leave the button as it
            // was.
            when {
                fragment is BatchesTabFragment -> {
                    binding.fab.show()
                }
                fragment is ChatsListFragment -> {
                    fragment.onTabSelected()
                    binding.fab.hide()
                    sendChatListOpenEvent()
                }
                fragment is StudentDashboardFragment -> {
                    fragment.onTabSelected()
                    binding.fab.hide()
                }
                fragment is GrowFragment -> {
                    binding.fab.hide()
                }
                fragment is StoreFragment -> {
                    binding.fab.hide()
                    logScreenEvent("visited_store")
                }
                fragment is CourseFragment -> {
                    binding.fab.hide()
                }
                fragment is OldStoreFragment -> {
                    binding.fab.hide()
                }
            }

            // A page loads its data the first time it is selected. The isAdded check skips
            // fragments not yet attached to the activity.
            if (!fragment.isDataLoaded() && fragment.isAdded) {
                fragment.loadData()
            }
        }
    }

    /**
     * initializing the listeners of viewModel to observe the live data
     */
    private fun observeLiveData() {

        studentHomeViewModel.tabsLiveData().observe(this, Observer {
            when (it.status) {
                Status.LOADING -> showProgress()
                Status.SUCCESS -> {
                    hideProgress()
                    // Each level of the response is checked for null. setUpTabs runs only when a
                    // tab list is present; otherwise success just hides the progress.
                    if (it.data != null && (it.data as BottomTabsResponse).data != null && (it.data as BottomTabsResponse).data!!.tabs != null) {
                        val usableTabs = (it.data as BottomTabsResponse).data!!.tabs!!

                        //hide tabs more than 5
                        val updatedTabs = if (ViewUtils.isGreaterThan(usableTabs.size, 5)) {
                            // Caps the tabs at five. For example, a response with 7 tabs keeps
                            // tabs 0 to 4, and subList's view is copied into a new ArrayList.
                            ArrayList((it.data as BottomTabsResponse).data!!.tabs!!.subList(0, 5))
                        } else {
                            (it.data as BottomTabsResponse).data!!.tabs
                        }

                        updatedTabs?.apply {
                            setUpTabs(this, (it.data as BottomTabsResponse).data?.subscription)
                        }
                    }
                }
                Status.ERROR -> hideProgress()
                else -> {
                }
            }
        })

        // Only a true value opens the category screen; false and null are ignored.
        studentHomeViewModel.categoryLiveData().observe(this, Observer {
            if (it == true) {
                openCategoryScreen()
            }
        })

        //check for toolbar options visibility
        studentHomeViewModel.toolbarItemsLiveData().observe(this, Observer {
            if (it.isValid()) updateToolbarItems(it.content() as ArrayList<ToolbarItem>)
        })

        studentHomeViewModel.appSharingLiveData().observe(this, Observer {
            if (it.isValid()) showAppSharingDialog(it.content() as AppSharingData)
        })

        studentHomeViewModel.batchStatusLiveData().observe(this, Observer {
            when (it.status) {
                Status.LOADING -> showProgress()
                Status.SUCCESS -> {
                    hideProgress()
                    // A null screen id returns early after hiding the progress. Otherwise the id
                    // is parsed and passed to handleBatchStatus, where 0 opens batch details and
                    // any other number selects the home tab.
                    val screenId = it.data as String? ?: return@Observer
                    handleBatchStatus(screenId.toInt())
                }
                Status.ERROR -> {
                    if (it.data != null) {
                        // An error carrying data shows the batch code dialog when the launch
                        // targeted the VIDEOS tab (compared ignoring case), with the error data
                        // passed as the dialog's last argument. Otherwise it falls back to the
                        // home tab. An error without data only hides the progress.
                        if ("VIDEOS".equals(intent.getStringExtra("PARAM_BATCH_TAB_NAME"), true)) {
                            showBatchCodeDialog(it.data as String)
                        } else {
                            tabName = "SCREEN_HOME"
                            selectTargetTab()
                        }
                    }
                    hideProgress()
                }
                else -> {
                }
            }
        })

        // Receives the hash that setUpNavigation asks the view model for when the intent carried
        // no survey hash.
        studentHomeViewModel.surveyHashLiveData().observe(this, Observer {
            checkSurvey(it)
        })

        // deeplinkExtras is read when each deeplink arrives, not when the observer is registered.
        studentHomeViewModel.deeplinkLiveData().observe(this, Observer { dModel ->
            DeeplinkNavigator.navigate(this, dModel, studentHomeViewModel.deeplinkExtras())
        })

        // Only SUCCESS opens feedback; loading and error states are ignored.
        studentHomeViewModel.feedbackLiveData().observe(this, Observer {
            when (it.status) {
                Status.SUCCESS -> openFeedbackScreen()
                else -> {
                }
            }
        })
    }

    /**
     * One-shot: ready is cleared before the activity starts, so repeated SUCCESS emissions open no
     * second feedback screen while ready stays false.
     */
    fun openFeedbackScreen() {
        val app = application as ValmeraApplication
        if (app.ready) {
            app.ready = false
            startActivity(Intent(appContext, FeedbackActivity::class.java))
        }
    }

    /**
     * Same one-shot rule as openFeedbackScreen, guarded by the application's initialized flag.
     */
    fun openCategoryScreen() {
        val app = application as ValmeraApplication
        if (app.initialized) {
            app.initialized = false
            startActivity(Intent(appContext, CategoryActivity::class.java))
        }
    }

    /**
     * A failure while showing the batch code dialog is reported to CrashLogger instead of ending
     * onCreate.
     */
    fun handleLaunchExtras() {
        if (intent.hasExtra("OPEN_BATCH_REQUEST")) {
            try {
                showBatchCodeDialog(intent.getStringExtra("OPEN_BATCH_REQUEST"))
            } catch (e: Exception) {
                CrashLogger.report(e)
            }
        }
        val activityName = intent.getStringExtra("PARAM_ACTIVITY_NAME")
        // The material screen is matched ignoring case and opens FreeResourcesActivity with the
        // intent's tab name and video id.
        if (activityName != null && activityName.equals("SCREEN_MATERIAL", true)) {
            FreeResourcesActivity.launch(this, intent.getStringExtra("PARAM_TAB_NAME"), intent.getStringExtra("PARAM_VIDEO_ID"))
        }
    }

    /**
     * Logs "App Launched" from the cached max-coupon record only when that record belongs to the
     * signed-in user. An empty cache returns at once, and a cached userID that differs from
     * currentValmeraUser().id logs nothing. Parse or lookup failures go to CrashLogger.
     */
    fun logAppLaunchedEvent() {
        try {
            if (getHomeViewModel().dataManager().maxCouponCache().isNullOrEmpty()) return

            val maxCouponStudentCache = Gson().fromJson(getHomeViewModel().dataManager().maxCouponCache(), CourseMaxCouponModel::class.java)

            if (maxCouponStudentCache.userID == getHomeViewModel().currentValmeraUser().id) {
                val map = HashMap<String, Any?>()
                map["ACTION"] = "App Launched"
                map["ORG NAME"] = maxCouponStudentCache.orgName ?: ""
                // Ids, flags and the discount become strings, while coursePrice and finalAmount
                // keep their own types. Null text fields become "".
                map["courseId"] = "${maxCouponStudentCache.courseID}"
                map["courseName"] = maxCouponStudentCache.courseName ?: ""
                map["hasCoupon"] = "${maxCouponStudentCache.hasCoupon}"
                map["coursePrice"] = maxCouponStudentCache.coursePrice
                map["finalAmount"] = maxCouponStudentCache.finalAmount
                map["maxDiscount"] = maxCouponStudentCache.maxDiscount.toString()
                map["couponCode"] = maxCouponStudentCache.couponCode ?: ""

                ActionAnalytics.logEvent("App Launched", map, this)
            }
        } catch (e: Exception) {
            CrashLogger.report(e)
        }
    }

    /**
     * Works out the target tab and batch code from the intent. setUpTabs and setUpNavigation
     * consume them once the tab list arrives.
     */
    override fun setupBottomNav() {
        try {
            if (intent != null) {
                tabName = intent.getStringExtra("PARAM_TAB_NAME")

                // A non-blank PARAM_TAB_NAME wins: the notification extras are then ignored and
                // tabName keeps that value.
                if (ViewUtils.isNotBlank(tabName)) return

                val notificationType: String? = intent.getStringExtra("type")
                val notificationParam: String? = intent.getStringExtra("param_json_object")

                // Each notification type maps to a target tab name plus a batch code; optString
                // yields "" when batchCode is missing. BATCH_TIMING sets tabName to null, so
                // setUpNavigation selects no tab. OFFLINE_PAY opens payments and sets neither
                // field. Unknown types leave both fields unchanged.
                if (notificationType != null && notificationParam != null) {
                    if (notificationType == AppConstants.STUDENT_NOTIFICATIONS.BATCH_ANNOUNCEMENT.value) {
                        val rJson = JSONObject(notificationParam)
                        batchCodeToPass = rJson.optString("batchCode")
                        tabName = "AnnouncementHistoryFragment"
                    } else if (notificationType == AppConstants.STUDENT_NOTIFICATIONS.OFFLINE_PAY.value) {
                        openPayments()
                    } else {
                        if (notificationType == AppConstants.STUDENT_NOTIFICATIONS.BATCH_ATTENDANCE.value || notificationType == AppConstants.STUDENT_NOTIFICATIONS.CLASS_FEEDBACK.value) {
                            val rJson = JSONObject(notificationParam)
                            batchCodeToPass = rJson.optString("batchCode")
                            tabName = StudentAttendanceFragment.TAG
                        } else if (notificationType == AppConstants.STUDENT_NOTIFICATIONS.TEST_MARKS.value) {
                            val rJson = JSONObject(notificationParam)
                            batchCodeToPass = rJson.optString("batchCode")
                            tabName = "BatchDetailsTestsFragment"
                        } else if (notificationType == AppConstants.STUDENT_NOTIFICATIONS.BATCH_TEST.value) {
                            val rJson = JSONObject(notificationParam)
                            batchCodeToPass = rJson.optString("batchCode")
                            tabName = "BatchDetailsTestsFragment"
                        } else if (notificationType == AppConstants.STUDENT_NOTIFICATIONS.BATCH_TIMING.value) {
                            val rJson = JSONObject(notificationParam)
                            batchCodeToPass = rJson.optString("batchCode")
                            tabName = null
                        } else if (notificationType == AppConstants.STUDENT_NOTIFICATIONS.RESOURCE_ADDED.value) {
                            val rJson = JSONObject(notificationParam)
                            batchCodeToPass = rJson.optString("batchCode")
                            tabName = "ResourcesFragment"
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // A malformed param_json_object fails in the JSONObject constructor before either
            // field is assigned in that branch.
            ErrorLogger.log("Handle notification ERROR : ")
            e.printStackTrace()
        }
    }


    /**
     * Screen id 0 opens the batch's details screen; any other value lands on the home tab.
     */
    fun handleBatchStatus(screenId: Int){
        if(screenId==0){
            openBatchDetails()
        }else{
            tabName = "SCREEN_HOME"
            selectTargetTab()
        }
    }

    /**
     * The local tabName shadows the field, so the "OVERVIEW" default here never changes the
     * activity's target tab. Nothing opens when PARAM_BATCH_CODE is blank or missing.
     */
    fun openBatchDetails() {
        val batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
        var tabName = intent.getStringExtra("PARAM_BATCH_TAB_NAME")
        val videoId = intent.getStringExtra("PARAM_VIDEO_ID")
        if (tabName == null || tabName.isEmpty())
            tabName = "OVERVIEW"

        if (ViewUtils.isNotBlank(batchCode)) {
            val deeplinkModel = DeeplinkModel()
            deeplinkModel.setScreen("SCREEN_BATCH_DETAILS")
            deeplinkModel.setParamOne(batchCode)
            deeplinkModel.setParamTwo(tabName)
            deeplinkModel.setParamThree(videoId)
            DeeplinkNavigator.navigate(this,deeplinkModel,null)
        }
    }

    fun selectTargetTab() {
        // Takes tabData as it is now, so the posted block works on that list even if tabData is
        // replaced before it runs.
        val bottomTabs = tabData
        // Posting defers the lookup to the pager's message queue, after the current setup pass
        // finishes.
        binding.viewPagerHome.post {
            if (bottomTabs != null && bottomTabs.isNotEmpty()) {
                var position = -1
                for (i in bottomTabs.indices) {
                    val tab = bottomTabs[i]
                    if (tab.screen != null && tab.screen.equals(tabName, true)) {
                        position = i
                        break
                    }
                }
                // fall back to the old store tab when no store tab exists
                if (position == -1 && tabName.equals("SCREEN_STORE", true)) {
                    // There is no break, so the last SCREEN_STORE_OLD tab wins. For example,
                    // tabName "screen_store" with tabs [SCREEN_HOME, SCREEN_STORE_OLD] gives
                    // position 1.
                    for (i in bottomTabs.indices) {
                        val tab = bottomTabs[i]
                        if (tab.screen != null && tab.screen.equals("SCREEN_STORE_OLD", true)) {
                            position = i
                        }
                    }
                }
                // The position must be below the menu size because only the first five tabs get
                // menu items. Setting selectedItemId fires the item-selected listener, which moves
                // the pager.
                if (position != -1 && position < binding.bottomView.menu.size()) {
                    binding.bottomView.selectedItemId = AppConstants.SCREEN_ENUMS.getInstance(bottomTabs[position].screen).value
                }
            } else {
                // Empty tabs are reported without throwing, and no tab is selected.
                CrashLogger.report(Exception("Error: Can't navigate to specific tab as tabs are empty"))
            }
        }
    }

    /**
     * Must run before setUpNavigation, which it calls at the end: the pager adapter, menu and
     * tabData are all in place by then.
     */
    fun setUpTabs(list: ArrayList<BottomTabs>, model: FixedModel?) {
        tabData = list
        val menu = binding.bottomView.menu
        for (tab in list) {
            // Looks up a fragment that the FragmentManager already holds for this pager slot, as
            // after the activity is recreated. A new one is built only when none is found.
            var fragment: Fragment? = BatchDetailPagerAdapter.findFragment(supportFragmentManager, binding.viewPagerHome.id,
                    pagerAdapter.positionOf(tab.screen))
            if (fragment == null) {
                // Unknown screen names get an EmptyFragment, so every tab still adds a page.
                // SCREEN_GROW and SCREEN_HOME both build a GrowFragment, each with its own screen
                // name.
                fragment = when (tab.screen) {
                    "SCREEN_BATCHES" -> BatchesTabFragment.newInstance(batchCodeToPass, tabName)
                    "SCREEN_PROFILE" -> CourseFragment.newInstance(studentHomeViewModel.currentValmeraUser().id, "")
                    "SCREEN_TIMETABLE" -> TimeTableFragment.newInstance()
                    "SCREEN_REPORTS" -> StudentDashboardFragment.newInstance()
                    "SCREEN_STORE_OLD" -> OldStoreFragment.newInstance("")
                    "SCREEN_CHATS" -> ChatsListFragment.newInstance(dbMessage)
                    "SCREEN_STORE" -> StoreFragment.newInstance(tab.query, false)
                    "SCREEN_GROW" -> GrowFragment.newInstance(tab.query, model, false, tab.screen)
                    "SCREEN_HOME" -> GrowFragment.newInstance(tab.query, model, false, tab.screen)
                    else -> EmptyFragment()
                }
            }
            pagerAdapter.addFragment(fragment, tab.screen)
            // Menu items stop at five. The first item added gets selectedImageUrl and later items
            // get imageUrl; for example, tabs [HOME, BATCHES] give HOME its selected icon and
            // BATCHES its normal one.
            if (menu.size() < 5) {
                menu.add(0, AppConstants.SCREEN_ENUMS.getInstance(tab.screen).value, 0, tab.name).setShowAsAction(2)
                loadTabIconImage(if (menu.size() == 1) tab.selectedImageUrl else tab.imageUrl,
                        AppConstants.SCREEN_ENUMS.getInstance(tab.screen).value)
                // A highlighted tab gets a badge through highlightTab, which reads tabData set
                // above.
                if (ViewUtils.isEnabled(tab.isHighlighted())) {
                    highlightTab(tab)
                }
            }
        }
        // Each menu.add rebuilds the item views, reusing them in another order, so the "new"
        // badges go on once every item is in, at the tab's menu index.
        val group = binding.bottomView.getChildAt(0) as? BottomNavigationMenuView
        // take(menu.size()) limits badges to tabs that have a menu item, so list index i is the
        // i-th item view. If the first child is not a BottomNavigationMenuView, no badge is added.
        list.take(menu.size()).forEachIndexed { index, tab ->
            if (tab.isNew() == AppConstants.STATUS.YES.value) {
                val badgeView = LayoutInflater.from(this).inflate(R.layout.view_new_badge, group, false)
                val itemView = group?.getChildAt(index) as? BottomNavigationItemView
                itemView?.addView(badgeView)
            }
        }
        binding.viewPagerHome.adapter = pagerAdapter
        // A limit equal to the page count keeps every page alive instead of dropping those far
        // from the current one.
        binding.viewPagerHome.offscreenPageLimit = pagerAdapter.count
        binding.tabLayout.setupWithViewPager(binding.viewPagerHome)
        setUpNavigation()
        val tabs = tabData
        // No page change fires for the starting page, so the batches button is shown here when the
        // pager starts on the batches tab.
        if (tabs != null && tabs[binding.viewPagerHome.currentItem].screen == "SCREEN_BATCHES") {
            binding.fab.show()
        }
        try {
            // Loads the starting page, for the same reason; a failure is reported and does not
            // stop setup.
            val fragment = pagerAdapter.getItem(binding.viewPagerHome.currentItem)
            (fragment as? BaseFragment)?.loadData()
        } catch (e: Exception) {
            CrashLogger.report(e)
        }
    }

    fun setUpNavigation() {
        binding.viewPagerHome.addOnPageChangeListener(pageChangeListener)
        // A target tab from the extras or a notification triggers selection. A non-blank
        // PARAM_BATCH_CODE is then checked by checkBatchCode, whose answer returns through
        // batchStatusLiveData.
        if (tabName != null) {
            selectTargetTab()
            if (intent.hasExtra("PARAM_BATCH_CODE")) {
                val batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
                if (ViewUtils.isNotBlank(batchCode)) {
                    getHomeViewModel().checkBatchCode(batchCode)
                }
            }
        }
        // A survey hash in the intent is checked directly, and a blank one is ignored. Without the
        // extra, the view model fetches a hash, and surveyHashLiveData passes it to checkSurvey.
        if (intent.hasExtra("PARAM_SURVEY_HASH")) {
            if (ViewUtils.isNotBlank(intent.getStringExtra("PARAM_SURVEY_HASH"))) {
                checkSurvey(intent.getStringExtra("PARAM_SURVEY_HASH"))
            }
        } else {
            getHomeViewModel().fetchSurveyHash(SurveyConfigProvider.surveyKey())
        }
        binding.bottomView.setOnNavigationItemSelectedListener { menuItem ->
            val map = HashMap<String, Any>()
            // Menu item ids are SCREEN_ENUMS values assigned in setUpTabs. The id is mapped back
            // to its enum, and the enum's name gives the pager position.
            val instance = AppConstants.SCREEN_ENUMS.getInstance(menuItem.itemId)
            binding.viewPagerHome.setCurrentItem(pagerAdapter.positionOf(instance.getName()), true)
            // Swaps in the selected icon for the chosen tab; onPageSelected restores the
            // unselected icon of the tab being left.
            tabData?.let { list ->
                val tab = list.firstOrNull { it.screen != null && it.screen == instance.getName() }
                if (tab != null && tab.selectedImageUrl != null) {
                    loadTabIconImage(tab.selectedImageUrl, menuItem.itemId)
                }
            }
            when (instance) {
                AppConstants.SCREEN_ENUMS.BATCHES -> AppConstants.trackEvent(this, "Batches tab click")
                AppConstants.SCREEN_ENUMS.HOME -> AppConstants.trackEvent(this, "Home Tab click")
                AppConstants.SCREEN_ENUMS.STORE -> {
                    ActionAnalytics.logEvent("Store Screen_Store Icon Click", HashMap(), this)
                    AppConstants.trackEvent(this, "Store click tutor")
                }
                AppConstants.SCREEN_ENUMS.CHATS -> AppConstants.trackEvent(this, "Chats tab click")
                AppConstants.SCREEN_ENUMS.REPORTS -> AppConstants.trackEvent(this, "Reports tab click")
                else -> {
                }
            }
            DrawerOpenTracker.trackTabClick(this, map)
            // Returning true lets the bar mark the item as selected.
            true
        }
        // Replays onPageSelected for a starting page past 0 so its button and lazy-loading rules
        // apply; page 0 was handled at the end of setUpTabs' loading step.
        if (binding.viewPagerHome.currentItem > 0) {
            pageChangeListener.onPageSelected(binding.viewPagerHome.currentItem)
        }
        // Syncs the bar to the pager's current page. A null tabData passes a null screen to
        // getInstance.
        val currentTab = tabData?.get(binding.viewPagerHome.currentItem)
        binding.bottomView.selectedItemId = AppConstants.SCREEN_ENUMS.getInstance(currentTab?.screen).value
    }

    /**
     * The badge is found by menu index. getOrCreateBadge creates it on first use, and the colour
     * is set again on each call.
     */
    fun setBadgeVisibility(position: Int, visible: Boolean) {
        val itemId = binding.bottomView.menu.getItem(position).itemId
        binding.bottomView.getOrCreateBadge(itemId).setVisible(visible)
        binding.bottomView.getOrCreateBadge(itemId).setBackgroundColor(-16711936)
    }

    /**
     * position is the tab's index in tabData, which matches its menu index for the first five tabs
     * because setUpTabs adds items in list order.
     */
    fun highlightTab(tab: BottomTabs) {
        val position = tabData?.indexOf(tab)
        val menu = binding.bottomView.menu
        if (position == null) return
        val badge = binding.bottomView.getOrCreateBadge(menu.getItem(position).itemId)
        badge.setVisible(true)
        badge.setBackgroundColor(-16711936)
    }

    /**
     * Icons load asynchronously into the item with this id, and a null url keeps the current icon.
     * The bitmap is requested at an override size of 48. The item is looked up again on arrival,
     * so a removed item is skipped.
     */
    fun loadTabIconImage(url: String?, itemId: Int) {
        if (url == null) return
        Glide.with(baseContext).applyDefaultRequestOptions(RequestOptions().override(48)).asBitmap().load(url).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                val item = binding.bottomView.menu.findItem(itemId)
                if (item != null) {
                    item.icon = BitmapDrawable(resources, resource)
                }
            }

            // There is only one retry, because BitmapIconTarget does not override onLoadFailed.
            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                // retry the icon over plain http
                Glide.with(baseContext).asBitmap()
                        .load(url.replace("https://", "http://"))
                        .into(BitmapIconTarget(this@StudentHomeActivity, itemId))
            }
        })
    }

    override fun hideSearchViews() {
        val count = pagerAdapter.count
        for (i in 0 until count) {
            val item = pagerAdapter.getItem(i)
            if (item is ChatsListFragment) {
                item.hideSearch()
            } else if (item is TimeTableFragment) {
                item.hideSearch()
            }
        }
    }

    /**
     * The callback gets both the dialog and this activity, so OK submits the code through
     * studentHomeViewModel and then closes the dialog.
     */
    fun showBatchCodeDialog(attendanceTabStatus: String?) {
        val dFragment = EditAnnouncementDialog.newInstance(getString(R.string.enter_batch_code), getString(R.string.cancel), getString(R.string.ok), getString(R.string.fragment_overview_id_tv_batch_code_text), false, attendanceTabStatus)
        dFragment.setCallback(BatchCodeDialogCallback(dFragment, this))
        dFragment.show(supportFragmentManager, EditAnnouncementDialog.TAG)
    }

    /**
     * The trim treats every character up to the space as whitespace, so a hash of only spaces or
     * control characters is ignored. The view model decides whether this hash is shown at all.
     */
    fun checkSurvey(surveyHash: String?) {
        if (surveyHash != null) {
            if (surveyHash.trim { it <= ' ' }.isNotEmpty() && Build.VERSION.SDK_INT >= 21
                    && studentHomeViewModel.shouldShowSurvey(surveyHash)) {
                openSurvey(surveyHash)
            }
        }
    }

    /**
     * SurveyStatusTask fetches the built URL and opens the survey only when its collector is open.
     */
    fun openSurvey(surveyHash: String) {
        val surveyUrl = SMNetworkUtils.buildURL(surveyHash, buildSurveyParams())
        SurveyStatusTask(surveyUrl, this, surveyHash).execute(surveyUrl)
    }

    /**
     * Each field is added inside its own try, so one failure leaves the others in the params.
     */
    fun buildSurveyParams(): JSONObject {
        val currentValmeraUser: UserBaseModel? = try {
            studentHomeViewModel.currentValmeraUser()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        val params = JSONObject()
        if (currentValmeraUser != null) {
            try {
                params.put("userId", currentValmeraUser.id.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (currentValmeraUser != null) {
            try {
                params.put("email", currentValmeraUser.email.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        try {
            val details = studentHomeViewModel.organizationDetails()
            // When organizationDetails() is null, orgCode is put as null, which JSONObject treats
            // as removing the key.
            params.put("orgCode", details?.orgCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val details = studentHomeViewModel.organizationDetails()
            // A null details object turns into the text "null" here, unlike orgCode above.
            params.put("orgId", details?.orgId.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // The flag is stored as the number 1 or the string "0".
            params.put("isTutorPremium", if (studentHomeViewModel.isTutorPremium()) 1 else "0")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Defaults to TUTOR when there is no user or the role matches none of the three.
        var userType = "TUTOR"
        try {
            if (currentValmeraUser != null) {
                userType = when (currentValmeraUser.type) {
                    AppConstants.ROLE_TYPE.STUDENT.value -> "STUDENT"
                    AppConstants.ROLE_TYPE.PARENT.value -> "PARENT"
                    AppConstants.ROLE_TYPE.TUTOR.value -> "TUTOR"
                    else -> "TUTOR"
                }
            }
            params.put("userType", userType)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (currentValmeraUser != null) {
            try {
                // Drops the first three characters of the mobile, so a 13-character value gives
                // 10. A shorter value throws, and phoneNo is left out.
                params.put("phoneNo", currentValmeraUser.mobile.substring(3))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return params
    }

    /**
     * studentHomeViewModel must be assigned before fetchTabs, handleLaunchExtras and
     * observeLiveData use it. Observers registered after fetchTabs still get the latest value,
     * because LiveData delivers its current value to a newly active observer.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = StudentHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setUpViewModel()
        setupHomeScreen()
        studentHomeViewModel.fetchTabs()
        handleLaunchExtras()
        observeLiveData()
        logAppLaunchedEvent()
    }

    private fun setUpViewModel() {
        studentHomeViewModel = ViewModelProvider(this, vmFactory)[HomeScreensViewModel::class.java]
        activityComponent.inject(this)
    }

    /**
     * The viewModel property and getHomeViewModel both return the same instance.
     */
    override val viewModel: HomeScreensViewModel
        get() = studentHomeViewModel

    fun getHomeViewModel(): HomeScreensViewModel {
        return studentHomeViewModel
    }

    /**
     * Each call binds a new ActivityHomeBinding over the same root view.
     */
    override fun getBinding(): ActivityHomeBinding = ActivityHomeBinding.bind(binding.root)

    fun getHomeBinding(): StudentHomeBinding {
        return binding
    }


    /**
     * Inline player events follow the lifecycle: resume in onResume, pause in onPause and
     * onDestroy, and stop in onStop.
     */
    override fun onStop() {
        super.onStop()
        (appContext.applicationContext as ValmeraApplication).primaryStore.send(
                InlinePlayerActionEvent(AppConstants.InlinePlayerAction.PLAYER_ACTION_STOP, null)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        (appContext.applicationContext as ValmeraApplication).primaryStore.send(
                InlinePlayerActionEvent(AppConstants.InlinePlayerAction.PLAYER_ACTION_PAUSE, null)
        )
    }

    override fun onPause() {
        super.onPause()
        (appContext.applicationContext as ValmeraApplication).primaryStore.send(
                InlinePlayerActionEvent(AppConstants.InlinePlayerAction.PLAYER_ACTION_PAUSE, null)
        )
    }

    override fun onResume() {
        super.onResume()
        (appContext.applicationContext as ValmeraApplication).primaryStore.send(
                InlinePlayerActionEvent(AppConstants.InlinePlayerAction.PLAYER_ACTION_RESUME, null)
        )
    }

    override fun onPermissionAccepted() {
        studentHomeViewModel.onPermissionsGranted()
    }

    /** The add button shows on the batches tab only: it joins a batch by its code. */
    override fun onCallbackClick() {
        if (pagerAdapter.getItem(binding.viewPagerHome.currentItem) is BatchesTabFragment) {
            showBatchCodeDialog(null)
        }
    }

    override fun onRefreshClicked() {
        studentHomeViewModel.refreshData()
    }

    /**
     * fromScreen is set only for the batches and chats pages. Other pages send an empty map and
     * open no search, and any failure is reported.
     */
    override fun onSearchClicked() {
        try {
            val map = HashMap<String, Any>()
            val fragment = pagerAdapter.getItem(binding.viewPagerHome.currentItem)
            if (fragment is BatchesTabFragment) {
                map["fromScreen"] = "BATCHES"
                fragment.openSearch()
            } else if (fragment is ChatsListFragment) {
                map["fromScreen"] = "CHAT"
                fragment.openSearch()
            }

            DrawerOpenTracker.trackSearchClick(this, map)
        } catch (e: Exception) {
            CrashLogger.report(e)
        }

    }

    /**
     * Only "visited_store" is logged; any other value does nothing.
     */
    fun logScreenEvent(screen: String?) {
        if (screen == "visited_store") {
            AnalyticsEventLogger.logEvent(this, "visited_store", null)
        }
    }


    override fun getOrgDetails(): OrganizationDetails? {
        return studentHomeViewModel.organizationDetails()
    }

    fun showAppSharingDialog(data: AppSharingData?) {
        data?.apply {
            setCleverTapEventData(CleverTapEventData(data.getEventName(), null))
            AppSharingDialog.create(this@StudentHomeActivity, this, this@StudentHomeActivity).show()
        }
    }

    /**
     * Returns true only while the chats page is on screen.
     */
    override fun isChatsTabSelected(): Boolean {
        pagerAdapter.apply {
            if ((this.getItem(binding.viewPagerHome.currentItem) as BaseFragment) is ChatsListFragment) return true
        }
        return false
    }

    override fun checkPermissions(vararg permissions: String): Array<PermissionEnum> {
        return studentHomeViewModel.checkPermissions(*permissions)
    }

    override fun onProfileAction() {
        handleProfileAction()
    }

    override fun updateToggle(data: Boolean) {
        val fragment = pagerAdapter.getItem(binding.viewPagerHome.currentItem) as BaseFragment
        if (fragment is CourseFragment) {
            fragment.updateToggle(data)
        }
    }


    /**
     * Only chat message events count, with both fields compared ignoring case. The chats tab gets
     * a badge unless it is the page on screen, and onPageSelected clears it when that tab opens.
     */
    override fun onGlobalSocketEvent(gse: GlobalSocketEvent?) {
        super.onGlobalSocketEvent(gse)
        gse ?: return
        if (gse.context != null &&
                gse.context.equals("chat", true) &&
                gse.type != null &&
                gse.type.equals("message", true)
        ) {
            tabData?.let { list ->
                val pos = findTabIndex("SCREEN_CHATS", list)
                if (ViewUtils.isValid(pos) && (pos != null && pos != currentDisplayedTabPos)) {
                    pos?.apply {
                        setBadgeVisibility(this, true)
                    }
                }
            }
        }
    }

    override fun updateName(courseId: String?) {
        val fragment = pagerAdapter.getItem(binding.viewPagerHome.currentItem) as BaseFragment
        if (fragment is CourseFragment) {
            fragment.updateName(courseId)
        }
    }

    /**
     * Replaces the whole stored list with this one, as a JSON array under "packages". apply()
     * writes to disk in the background.
     */
    override fun saveBlockedPackages(pkgList: ArrayList<String>) {
        val prefs = getSharedPreferences("blocked_packages", Context.MODE_PRIVATE)
        val jsonStr = Gson().toJson(pkgList)
        prefs.edit().putString("packages", jsonStr).apply()
    }

    fun updateToolbarItems(toolbarItems: ArrayList<ToolbarItem>) {
    }

    /**
     * Null until the first tab response reaches setUpTabs.
     */
    override fun getBottomTabs(): ArrayList<BottomTabs>? {
        return tabData
    }

    companion object
}
