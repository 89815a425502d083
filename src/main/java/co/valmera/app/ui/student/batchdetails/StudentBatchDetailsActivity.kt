/*
 * Shows one batch to a student or parent as a header plus a ViewPager of tabs, and handles the
 * actions those tab fragments ask of it. onCreate reads the batch code, injects and attaches the
 * presenter, then asks it for the batch. onBatchDetailLoaded stores the batch and requests the tab
 * order, and onTabsOrderLoaded sorts it and calls setupViews. setupViews builds the pager either
 * from those settings or from a fixed list, then jumps to any tab named in the intent. Results
 * from the announcement preview are passed on to the announcements fragment.
 */
package co.valmera.app.ui.student.batchdetails

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.batch.list.ResourceStatusResponseModel
import co.valmera.app.data.model.batch.overview.Timing
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.days.Day
import co.valmera.app.data.model.notices.history.NoticeHistoryItem
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialFragment
import co.valmera.app.ui.student.attendance.StudentAttendanceFragment
import co.valmera.app.ui.tutor.batchTimings.BatchTimingActivity
import co.valmera.app.ui.tutor.batchdetails.announcements.view.AnnouncementPreviewActivity
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.Utility
import co.valmera.vs.R
import co.valmera.app.data.analytics.AnalyticsTracker
import co.valmera.app.databinding.ActivityBatchDetailsBinding
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseFragment
import app.main.core.ui.common.live.BatchLiveFragment
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.adapters.BatchDetailPagerAdapter
import app.main.core.ui.batch.details.BatchDetailsPresenter
import app.main.core.ui.batch.details.BatchDetailsView
import app.main.core.ui.tutor.batchdetails.tests.BatchTestsFragment
import app.main.core.ui.tutor.batchdetails.announcements.list.BatchAnnouncementsFragment
import app.main.core.ui.tutor.batchdetails.homework.StudentsTabFragment
import app.main.core.ui.tutor.batchdetails.overview.BatchOverviewFragment
import app.main.core.ui.tutor.batchdetails.resources.BatchResourcesFragment
import co.valmera.app.utils.CrashLogger
import co.valmera.app.utils.DeeplinkNavigator
import java.util.Locale
import javax.inject.Inject

/**
 * Acts as the presenter's view and as the listener for every tab fragment it hosts, so the
 * fragments reach the presenter and the pager through this activity.
 */
class StudentBatchDetailsActivity : BaseActivity(), BatchDetailsView,
    BatchOverviewFragment.OnFragmentInteractionListener, BatchAnnouncementsFragment.OnFragmentInteractionListener,
    BatchTestsFragment.OnFragmentInteractionListener, BatchResourcesFragment.OnFragmentInteractionListener,
    StudyMaterialFragment.OnFragmentInteractionListener, StudentsTabFragment.OnFragmentInteractionListener,
    StudentAttendanceFragment.OnFragmentInteractionListener {

    /**
     * Set by activityComponent.inject in injectDependencies and declared lateinit, so reading it
     * before injection throws; this is why onDestroy checks isInitialized.
     */
    @Inject
    lateinit var presenter: BatchDetailsPresenter<BatchDetailsView>
    /**
     * Created in setupTabs, which runs only after the tab order has loaded; scrollToOpenTab checks
     * isInitialized before using it.
     */
    lateinit var pagerAdapter: BatchDetailPagerAdapter
    /**
     * Null until onBatchDetailLoaded runs. Every tab fragment and the header read it, so
     * setupViews must run only after it is set.
     */
    private var batch: BatchList? = null
    /**
     * Timings of the loaded batch, handed to a new overview fragment alongside the batch.
     */
    private var timings: ArrayList<Timing>? = null
    lateinit var binding: ActivityBatchDetailsBinding
    /**
     * Kept so onFragmentReady can start the overview's load, whether the pager reused the fragment
     * or created it.
     */
    private var overviewFragment: BatchOverviewFragment? = null
    /**
     * Kept so showAnnouncementsTab and onActivityResult can reach the live announcements tab. It
     * stays null when that tab is absent.
     */
    private var announcementsFragment: BatchAnnouncementsFragment? = null
    private var studyMaterialFragment: StudyMaterialFragment? = null
    /**
     * Batch code from the launching intent. It is loaded by code and later checked before a video
     * link is opened.
     */
    private var batchCode: String? = null
    private var isLoading = false
    /**
     * Name of the tab to open first, taken from "param_open_tab". selectOpenTab matches it against
     * known tags or tab titles.
     */
    private var openTab: String? = null
    /**
     * Stays null when no order arrives or the list is empty, and setupTabs then falls back to the
     * fixed tab list.
     */
    private var tabsOrderSettings: BatchTabsOrderSettings? = null
    /**
     * Set on every page change to whether the shown page is a StudentsTabFragment, and read back
     * through isHomeworkTabSelected.
     */
    private var isHomeworkPageSelected = false

    /**
     * No view model is used here, so this returns null.
     */
    override fun getViewModel(): ActivityComponent? {
        return null
    }

    /**
     * Only stores the flag; isLoading reports it back, and nothing in this activity shows a
     * loading state from it.
     */
    override fun setLoading(flag: Boolean) {
        this.isLoading = flag
    }

    /**
     * Keeps the settings only when there is at least one tab, then sorts the tabs in place by
     * ascending order, so orders 3, 1, 2 become 1, 2, 3. A null order makes the !! throw. The
     * exception is printed and setupViews still runs, so the screen is built in every case.
     */
    override fun onTabsOrderLoaded(settings: BatchTabsOrderSettings) {
        try {
            if (settings.data.tabs.size > 0) {
                tabsOrderSettings = settings
                settings.data.tabs.sortWith(Comparator<BatchTabsOrderSettings.BatchTabsBaseModel.BatchTabsModel>
                    { i: BatchTabsOrderSettings.BatchTabsBaseModel.BatchTabsModel, j: BatchTabsOrderSettings.BatchTabsBaseModel.BatchTabsModel ->
                    return@Comparator i.order!! - j.order!! })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        setupViews()
    }

    /**
     * Batch code, course id and batch id are added only when the batch has loaded. The student
     * flag is always sent. This activity has no handler for request code 9433, so the result is
     * ignored.
     */
    override fun openBatchTiming() {
        val intent = Intent(this, BatchTimingActivity::class.java)
        batch?.let {
            intent.putExtra("PARAM_BATCH_CODE", it.batchCode)
            intent.putExtra("PARAM_COURSE_ID", it.courseId)
            intent.putExtra("PARAM_BATCH_ID", it.batchId)
        }
        intent.putExtra("PARAM_IS_STUDENT", true)
        startActivityForResult(intent, 9433)
    }

    override fun setAppBarExpanded(flag: Boolean) {
    }

    override fun onRefreshRequestedDone() {
    }

    /**
     * Reports the flag kept up to date by the pager's onPageSelected listener.
     */
    override fun isHomeworkTabSelected(): Boolean {
        return isHomeworkPageSelected
    }

    /**
     * A video plays only when ViewUtils.isVideoReady accepts the status and the YouTube key is
     * non-empty. It is routed as a UTIL_VIDEO deeplink with the key, the YouTube HTML video type
     * and "false" as its three parameters. A ready status with an empty key does nothing. A status
     * that is not ready shows the response message, or the fallback string when the message is
     * null.
     */
    override fun onResourceStatus(resourceStatusResponseModel: ResourceStatusResponseModel) {
        resourceStatusResponseModel.let {

            if (ViewUtils.isVideoReady(it.resourceStatusData.videoStatus)) {
                if (ViewUtils.isNonEmpty(it.youtubeKey)) {
                    val model = DeeplinkModel()
                    model.screen = "UTIL_VIDEO"
                    model.paramOne = it.youtubeKey
                    model.paramTwo = Utility.VIDEO_TYPE.YOUTUBE_HTML.type
                    model.paramThree = "false"
                    DeeplinkNavigator.DeepLinkRouter.route(this, model, null)
                }
            } else {
                val message = it.message ?: getString(R.string.inactive_resource_fallback_message)
                showSnackbar(message)
            }
        }
    }

    override fun onRefreshChanged(refreshing: Boolean) {
    }

    override fun onTabSelected(position: Int, wasTapped: Boolean) {
    }


    override fun isLoading(): Boolean {
        return isLoading
    }

    /**
     * Loading the tab order for this batch leads on to onTabsOrderLoaded and setupViews. Batch and
     * timings are therefore stored before the request, so tab setup finds them set.
     */
    override fun onBatchDetailLoaded(batchDetail: BatchList) {
        batch = batchDetail
        this.timings = batchDetail.timings
        batch?.let {
            presenter.loadTabs(it.batchCode)
        }
    }

    /**
     * The page title is upper-cased with Locale.ROOT so the result does not depend on the device
     * locale. Any exception is passed to CrashLogger instead of escaping into the page-change
     * listener that calls this.
     */
    fun sendAnalyticsEvent(location: CharSequence?, batchId: Int, batchCode: String) {
        try {
            val pageName = location.toString().uppercase(Locale.ROOT)
            val action = ""

            if (action != "") {
                val eventProperties = HashMap<String, Any>()
                eventProperties["ACTION"] = action
                eventProperties["batchId"] = batchId
                eventProperties["batchCode"] = batchCode

                AnalyticsTracker.track(eventProperties, this)
            }
        } catch (e: Exception) {
            CrashLogger.logException(e)
        }
    }

    /**
     * Always finishes with RESULT_OK and an empty Intent, whatever happened on this screen. Back
     * presses and the toolbar button both come through here.
     */
    fun finishWithResult() {
        setResult(RESULT_OK, Intent())
        finish()
    }

    /**
     * Does nothing until the announcements fragment exists, that is, until setupTabs has added
     * that tab. The pager then moves to the position of the announcements title.
     */
    override fun showAnnouncementsTab() {
        if (announcementsFragment != null) {
            binding.viewPager.currentItem = pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_announcements))
        }
    }

    /**
     * Returns an empty string, not null, when the batch has not loaded or has no created date.
     */
    override fun getCreatedDate(): String {
        return if (batch != null && batch!!.createdDate != null) {
            batch!!.createdDate
        } else ""
    }

    /**
     * The selection is posted to the pager's message queue, so it runs after setupTabs has
     * finished attaching the adapter. The isInitialized check makes a call before setupTabs a
     * no-op.
     */
    fun scrollToOpenTab() {
        if (::pagerAdapter.isInitialized) {
            binding.viewPager.post { selectOpenTab() }
        }
    }


    /**
     * Fixed tags and fragment names map to their tab titles. The study material and live branches
     * instead compare openTab with the string form of that tab's position. Any other value is
     * upper-cased and looked up as a title, for example "tests" becomes "TESTS". The pager moves
     * only when ViewUtils accepts that position and it is below the page count.
     */
    fun selectOpenTab() {
        if (openTab == BatchOverviewFragment.TAG) {
            binding.viewPager.currentItem = pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_overview))
        } else if (openTab == StudentAttendanceFragment.TAG) {
            binding.viewPager.currentItem = pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_attendance))
        }
        else if (openTab == "AnnouncementHistoryFragment") {
            binding.viewPager.currentItem = pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_announcements))
        }
        else if (openTab == "BatchDetailsTestsFragment") {
            binding.viewPager.currentItem = pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_tests))
        } else if (openTab == "ResourcesFragment") {
            binding.viewPager.currentItem = pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_resources))
        } else if (openTab == "HomeworkFragment") {
            binding.viewPager.currentItem = pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_homework))
        }
        else if (openTab == pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_study_material)).toString()) {
            binding.viewPager.currentItem = pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_study_material))
        }
        else if (openTab == pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_live)).toString()) {
            binding.viewPager.currentItem = pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_live))
        }
        else {
            val position = pagerAdapter.positionOf(openTab?.uppercase(Locale.ROOT))
            if (!ViewUtils.isInvalidPosition(position)) {
                if (position < pagerAdapter.count) {
                    binding.viewPager.currentItem = position
                }
            }
        }
    }

    override fun canInteract(): Boolean {
        return true
    }

    override fun onErrorDismissed() {
    }

    /**
     * Handles only request code 765, which openAnnouncementPreview uses. Result 767 passes the
     * returned notice to onAnnouncementEdited and 768 passes it to onAnnouncementDeleted. Other
     * codes are ignored, and a missing data Intent yields a null item.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 765) {
            when (resultCode) {
                767 -> {
                    val item = data?.getParcelableExtra<NoticeHistoryItem>("param_notice_item")
                    announcementsFragment?.onAnnouncementEdited(item)
                }
                768 -> {
                    val item = data?.getParcelableExtra<NoticeHistoryItem>("param_notice_item")
                    announcementsFragment?.onAnnouncementDeleted(item)
                }
            }
        }
    }

    /**
     * Sends the notice item, and the batch code when the batch has loaded, under request code 765
     * so onActivityResult can route the outcome back to the announcements fragment.
     */
    override fun openAnnouncementPreview(item: NoticeHistoryItem?) {
        val intent = Intent(this, AnnouncementPreviewActivity::class.java)
        intent.putExtra("param_notice_item", item)
        batch?.let {
            intent.putExtra("PARAM_BATCH_CODE", it.batchCode)
        }
        startActivityForResult(intent, 765)
    }

    /**
     * Overrides the default back handling so the caller always receives RESULT_OK.
     */
    override fun onBackPressed() {
        finishWithResult()
    }

    /**
     * The layout is set before anything else, so the error path can still show its message.
     * Without a PARAM_BATCH_CODE extra the let block is skipped, the error message shows and the
     * activity finishes without injecting, so the presenter stays uninitialised.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBatchDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        intent?.getStringExtra("PARAM_BATCH_CODE")?.let {
            batchCode = intent.getStringExtra("PARAM_BATCH_CODE")

            // The open tab is read before injection and loading, so it is already set when
            // setupTabs runs later.
            if (intent.hasExtra("param_open_tab") && intent.getStringExtra("param_open_tab") != null) {
                openTab = intent.getStringExtra("param_open_tab")
            }
            injectDependencies()
            val code = batchCode ?: return
            // In offline mode the batch loads only when a network is available; otherwise nothing
            // is requested and the screen stays in its loading state. Outside offline mode the
            // batch always loads.
            if (presenter.isOffline()) {
                if (presenter.isNetworkAvailable()) {
                    presenter.loadBatch(code)
                }
            } else {
                presenter.loadBatch(code)
            }
        } ?: run {
            showMessageRes(R.string.error_in_displaying_batch)
            finish()
        }
    }

    /**
     * Detaches only when injection happened, because the presenter is lateinit and the
     * missing-code path in onCreate finishes without injecting.
     */
    override fun onDestroy() {
        if (::presenter.isInitialized) {
            presenter.detachView()
        }
        super.onDestroy()
    }

    /**
     * Shows the content, hides the loading view, then sets up the toolbar, the tabs and the
     * header. This order lets the tabs exist before any open tab is selected.
     */
    @SuppressLint("RestrictedApi")
    fun setupViews() {
        binding.contentContainer.visibility = View.VISIBLE
        binding.loadingView.visibility = View.GONE
        setupToolbar()
        setupTabs()
        bindBatchHeader()
    }

    /**
     * The navigation button goes through onBackPressed, so the toolbar and the system back key
     * both return RESULT_OK.
     */
    fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        binding.navigationButton.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Makes a new adapter on every call. When ViewUtils.isSize accepts the settings tab count, the
     * pages follow the sorted settings, with the overview always first. Otherwise a fixed list is
     * used. Each page first tries BatchDetailPagerAdapter.findFragment for a fragment already held
     * by the fragment manager at that position, and creates a new one only when none of the right
     * type is found.
     */
    fun setupTabs() {
        pagerAdapter = BatchDetailPagerAdapter(supportFragmentManager)
        if (ViewUtils.isSize(tabsOrderSettings?.data?.tabs?.size, 0)) {
            pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_overview))
            overviewFragment = BatchDetailPagerAdapter.findFragment(
                supportFragmentManager,
                binding.viewPager.id,
                pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_overview))
            ) as? BatchOverviewFragment

            if (overviewFragment == null) {
                overviewFragment = BatchOverviewFragment.newInstance(batch, timings)
            }
            pagerAdapter.addFragment(overviewFragment)

            // Each title is added just before its position is looked up, so the lookup matches the
            // index that the fragment added next will take. A null isActive counts as on; only 0
            // hides a tab.
            tabsOrderSettings?.data?.tabs?.let {
                it.forEach {
                    // tabs switched off in the settings are skipped
                    if (it.isActive == null || it.isActive != 0) {
                        if (it.tabId == AppConstants.OFFLINE_BATCH_TABS.ANNOUNCEMENTS.value) {
                            pagerAdapter.addTitle(it.label)
                            announcementsFragment =
                                BatchDetailPagerAdapter.findFragment(
                                    supportFragmentManager,
                                    binding.viewPager.id,
                                    pagerAdapter.positionOf(it.label)
                                ) as? BatchAnnouncementsFragment
                            if (announcementsFragment == null) {
                                // A new announcements fragment needs the batch code and owner id,
                                // so none is created while the batch is null.
                                batch?.let {
                                    announcementsFragment =
                                        BatchAnnouncementsFragment.newInstance(it.batchCode, it.ownerId, null, null)
                                }
                            }
                            pagerAdapter.addFragment(announcementsFragment)
                        }
                        else if (it.tabId == AppConstants.OFFLINE_BATCH_TABS.STUDY_MATERIAL.value) {
                            pagerAdapter.addTitle(it.label)
                            studyMaterialFragment =
                                BatchDetailPagerAdapter.findFragment(
                                    supportFragmentManager,
                                    binding.viewPager.id,
                                    pagerAdapter.positionOf(it.label)
                                ) as? StudyMaterialFragment
                            if (studyMaterialFragment == null) {
                                studyMaterialFragment =
                                    StudyMaterialFragment.newBatchInstance(batch, null, false, 0)
                            }
                            pagerAdapter.addFragment(studyMaterialFragment)
                        }
                        else if (it.tabId == AppConstants.OFFLINE_BATCH_TABS.ASSIGNMENTS.value) {
                            pagerAdapter.addTitle(it.label)
                            var studentsTabFragment =
                                BatchDetailPagerAdapter.findFragment(
                                    supportFragmentManager,
                                    binding.viewPager.id,
                                    pagerAdapter.positionOf(it.label)
                                ) as? StudentsTabFragment
                            if (studentsTabFragment == null) {
                                batch?.let {
                                    studentsTabFragment =
                                        StudentsTabFragment.newInstance(it.batchCode, it.batchId, -1, null)
                                }
                            }
                            pagerAdapter.addFragment(studentsTabFragment)
                        }
                        else if (it.tabId == AppConstants.OFFLINE_BATCH_TABS.TESTS.value) {
                            pagerAdapter.addTitle(it.label)
                            var testsFragment =
                                BatchDetailPagerAdapter.findFragment(
                                    supportFragmentManager,
                                    binding.viewPager.id,
                                    pagerAdapter.positionOf(it.label)
                                ) as? BatchTestsFragment
                            if (testsFragment == null) {
                                testsFragment =
                                    BatchTestsFragment.newInstance(batch, null)
                            }
                            pagerAdapter.addFragment(testsFragment)
                        }
                        else if (it.tabId == AppConstants.OFFLINE_BATCH_TABS.VIDEOS.value) {
                            // Title and fragment are both skipped when resources are disabled, so
                            // titles and fragments stay in step.
                            if (presenter.isResourcesEnabled()) {
                                pagerAdapter.addTitle(it.label)
                                var fragment =
                                    BatchDetailPagerAdapter.findFragment(
                                        supportFragmentManager,
                                        binding.viewPager.id,
                                        pagerAdapter.positionOf(it.label)
                                    ) as? BatchResourcesFragment
                                if (fragment == null) {
                                    fragment = BatchResourcesFragment.newInstance(batch, null, false, 0)
                                }
                                pagerAdapter.addFragment(fragment)
                            }
                        }
                        else if (it.tabId == AppConstants.OFFLINE_BATCH_TABS.ATTENDANCE.value) {
                            pagerAdapter.addTitle(it.label)
                            var mAttendanceFragment =
                                BatchDetailPagerAdapter.findFragment(
                                    supportFragmentManager,
                                    binding.viewPager.id,
                                    pagerAdapter.positionOf(it.label)
                                ) as? StudentAttendanceFragment
                            // Only a newly created attendance fragment gets this activity as its
                            // listener here; a reused one is passed on as found.
                            if (mAttendanceFragment == null) {
                                mAttendanceFragment = batch?.let { StudentAttendanceFragment.newInstance(it.batchCode, it.batchId, null) }
                                mAttendanceFragment?.setListener(this)
                            }
                            pagerAdapter.addFragment(mAttendanceFragment)
                        }
                        else if (it.tabId == AppConstants.OFFLINE_BATCH_TABS.LIVE_VIDEOS.value) {
                            pagerAdapter.addTitle(it.label)
                            var fragment =
                                BatchDetailPagerAdapter.findFragment(
                                    supportFragmentManager,
                                    binding.viewPager.id,
                                    pagerAdapter.positionOf(it.label)
                                ) as? BatchLiveFragment
                            if (fragment == null) {
                                batch?.let {
                                    fragment = BatchLiveFragment.newInstance(it.batchId, AppConstants.ENTITY_TYPE.BATCH.value)
                                }
                            }
                            pagerAdapter.addFragment(fragment)
                        }
                    }
                }
            }

        } else {
            // All titles are added first. The fragments below must then be added in exactly this
            // order, with resources on both sides gated by the same isResourcesEnabled check. With
            // resources on there are eight pages; with resources off there are seven, and study
            // material and live each move down one place.
            pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_overview))
            pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_attendance))
            pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_homework))
            pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_announcements))
            pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_tests))
            if (presenter.isResourcesEnabled()) {
                pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_resources))
            }
            pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_study_material))
            pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_live))
            overviewFragment = BatchDetailPagerAdapter.findFragment(
                supportFragmentManager,
                binding.viewPager.id,
                pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_overview))
            ) as? BatchOverviewFragment
            if (overviewFragment == null) {
                overviewFragment = BatchOverviewFragment.newInstance(batch, timings)
            }
            pagerAdapter.addFragment(overviewFragment)
            var mAttendanceFragment =
                BatchDetailPagerAdapter.findFragment(
                    supportFragmentManager,
                    binding.viewPager.id,
                    pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_attendance))
                ) as? StudentAttendanceFragment
            if (mAttendanceFragment == null) {
                mAttendanceFragment = batch?.let { StudentAttendanceFragment.newInstance(it.batchCode, it.batchId, null) }
                mAttendanceFragment?.setListener(this)
            }
            pagerAdapter.addFragment(mAttendanceFragment)
            var studentsTabFragment =
                BatchDetailPagerAdapter.findFragment(
                    supportFragmentManager,
                    binding.viewPager.id,
                    pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_homework))
                ) as? StudentsTabFragment
            if (studentsTabFragment == null) {
                batch?.let {
                    studentsTabFragment =
                        StudentsTabFragment.newInstance(it.batchCode, it.batchId, -1, null)
                }
            }
            pagerAdapter.addFragment(studentsTabFragment)
            announcementsFragment =
                BatchDetailPagerAdapter.findFragment(
                    supportFragmentManager,
                    binding.viewPager.id,
                    pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_announcements))
                ) as? BatchAnnouncementsFragment
            if (announcementsFragment == null) {
                batch?.let {
                    announcementsFragment =
                        BatchAnnouncementsFragment.newInstance(it.batchCode, it.ownerId, null, null)
                }
            }
            pagerAdapter.addFragment(announcementsFragment)
            var testsFragment =
                BatchDetailPagerAdapter.findFragment(
                    supportFragmentManager,
                    binding.viewPager.id,
                    pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_tests))
                ) as? BatchTestsFragment
            if (testsFragment == null) {
                testsFragment =
                    BatchTestsFragment.newInstance(batch, null)
            }
            pagerAdapter.addFragment(testsFragment)
            if (presenter.isResourcesEnabled()) {
                var fragment =
                    BatchDetailPagerAdapter.findFragment(
                        supportFragmentManager,
                        binding.viewPager.id,
                        pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_resources))
                    ) as? BatchResourcesFragment
                if (fragment == null) {
                    fragment = BatchResourcesFragment.newInstance(batch, null, false, 0)
                }
                pagerAdapter.addFragment(fragment)
            }

            studyMaterialFragment =
                BatchDetailPagerAdapter.findFragment(
                    supportFragmentManager,
                    binding.viewPager.id,
                    pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_study_material))
                ) as? StudyMaterialFragment
            if (studyMaterialFragment == null) {
                studyMaterialFragment =
                    StudyMaterialFragment.newBatchInstance(batch, null, false, 0)
            }
            pagerAdapter.addFragment(studyMaterialFragment)


            var fragment =
                BatchDetailPagerAdapter.findFragment(
                    supportFragmentManager,
                    binding.viewPager.id,
                    pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_live))
                ) as? BatchLiveFragment
            if (fragment == null) {
                batch?.let {
                    fragment = BatchLiveFragment.newInstance(it.batchId, AppConstants.ENTITY_TYPE.BATCH.value)
                }
            }
            pagerAdapter.addFragment(fragment)
        }

        // Setting offscreenPageLimit to the page count keeps every page within the retained range,
        // so switching tabs does not destroy their views.
        binding.viewPager.adapter = pagerAdapter
        binding.viewPager.offscreenPageLimit = pagerAdapter.count
        binding.tabLayout.setupWithViewPager(binding.viewPager)
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Pages load lazily: a page is asked to load through onDataChanged the first time it
            // is shown, when isLoaded is false. The cast means every page must be a BaseFragment.
            // Analytics use the current page title and run only once the batch has loaded.
            override fun onPageSelected(position: Int) {
                pagerAdapter.getItem(position).let {
                    val fragment = it as BaseFragment
                    if (!fragment.isLoaded()) {
                        fragment.onDataChanged()
                    }
                    isHomeworkPageSelected = fragment is StudentsTabFragment
                }

                batch?.let {
                    val location = pagerAdapter.getPageTitle(binding.viewPager.currentItem)
                    sendAnalyticsEvent(location, it.batchId, it.batchCode)
                }
            }
        })

        // A parent asking for the videos tab gets neither the tab selection nor the video;
        // everyone else gets the scroll first.
        openTab?.let { tab ->
            // parents cannot open a video link
            if ("VIDEOS".equals(tab, true) && presenter.getUser().roleId == AppConstants.ROLE_TYPE.PARENT.value) {
                return@let
            }

            scrollToOpenTab()
            if ("VIDEOS".equals(tab, true)) {
                // The video link comes from the "PARAM_THREE" extra and is transformed first when
                // ViewUtils reports that it needs decoding. A missing extra skips this block
                // silently.
                var url = intent.getStringExtra("PARAM_THREE")
                url?.let {
                    if (ViewUtils.needsDecoding(url)) {
                        url = ViewUtils.transform(url)
                    }
                    // The isEmpty() != false test is true for both a null and an empty link, so
                    // either case, or a missing batch code, shows the invalid-link message instead
                    // of opening the video.
                    if (url?.isEmpty() != false || batchCode.isNullOrEmpty()) {
                        showMessageRes(R.string.invalid_link_message)
                        return@let
                    } else {
                        presenter.openVideoLink(url!!, batchCode ?: return)
                    }
                }
            }
        }
    }

    /**
     * Fills the header from the loaded batch, trimming the name. While the batch is null, all
     * three views get null text.
     */
    fun bindBatchHeader() {
        binding.titleView.text = batch?.name?.trim()
        binding.subjectView.text = batch?.subjectName
        binding.courseView.text = batch?.courseName
    }

    /**
     * Injection must come first, because attachView uses the lateinit presenter that inject sets.
     */
    fun injectDependencies() {
        activityComponent.inject(this)
        presenter.attachView(this)
    }

    /**
     * Starts the overview's load only if it has not loaded yet, so repeated ready calls do not
     * reload it.
     */
    override fun onFragmentReady() {
        if (overviewFragment != null && !overviewFragment!!.isLoaded()) {
            overviewFragment?.onDataChanged()
        }
    }

    override fun onFragmentReadyRefresh() {
    }

    override fun onDaysLoaded(days: ArrayList<Day>, wasDeleted: Boolean) {

    }

    override fun onRefreshRequested() {
    }

    override fun onRetry() {
    }
}
