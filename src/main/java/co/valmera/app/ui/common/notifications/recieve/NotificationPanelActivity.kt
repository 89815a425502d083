/*
 * Shows a tabbed screen of notification lists, with a floating button for creating notifications
 * and an optional help-video strip. onCreate sets the layout, injects dependencies and attaches
 * the view to the presenter, then builds the toolbar, pager, button and help strip in that order.
 * The setup steps that follow injection query the presenter, so injection must come first. One
 * presenter check, panel enabled and scheduling allowed, decides whether the extra tabs, the tab
 * strip and the button appear, so those parts stay in step. Tab selections and create clicks are
 * sent to analytics trackers.
 */
package co.valmera.app.ui.common.notifications.recieve

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.jwplayer.HelpVideoData
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.notifications.create.CreateNotificationsActivity
import co.valmera.app.utils.AppConstants
import co.valmera.vs.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import co.valmera.app.ViewIds
import co.valmera.app.data.analytics.DrawerOpenTracker
import co.valmera.app.data.local.analytics.UxCamHelper
import co.valmera.app.data.analytics.events.ActionAnalytics
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BasePresenter2
import app.core.common.ui.mvp.MvpView as NotificationPanelMvpView
import co.valmera.app.ui.common.notifications.recieve.NotificationListFragment
import co.valmera.app.ui.common.utils.adapters.BatchDetailPagerAdapter
import co.valmera.app.ui.common.utils.dialogs.HelpChatDialog
import co.valmera.app.utils.DeeplinkNavigator
import java.util.HashMap
import java.util.Locale
import javax.inject.Inject

class NotificationPanelActivity : BaseActivity(), NotificationListFragment.Listener {

    @Inject
    lateinit var presenter: BasePresenter2<NotificationPanelMvpView>

    @Inject
    lateinit var uxCamSingleton: UxCamHelper

    private var helpVideo: HelpVideoData? = null

    override fun getViewModel(): ActivityComponent? = null

    companion object {
        /**
         * Reports each selected tab to DrawerOpenTracker under "notificationTab", using the
         * adapter's title for that position; for example, selecting position 1 when three tabs
         * exist sends "SENT".
         */
        class PageChangeListener(private val adapter: BatchDetailPagerAdapter, private val activity: NotificationPanelActivity) : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                val map = HashMap<String, Any>()
                map["notificationTab"] = adapter.getPageTitle(position).toString()
                DrawerOpenTracker.trackNotificationTab(activity, map)
            }

        }

    }

    /**
     * Does nothing until setupHelpVideos has stored a matching video in helpVideo.
     */
    fun openHelpVideo(view: android.view.View) {
        helpVideo?.let {
            DeeplinkNavigator.DeepLinkRouter.navigate(this, it)
        }
    }

    /**
     * When the panel is inactive, a help-chat dialog is shown and the analytics map carries
     * panelActive=false. When it is active, the map is sent empty and the flow goes on to
     * CreateNotificationsActivity. Both branches send the same ActionAnalytics event name.
     */
    fun onCreateNotificationClick(view: View) {
        uxCamSingleton.trackEvent("Create Notification Click", null)
        val map = HashMap<String, Any>()
        if (!isPanelActive()) {
            val deeplinkModel = DeeplinkModel()
            deeplinkModel.screen = "SCREEN_HELP_CHAT"
            deeplinkModel.paramOne = "https://cdn.example/image/upload/dashboard_creative.jpg"
            deeplinkModel.paramTwo = ""
            HelpChatDialog(this, deeplinkModel).show()
            map["panelActive"] = false
            DrawerOpenTracker.track(this, map)
            ActionAnalytics.track("Home Screen_Create Notification Click", map, this)
            // Returning here keeps the inactive case from logging the click event or opening the
            // creation screen.
            return
        }else{
            DrawerOpenTracker.track(this, map)
            ActionAnalytics.track("Home Screen_Create Notification Click", map, this)

        }
        AppConstants.logEvent("Create Notification click")
        val intent = Intent(this, CreateNotificationsActivity::class.java)
        startActivity(intent)
    }

    /**
     * True only when the presenter's panel status equals the value of STATUS.YES.
     */
    fun isPanelActive() : Boolean {
        return presenter.getPanelStatus() == AppConstants.STATUS.YES.value
    }

    /**
     * Must run before any setup method, because they all read the lateinit presenter.
     */
    fun injectDependencies() {
        activityComponent.inject(this)
        presenter.attachView(this)
    }

    /**
     * Takes the first non-null entry whose type matches NOTIFICATION_BOTTOM; if none matches,
     * helpVideo keeps any earlier value. The strip shows only when a video is stored and the panel
     * is enabled. If getHelpVideos returns null, the strip's visibility and click listener stay as
     * the layout defines them.
     */
    fun setupHelpVideos() {
        presenter.getHelpVideos()?.let { helpVideosList ->
            helpVideosList.firstOrNull() { it != null && it.type == AppConstants.HELP_VIDEOS.NOTIFICATION_BOTTOM.value }?.let {
                helpVideo = it
            }
            if (helpVideo != null && presenter.isNotificationPanelEnabled()) {
                findViewById<View>(ViewIds.ll_help_videos).visibility = View.VISIBLE
                findViewById<View>(ViewIds.ll_help_videos)?.findViewById<TextView>(R.id.tv_help_text)?.text = helpVideo?.buttonText
            } else {
                findViewById<View>(ViewIds.ll_help_videos).visibility = View.GONE
            }
            findViewById<View>(ViewIds.ll_help_videos).setOnClickListener { openHelpVideo(it) }
        }
    }

    fun setupFab() {
        // Uses the same condition as setupViewPager's extra tabs, so the tab strip is hidden
        // exactly when only the RECEIVED tab exists.
        if(presenter.isNotificationPanelEnabled() && presenter.isSchedulingAllowed()){
            findViewById<TabLayout>(ViewIds.tab_layout_notification).visibility = View.VISIBLE
            findViewById<FloatingActionButton>(ViewIds.fab_notification).apply {
                show()
            }
            findViewById<FloatingActionButton>(ViewIds.fab_notification).setOnClickListener {
                onCreateNotificationClick(it)
            }
        }else{
            findViewById<TabLayout>(ViewIds.tab_layout_notification).visibility = View.GONE
            findViewById<FloatingActionButton>(ViewIds.fab_notification).apply {
                hide()
            }
        }
    }

    override fun onScheduledCountChanged(integer: Int?) {
        if(presenter.isNotificationPanelEnabled() && presenter.isSchedulingAllowed()){
            // The scheduled tab is the third one
            val tab = findViewById<TabLayout>(ViewIds.tab_layout_notification).getTabAt(2)
            // A null or zero count gives plain "SCHEDULED"; a count of 4 gives "SCHEDULED(4)".
            tab?.text = if((integer?:0)>0) String.format(Locale.getDefault(),"SCHEDULED(%d)",integer) else "SCHEDULED"
        }
    }

    fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        // The action bar has just been set from the toolbar, so the non-null assertions hold here.
        supportActionBar!!.setTitle(R.string.notification_text)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    fun setupViews() {
        setupToolbar()
        val viewPager = findViewById<ViewPager>(ViewIds.view_pager_notifications)
        setupViewPager(viewPager)
        setupFab()
        setupHelpVideos()

    }

    /**
     * Tab order is RECEIVED, then SENT and SCHEDULED when allowed. The titles passed here are the
     * ones the tab strip shows and PageChangeListener reports.
     */
    fun setupViewPager(viewPager: ViewPager) {
        val adapter = BatchDetailPagerAdapter(supportFragmentManager)
        adapter.addFragment(NotificationListFragment().newInstance("RECEIVED"), "RECEIVED")
        if(presenter.isNotificationPanelEnabled() && presenter.isSchedulingAllowed()){
            adapter.addFragment(NotificationListFragment().newInstance("SENT"), "SENT")
            adapter.addFragment(NotificationListFragment().newInstance("SCHEDULED"), "SCHEDULED")
        }

        viewPager.adapter = adapter

        // setupWithViewPager builds the tabs from the adapter's titles, so the adapter must be
        // attached first.
        findViewById<TabLayout>(ViewIds.tab_layout_notification).setupWithViewPager(viewPager)
        viewPager.addOnPageChangeListener(PageChangeListener(adapter, this))
    }

    /**
     * Finishes directly instead of using default back handling; the toolbar's up arrow also ends
     * up here.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupViews, because each setup step looks up its views by
        // ID.
        setContentView(R.layout.activity_notification_panel)
        injectDependencies()
        setupViews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)

    }


}
