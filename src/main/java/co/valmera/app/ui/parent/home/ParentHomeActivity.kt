/*
 * Hosts a parent's home screen: a ViewPager of tab fragments driven by a bottom navigation bar
 * whose tabs come from HomeScreensViewModel. onCreate asks for the tabs, and the bottomTabsResult
 * observer builds one pager page per tab and a menu item for each of at most five tabs. setupTabs
 * then wires page changes and menu clicks so the pager and the bar stay in step. setupBottomNav
 * reads intent and notification extras into screenName, batchCode and chatMessage, which pick the
 * starting tab and feed the arguments of new fragments. Badge, icon and selection code index
 * bottomTabs, the pager pages and the menu items with the same position.
 */
package co.valmera.app.ui.parent.home

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.chat.DbMessage
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel
import co.valmera.app.data.model.tabs.BottomTabs
import co.valmera.app.data.model.tabs.BottomTabsResponse
import co.valmera.app.ui.base.BaseHomeActivity
import co.valmera.app.ui.base.Status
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
import com.google.android.material.bottomnavigation.BottomNavigationView
import co.valmera.app.data.analytics.DrawerOpenTracker
import co.valmera.app.databinding.ActivityHomeBinding
import co.valmera.app.databinding.ActivityParentHomeBinding
import co.valmera.app.ui.base.BaseFragment
import shared.app.core.ui.common.PlaceholderFragment
import lib.app.core.ui.common.home.TutorHomeFragment as HomeFragment
import shared.app.core.ui.common.oldstore.OldStoreFragment
import shared.app.core.ui.common.profile.ProfileFragment
import shared.app.core.ui.common.profile.batches.BatchesFragment
import shared.app.core.ui.common.profile.info.InfoFragment
import shared.app.core.ui.common.store.StoreFragment
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.adapters.BatchDetailPagerAdapter
import shared.app.core.ui.home.screens.HomeScreensViewModel
import shared.app.core.ui.tutor.batches.list.BatchesTabFragment as BatchTabFragment
import co.valmera.app.utils.CrashLogger
import co.valmera.app.utils.Logger as DebugLog
import co.valmera.app.utils.DeeplinkNavigator
import shared.app.core.utils.events.InlinePlayerEvent
import org.json.JSONObject

class ParentHomeActivity : BaseHomeActivity(), BatchTabFragment.Listener,
    TimeTableFragment.TimeTableListener, ChatsListFragment.Listener, InfoFragment.Listener,
    BatchesFragment.Listener, ProfileFragment.Listener {

    /**
     * Inflated in onCreate; getBinding and homeBinding both read this same view tree.
     */
    lateinit var binding: ActivityParentHomeBinding
    /**
     * Backs the viewModel override, so every viewModel call made from this class goes to this
     * instance.
     */
    lateinit var parentHomeViewModel: HomeScreensViewModel

    /**
     * Screen the activity should jump to once tabs exist. It is set from PARAM_TAB_NAME or a
     * notification type, or forced to SCREEN_HOME by handleInitialTab, and matched
     * case-insensitively against tab screens.
     */
    private var screenName: String? = null
    /**
     * Tabs actually in use after trimming to five; position i matches pager page i and menu item
     * i.
     */
    private var bottomTabs: ArrayList<BottomTabs>? = null
    /**
     * Batch code taken from a notification's JSON payload and passed to BatchTabFragment when that
     * page is created.
     */
    private var batchCode: String? = null
    /**
     * Message from a NEW_MESSAGE notification, handed to ChatsListFragment when that page is
     * created.
     */
    private var chatMessage: DbMessage? = null
    /**
     * Page selected before the current change; onPageSelected reads it to restore that tab's
     * unselected icon before overwriting it.
     */
    private var currentTabIndex = 0

    /**
     * initViewModel must run first because the viewModel override reads the lateinit
     * parentHomeViewModel, and any use before assignment throws
     * UninitializedPropertyAccessException. Observers attach after fetchTabs, so results are
     * delivered through LiveData once this activity is observing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityParentHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initViewModel()
        setupHomeScreen()
        parentHomeViewModel.fetchTabs()
        openFreeResourcesIfNeeded()
        observeViewModels()
    }

    /**
     * Acts only on the page now shown: the batches page shows a warning snackbar and the chats
     * page starts its add action. Any other page does nothing. Exceptions, for example from
     * getItem, are logged rather than thrown.
     */
    override fun onCallbackClick() {
        try {
            val fragment = pagerAdapter.getItem(binding.viewPagerHome.currentItem)
            when (fragment) {
                is BatchTabFragment -> showSnackbar(getString(R.string.label_warning_only_student_can_request_batch))
                is ChatsListFragment -> fragment.onAddClicked()
            }
        } catch (e: Exception) {
            CrashLogger.logException(e)
        }
    }


    /**
     * Only reloads the user name; the tab fragments are not refreshed here.
     */
    override fun onRefresh() {
        setUserName()
    }

    override fun onPermissionAccepted() {
        viewModel.dismissPermissionRequest()
    }

    /**
     * Each lifecycle callback sends one player event through the application's primaryStore:
     * resume on onResume, pause on onPause and onDestroy, and stop on onStop.
     */
    override fun onStop() {
        super.onStop()
        (appContext.applicationContext as ValmeraApplication).primaryStore.send(
            InlinePlayerEvent(AppConstants.InlinePlayerAction.PLAYER_ACTION_STOP, null)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        (appContext.applicationContext as ValmeraApplication).primaryStore.send(
            InlinePlayerEvent(AppConstants.InlinePlayerAction.PLAYER_ACTION_PAUSE, null)
        )
    }

    override fun onPause() {
        super.onPause()
        (appContext.applicationContext as ValmeraApplication).primaryStore.send(
            InlinePlayerEvent(AppConstants.InlinePlayerAction.PLAYER_ACTION_PAUSE, null)
        )
    }

    override fun onResume() {
        super.onResume()
        (appContext.applicationContext as ValmeraApplication).primaryStore.send(
            InlinePlayerEvent(AppConstants.InlinePlayerAction.PLAYER_ACTION_RESUME, null)
        )
    }

    private fun initViewModel() {
        // The ViewModel comes from vmFactory before the component injects this activity; it is not
        // rebuilt on injection.
        parentHomeViewModel = ViewModelProvider(this, vmFactory)[HomeScreensViewModel::class.java]
        activityComponent.inject(this)
    }

    private fun observeViewModels() {
        with(viewModel) {

            // On success the tab list is trimmed to its first five entries before use. For
            // example, seven tabs keep indices 0 to 4, and three tabs pass through unchanged. A
            // null response or a null tab list stops here after the progress has been hidden, so
            // no tabs are built.
            bottomTabsResult.observe(this@ParentHomeActivity) { resource ->
                when (resource.status) {

                    Status.LOADING -> showProgress()

                    Status.SUCCESS -> {
                        hideProgress()

                        val response = resource.data as BottomTabsResponse? ?: return@observe

                        val tabs = response.data?.tabs ?: return@observe

                        val formattedTabs = if (ViewUtils.isSizeAtLeast(tabs.size, 5)) {
                            ArrayList(tabs.subList(0, 5))
                        } else {
                            tabs
                        }

                        // Subscription data from the same response is passed as the FixedModel
                        // that the home and grow fragments receive.
                        setupBottomTabs(
                            formattedTabs,
                            (resource.data as BottomTabsResponse).data?.subscription
                        )
                    }

                    Status.ERROR -> hideProgress()

                    else -> Unit
                }
            }

            // The result is a numeric string: "0" opens batch details from the intent, and any
            // other number sends the user to SCREEN_HOME.
            tabIndexResult.observe(this@ParentHomeActivity) { resource ->
                when (resource.status) {

                    Status.LOADING -> showProgress()

                    Status.SUCCESS -> {
                        hideProgress()
                        val index = resource.data as String? ?: return@observe
                        handleInitialTab(index.toInt())
                    }

                    Status.ERROR -> hideProgress()

                    else -> Unit
                }
            }

            // Only a true value counts; false or null leaves the category screen unopened.
            loadingResult.observe(this@ParentHomeActivity) { isDataLoaded ->
                if (isDataLoaded == true) {
                    showCategoryActivityOnce()
                }
            }

            hashResult.observe(this@ParentHomeActivity) { hash ->
                onHashChanged(hash)
            }

            // Every deeplink emitted is navigated with the current user type.
            deeplinkResult.observe(this@ParentHomeActivity) { deeplink ->
                DeeplinkNavigator.navigate(this@ParentHomeActivity, deeplink, viewModel.getUserType())
            }

            // Only a success status may open feedback, and showFeedbackActivityOnce still limits
            // it to once.
            feedbackResult.observe(this@ParentHomeActivity) { resource ->
                when (resource.status) {
                    Status.SUCCESS -> showFeedbackActivityOnce()
                    else -> Unit
                }
            }
        }
    }

    /**
     * The application-wide initialized flag is cleared before the launch, so later true emissions,
     * or another activity in the same process, do not open CategoryActivity again.
     */
    private fun showCategoryActivityOnce() {
        val app = application as ValmeraApplication
        if (app.initialized) {
            app.initialized = false
            startActivity(Intent(appContext, CategoryActivity::class.java))
        }
    }


    /**
     * The same one-shot pattern as showCategoryActivityOnce, using the application's ready flag
     * for FeedbackActivity.
     */
    private fun showFeedbackActivityOnce() {
        val app = application as ValmeraApplication
        if (app.ready) {
            app.ready = false
            startActivity(Intent(appContext, FeedbackActivity::class.java))
        }
    }

    private fun onHashChanged(hash: String) {

    }

    private fun setupBottomTabs(
        tabs: ArrayList<BottomTabs>?,
        fixedModel: FixedModel?
    ) {
        // bottomTabs is replaced only when a list arrives; a null list leaves the previous tabs
        // and pager untouched.
        if (tabs == null) return

        bottomTabs = tabs

        val menu = binding.bottomView.menu

        // Each tab first reuses a fragment the FragmentManager already holds for that pager
        // position, for example after recreation, and only otherwise creates one by screen name.
        // SCREEN_GROW and SCREEN_HOME both build the same home fragment, which differs only by the
        // screen passed in. Unknown screens get a PlaceholderFragment, so every tab still owns a
        // page.
        tabs.forEach { tab ->

            val fragment = BatchDetailPagerAdapter.findFragment(
                supportFragmentManager,
                binding.viewPagerHome.id,
                pagerAdapter.getPageIndex(tab.screen)
            ) ?: when (tab.screen) {

                "SCREEN_BATCHES" ->
                    BatchTabFragment.newInstance(batchCode, screenName)

                "SCREEN_PROFILE" ->
                    ProfileFragment.newInstance(viewModel.selectedOrg.id, "")

                "SCREEN_TIMETABLE" ->
                    TimeTableFragment.newInstance()

                "SCREEN_REPORTS_TUTOR" ->
                    StudentDashboardFragment.newInstance()

                "SCREEN_STORE_OLD" ->
                    OldStoreFragment.newInstance("")

                "SCREEN_CHATS" ->
                    ChatsListFragment.newInstance(chatMessage)

                "SCREEN_STORE" ->
                    StoreFragment.newInstance(tab.query, false)

                "SCREEN_GROW" ->
                    HomeFragment.newInstance(
                        tab.query,
                        fixedModel,
                        false,
                        tab.screen
                    )

                "SCREEN_HOME" ->
                    HomeFragment.newInstance(
                        tab.query,
                        fixedModel,
                        false,
                        tab.screen
                    )

                else -> PlaceholderFragment()
            }

            // Every tab gets a page, but only the first five get a menu item, because
            // BottomNavigationView accepts at most five items.
            pagerAdapter.addFragment(fragment, tab.screen)


            if (menu.size() < 5) {

                // The item id is the screen's enum value; the selection listener and loadMenuIcon
                // both look items up by this id.
                menu.add(
                    Menu.NONE,
                    AppConstants.SCREEN_ENUMS.getInstance(tab.screen).value,
                    Menu.NONE,
                    tab.name
                ).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

                // menu.size() is 1 only right after the first item is added, so only that first
                // item starts with its selected icon; later items start with their normal one.
                loadMenuIcon(
                    if (menu.size() == 1) tab.selectedImageUrl else tab.imageUrl,
                    AppConstants.SCREEN_ENUMS.getInstance(tab.screen).value
                )

                // Highlight badges are placed while items are added; the layout-based new badges
                // come after the loop.
                if (ViewUtils.isTrue(tab.isHighlighted)) {
                    showHighlightBadge(tab)
                }
            }
        }

        // Each menu.add rebuilds the item views, reusing them in another order, so the "new"
        // badges go on once every item is in, at the tab's menu index.
        val menuView =
            binding.bottomView.getChildAt(0) as BottomNavigationMenuView
        // take(menu.size()) limits the new badges to tabs that received a menu item; index i is
        // assumed to be the i-th item view.
        tabs.take(menu.size()).forEachIndexed { index, tab ->
            val itemView = menuView.getChildAt(index) as BottomNavigationItemView

            if (tab.isNew == AppConstants.STATUS.YES.value) {
                val badge = LayoutInflater.from(this)
                    .inflate(R.layout.view_new_badge, menuView, false)
                itemView.addView(badge)
            }
        }

        binding.viewPagerHome.adapter = pagerAdapter
        // Keeping every page offscreen means no tab fragment is destroyed while the user swipes
        // between them.
        binding.viewPagerHome.offscreenPageLimit = pagerAdapter.count
        binding.tabLayout.setupWithViewPager(binding.viewPagerHome)

        setupTabs()


        // The current page indexes tabs directly, which assumes page i was built from tabs[i].
        // Pages for profile, store, grow and home reset extraLayout right away, matching what
        // onPageSelected does later.
        when (tabs[binding.viewPagerHome.currentItem].screen) {
            "SCREEN_PROFILE",
            "SCREEN_STORE_OLD",
            "SCREEN_STORE",
            "SCREEN_GROW",
            "SCREEN_HOME" ->
                binding.extraLayout.reset()
        }


        try {
            val currentFragment =
                pagerAdapter.getItem(binding.viewPagerHome.currentItem) as? BaseFragment

            // Initial data loads only when the fragment is attached; a page created but not yet
            // added loads later from onPageSelected.
            if (currentFragment?.isAdded == true) {
                currentFragment.loadInitialData()
            }

        } catch (e: Exception) {
            CrashLogger.logException(e)
        }
    }

    /**
     * The page listener is attached before any navigation, so a tab change made here runs the full
     * onPageSelected handling.
     */
    private fun setupTabs() {
        binding.viewPagerHome.addOnPageChangeListener(pageChangeListener)

        if (screenName != null) {
            // Posting delays the jump until the ViewPager has processed its new adapter; selecting
            // immediately could run before the menu and pages are ready.
            scheduleTabNavigation()

            if (intent.hasExtra("PARAM_BATCH_CODE")) {
                val batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
                if (ViewUtils.isNotEmpty(batchCode)) {
                    // Only fetched when both a target screen and a non-empty batch code came in
                    // the intent.
                    parentHomeViewModel.fetchBatch(batchCode)
                }
            }
        }

        binding.bottomView.setOnNavigationItemSelectedListener(
            onBottomNavigationItemSelectedListener
        )

        // Listeners do not fire for a page that was already current when they were attached, so a
        // non-zero current page is replayed by hand. Page 0 needs no replay because it already
        // shows the first tab's selected icon.
        if (binding.viewPagerHome.currentItem > 0) {
            pageChangeListener.onPageSelected(binding.viewPagerHome.currentItem)
        }

        // Selecting the matching menu item keeps the bar in step with the pager position; this
        // also runs the navigation listener.
        val selectedTab = bottomTabs?.get(binding.viewPagerHome.currentItem)

        selectedTab?.let { tab ->
            binding.bottomView.selectedItemId =
                AppConstants.SCREEN_ENUMS.getInstance(tab.screen).value
        }
    }

    private fun scheduleTabNavigation() {
        binding.viewPagerHome.post {
            selectTabFromScreen()
        }
    }

    /**
     * Throws ClassCastException if the current page is not a BaseFragment, as the cast is
     * unchecked.
     */
    override fun isChatsTabSelected(): Boolean {
        return (pagerAdapter.getItem(binding.viewPagerHome.currentItem) as BaseFragment) is ChatsListFragment
    }

    /**
     * Finds the first tab whose screen equals screenName, ignoring case. A request for
     * SCREEN_STORE falls back to a SCREEN_STORE_OLD tab: for tabs [HOME, STORE_OLD, CHATS] the
     * first search gives -1 and the fallback gives 1. If several tabs match the fallback, the last
     * one wins. The index must be below the menu size because tabs past the fifth have no item.
     * Setting selectedItemId then moves the pager through the navigation listener.
     */
    private fun selectTabFromScreen() {
        val tabs = bottomTabs
        when {
            tabs != null && tabs.isNotEmpty() -> {
                var index = tabs.indexOfFirst { tab ->
                    tab.screen != null && tab.screen.equals(screenName, true)
                }
                if (index == -1 && screenName.equals("SCREEN_STORE", true)) {
                    tabs.forEachIndexed { possibleIndex, tab ->
                        if (tab.screen != null && tab.screen.equals(
                                "SCREEN_STORE_OLD",
                                true
                            )
                        ) {
                            index = possibleIndex
                        }
                    }
                }
                if (index != -1 && index < binding.bottomView.menu.size()) {
                    binding.bottomView.selectedItemId =
                        AppConstants.SCREEN_ENUMS.getInstance(
                            tabs[index].screen
                        ).value
                }
            }
            else -> {
                // No tabs means no navigation; the attempt is only logged.
                CrashLogger.logException(Exception("Error: Can't navigate to specific tab as tabs are empty"))
            }
        }
    }


    /**
     * The index is the number parsed from tabIndexResult.
     */
    private fun handleInitialTab(index: Int) {
        if (index == 0) {
            openBatchDetailsDeeplink()
        } else {
            screenName = "SCREEN_HOME"
            scheduleTabNavigation()
        }
    }

    private fun openBatchDetailsDeeplink() {

        val batchCode =
            intent.getStringExtra("PARAM_BATCH_CODE")

        // The tab name defaults to "OVERVIEW" when the extra is missing or empty.
        val batchTab =
            intent.getStringExtra("PARAM_BATCH_TAB_NAME")
                ?.takeIf { it.isNotEmpty() } ?: "OVERVIEW"

        val videoId =
            intent.getStringExtra("PARAM_VIDEO_ID")

        // Without a non-empty batch code nothing opens; the deeplink is sent with a null user
        // type.
        if (ViewUtils.isNotEmpty(batchCode)) {

            val deepLinkModel = DeeplinkModel().apply {
                screen = "SCREEN_BATCH_DETAILS"
                paramOne = batchCode
                paramTwo = batchTab
                paramThree = videoId
            }

            DeeplinkNavigator.navigate(
                this,
                deepLinkModel,
                null
            )
        }
    }

    /**
     * Loads the image as a bitmap at a requested 48-pixel size and swaps it in as the icon of the
     * menu item with id icon. If no such item exists, findItem returns null and nothing changes.
     */
    private fun loadMenuIcon(url: String?, icon: Int) {
        Glide.with(baseContext)
            .applyDefaultRequestOptions(RequestOptions().override(48))
            .asBitmap()
            .load(url)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    binding.bottomView.menu.findItem(icon)?.icon =
                        BitmapDrawable(resources, resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)

                    // Retry the icon over plain http
                    Glide.with(baseContext)
                        .asBitmap()
                        .load(url?.replace("https://", "http://"))
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                binding.bottomView.menu.findItem(icon)
                                    ?.icon = BitmapDrawable(resources, resource)
                            }
                        })
                }
            })
    }

    /**
     * The listener is stored in a field so setupTabs can both register it and call onPageSelected
     * on it directly.
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {}

        @SuppressLint("RestrictedApi")
        override fun onPageSelected(position: Int) {
            // currentTabIndex still holds the page being left, so that tab gets its unselected
            // icon back; the navigation listener loads the selected icon for the new tab.
            bottomTabs?.let {
                loadMenuIcon(
                    it[currentTabIndex].imageUrl,
                    AppConstants.SCREEN_ENUMS.getInstance(it[currentTabIndex].screen).value
                )
            }

            currentTabIndex = position
            // Every chats and timetable page is told about the change, not only the newly selected
            // one.
            refreshPagerFragments()
            clearSearch()
            // Throws ClassCastException if the selected page is not a BaseFragment.
            val fragment = pagerAdapter.getItem(position) as BaseFragment

            /** Stop player when we leave home tab **/
            if (fragment !is HomeFragment) {
                (appContext.applicationContext as ValmeraApplication).primaryStore.send(
                    InlinePlayerEvent(AppConstants.InlinePlayerAction.PLAYER_ACTION_PAUSE, null)
                )
            }

            // Opening a tab clears its badge, including an unread-chat badge set by
            // onGlobalSocketEvent.
            setBadgeVisible(currentTabIndex, false)

            when (fragment) {
                is ChatsListFragment -> {
                    fragment.onTabSelected()
                    sendChatListOpenEvent()
                }
                is StudentDashboardFragment -> {
                    fragment.refreshData()
                    binding.extraLayout.reset()
                }
                is HomeFragment -> {
                    binding.extraLayout.reset()
                }
                is StoreFragment -> {
                    binding.extraLayout.reset()
                }
                is ProfileFragment -> {
                    binding.extraLayout.reset()
                }
                is OldStoreFragment -> {
                    binding.extraLayout.reset()
                }
            }
            // Lazy loading: a page loads its first data the first time it is shown while attached,
            // not when it is built.
            if (!fragment.isDataLoaded && fragment.isAdded) {
                fragment.loadInitialData()
            }
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    private val onBottomNavigationItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item: MenuItem ->
            val screenEnum = AppConstants.SCREEN_ENUMS.getInstance(item.itemId)
            val status = HashMap<String, Any>()

            // The pager moves with a smooth scroll, and that page change runs onPageSelected.
            binding.viewPagerHome
                .setCurrentItem(pagerAdapter.getPageIndex(screenEnum.getName()), true)
            bottomTabs
                ?.firstOrNull { tab -> tab.screen != null && tab.screen == screenEnum.getName() }
                ?.let { tab -> loadMenuIcon(tab.selectedImageUrl, item.itemId) }

            when (screenEnum) {
                AppConstants.SCREEN_ENUMS.BATCHES -> AppConstants.trackEvent(this, "Batches tab click")
                AppConstants.SCREEN_ENUMS.HOME -> AppConstants.trackEvent(this, "Home Tab click")
                AppConstants.SCREEN_ENUMS.STORE -> AppConstants.trackEvent(this, "Store click tutor")
                AppConstants.SCREEN_ENUMS.CHATS -> AppConstants.trackEvent(this, "Chats tab click")
                AppConstants.SCREEN_ENUMS.REPORTS -> AppConstants.trackEvent(this, "Reports tab click")
                else -> Unit
            }
            DrawerOpenTracker.track(this, status)

            // Returning true tells BottomNavigationView to show the tapped item as selected.
            return@OnNavigationItemSelectedListener true
        }

    /**
     * Runs from onCreate independently of the tabs, opening free resources on top when
     * PARAM_ACTIVITY_NAME equals SCREEN_MATERIAL, ignoring case.
     */
    private fun openFreeResourcesIfNeeded() {
        val activityName = intent.getStringExtra("PARAM_ACTIVITY_NAME")
        if (activityName != null && activityName.equals("SCREEN_MATERIAL", true)) {
            FreeResourcesActivity.launch(
                this,
                intent.getStringExtra("PARAM_TAB_NAME"),
                intent.getStringExtra("PARAM_VIDEO_ID")
            )
        }
    }

    /**
     * Only a profile page acts on the filter; other pages ignore it.
     */
    override fun filterItemsByName(name: String) {
        when (val fragment = pagerAdapter.getItem(binding.viewPagerHome.currentItem) as BaseFragment) {
            is ProfileFragment -> fragment.filterByName(name)
        }
    }

    override fun setPlayerState(isPlaying: Boolean) {
        when (val fragment = pagerAdapter.getItem(binding.viewPagerHome.currentItem) as BaseFragment) {
            is ProfileFragment -> fragment.setPlayerState(isPlaying)
        }
    }

    /**
     * An explicit PARAM_TAB_NAME wins and skips notification handling. Otherwise the notification
     * type chooses screenName, and most types also read batchCode from the JSON extra, where
     * optString yields an empty string if the key is absent. BATCH_TIMING keeps the batch code but
     * clears screenName, so no tab jump is scheduled. OFFLINE_PAY opens payments instead. A
     * malformed JSON payload throws inside the try, leaving earlier assignments and skipping the
     * rest.
     */
    override fun setupBottomNav() {
        try {
            if (intent != null) {
                screenName = intent.getStringExtra("PARAM_TAB_NAME")
                if (ViewUtils.isNotEmpty(screenName)) return
                val notificationType = intent.getStringExtra("type")
                if (notificationType != null) {
                    if (notificationType == AppConstants.STUDENT_NOTIFICATIONS.BATCH_ANNOUNCEMENT.value) {
                        val jsonData = intent.getStringExtra("param_json_object")
                        if (jsonData != null) {
                            batchCode = JSONObject(jsonData).optString("batchCode")
                        }
                        screenName = "AnnouncementHistoryFragment"
                    } else if (notificationType == AppConstants.STUDENT_NOTIFICATIONS.OFFLINE_PAY.value) {
                        openPayments()
                    } else if (notificationType == AppConstants.STUDENT_NOTIFICATIONS.BATCH_ATTENDANCE.value || notificationType == AppConstants.STUDENT_NOTIFICATIONS.CLASS_FEEDBACK.value) {
                        val jsonData = intent.getStringExtra("param_json_object")
                        if (jsonData != null) {
                            batchCode = JSONObject(jsonData).optString("batchCode")
                        }
                        screenName = StudentAttendanceFragment.TAG
                    } else if (notificationType == AppConstants.STUDENT_NOTIFICATIONS.TEST_MARKS.value) {
                        val jsonData = intent.getStringExtra("param_json_object")
                        if (jsonData != null) {
                            batchCode = JSONObject(jsonData).optString("batchCode")
                        }
                        screenName = "BatchDetailsTestsFragment"
                    } else if (notificationType == AppConstants.STUDENT_NOTIFICATIONS.BATCH_TEST.value) {
                        val jsonData = intent.getStringExtra("param_json_object")
                        if (jsonData != null) {
                            batchCode = JSONObject(jsonData).optString("batchCode")
                        }
                        screenName = "BatchDetailsTestsFragment"
                    } else if (notificationType == AppConstants.STUDENT_NOTIFICATIONS.BATCH_TIMING.value) {
                        val jsonData = intent.getStringExtra("param_json_object")
                        if (jsonData != null) {
                            batchCode = JSONObject(jsonData).optString("batchCode")
                        }
                        screenName = null
                    } else if (notificationType == AppConstants.STUDENT_NOTIFICATIONS.NEW_MESSAGE.value) {
                        chatMessage = intent.getParcelableExtra("param_message")
                        screenName = AppConstants.HOME_TABS.CHATS.value
                    } else if (notificationType == AppConstants.STUDENT_NOTIFICATIONS.RESOURCE_ADDED.value) {
                        val jsonData = intent.getStringExtra("param_json_object")
                        if (jsonData != null) {
                            batchCode = JSONObject(jsonData).optString("batchCode")
                        }
                        screenName = "ResourcesFragment"
                    }
                }
            }
        } catch (e: Exception) {
            DebugLog.log("Handle notification ERROR : ")
            e.printStackTrace()
        }
    }

    /**
     * Fragments are read through the adapter, so this covers every page, including offscreen ones.
     */
    fun refreshPagerFragments() {
        for (i in 0 until pagerAdapter.count) {
            when (val fragment = pagerAdapter.getItem(i)) {
                is BatchTabFragment -> Unit
                is ChatsListFragment -> fragment.onPageChanged()
                is TimeTableFragment -> fragment.onPageChanged()
            }
        }
    }

    /**
     * The tab's position in bottomTabs is used as its menu position, which holds because it is
     * called right after that tab's item is added. If equal tabs appear twice, indexOf returns the
     * first.
     */
    fun showHighlightBadge(tab: BottomTabs) {
        val tabPosition = bottomTabs?.indexOf(tab) ?: return
        val bottomMenu = binding.bottomView.menu
        val badge = binding.bottomView.getOrCreateBadge(bottomMenu.getItem(tabPosition).itemId)
        badge.isVisible = true
        badge.setBackgroundColor(-16711936)
    }

    /**
     * A chat message event, with both fields compared ignoring case, badges the chats tab only
     * when it is not the page in view. No tabs means no badge.
     */
    override fun onGlobalSocketEvent(event: GlobalSocketEvent?) {
        super.onGlobalSocketEvent(event)
        if (event != null && event.context != null && event.context.equals("chat", true)) {
            if (event.type != null && event.type.equals("message", true)) {
                val index = bottomTabs?.let {
                    findTabIndex("SCREEN_CHATS", it)
                }
                if (ViewUtils.isNotNull(index) && (index != currentTabIndex && index != null)) {
                    setBadgeVisible(index, true)
                }
            }
        }
    }

    /**
     * getOrCreateBadge returns the same badge for an item id, so both calls change one badge.
     * index must be a valid menu position.
     */
    fun setBadgeVisible(index: Int, isVisible: Boolean) {
        val bottomBarItemId = binding.bottomView.menu.getItem(index).itemId
        binding.bottomView.getOrCreateBadge(bottomBarItemId).isVisible = isVisible
        binding.bottomView.getOrCreateBadge(bottomBarItemId).setBackgroundColor(-16711936)
    }

    override fun getBottomTabs(): ArrayList<BottomTabs>? = bottomTabs

    /**
     * Binds a new ActivityHomeBinding over the same root on each call, so it must find the views
     * its layout expects under that root.
     */
    override fun getBinding(): ActivityHomeBinding = ActivityHomeBinding.bind(binding.root)

    val homeBinding: ActivityParentHomeBinding
        get() = binding

    override val viewModel: HomeScreensViewModel
        get() = parentHomeViewModel

}
