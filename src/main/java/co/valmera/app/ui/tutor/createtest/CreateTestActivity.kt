/*
 * Runs a step-by-step screen for assigning a test to the batch passed in the launching intent. It
 * builds a TestBaseModel from presenter and batch data and shows the test-type step first. From
 * there the path depends on the type: offline tests go straight to timings, practice tests go to a
 * question-paper upload, and other tests go through subject (shown only when there is more than
 * one subject), chapter, topic and timings. Step fragments report choices through listener
 * callbacks, which this class stores in fields and passes back in when it recreates a step.
 * currentFragmentTag records the visible step and drives back navigation and the step counter in
 * the menu; the presenter supplies subjects and batch settings, saves or creates the test, and the
 * final test is returned through setResult.
 */
package co.valmera.app.ui.tutor.createtest

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentTransaction
import butterknife.ButterKnife
import co.valmera.app.data.analytics.AnalyticsTracker
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.batch.settings.BatchSettingsModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.tests.Topic
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Selectable
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.app.ui.common.attachment.AttachmentUploadDialog
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.dialogs.ConfirmDialog
import co.valmera.app.ui.common.utils.singleitemselector.SelectSingleItemFragment
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity
import co.valmera.app.ui.tutor.createbatch.batchupdate.UpdateBatchActivity
import co.valmera.app.ui.tutor.createtest.practice.PracticeQuestionPaperFragment
import co.valmera.app.ui.tutor.createtest.selectchapter.SelectChapterFragment
import co.valmera.app.ui.tutor.createtest.selecttopic.SelectTopicFragment
import co.valmera.app.ui.tutor.createtest.testtimings.TestTimingsFragment
import co.valmera.app.ui.tutor.createtest.testtype.TestTypeFragment
import co.valmera.app.utils.AnalyticsManager
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.AppConstants.ONLINE_TEST_TYPE
import co.valmera.app.utils.AppConstants.STATUS
import co.valmera.app.utils.AppConstants.TEST_TYPE
import co.valmera.app.utils.CrashLogger
import co.valmera.app.utils.DateUtils2
import co.valmera.vs.R
import java.io.File
import java.util.Calendar
import java.util.HashMap
import javax.inject.Inject

/**
 * Each step fragment is built again on every visit from the values kept in the fields below, so
 * those fields are the wizard's memory between steps.
 */
class CreateTestActivity : BaseActivity(), CreateTestView, TestTypeFragment.TestTypeListener,
    SelectChapterFragment.ChapterSelectionListener, SelectTopicFragment.TopicSelectionListener,
    TestTimingsFragment.TestTimingsListener, PracticeQuestionPaperFragment.PracticeQuestionListener {

    /**
     * Overwritten by each show*Step method except showPracticeQuestionPaper, so it holds only the
     * most recent transaction.
     */
    var fragmentTransaction: FragmentTransaction? = null
    private var toolbar: Toolbar? = null
    private var batch: BatchBaseModel? = null
    /**
     * Set to the intent's batch in initTestModel and changeable through setSelectedBatch; it is
     * handed to TestTypeFragment, while batch stays the intent's batch.
     */
    private var selectedBatch: BatchBaseModel? = null
    private var test: TestBaseModel? = null
    /**
     * Starts at 1; submitTest copies it into the test only on the online CLP_CMS path.
     */
    var numberOfAttempts: Long = 1
    var chapters: ArrayList<NameId>? = null
    /**
     * Never null; onSubjectsLoaded replaces its contents in place. Its size chooses the
     * back-navigation target, the menu step labels and the branch in onTestTypeSubmitted.
     */
    var subjects: ArrayList<NameId> = ArrayList()
    var selectedChapter: Selectable? = null
    var selectedSubject: Selectable? = null
    var topics: ArrayList<Topic>? = null
    /**
     * Filled by onAllTopicsUpdated, while topics is filled by onTutorTopicsUpdated; both lists are
     * passed to SelectTopicFragment.
     */
    private var selectedTopics: ArrayList<Topic>? = null
    var selectedTopic: Selectable? = null
    var topicQuery: String? = null
    /**
     * dateCalendar and timeCalendar are merged in submitTest on the non-CMS path; the start, end
     * and result calendars are used only on the online CLP_CMS path.
     */
    var dateCalendar: Calendar? = null
    var timeCalendar: Calendar? = null
    var startTimeCalendar: Calendar? = null
    var endTimeCalendar: Calendar? = null
    var resultTimeCalendar: Calendar? = null
    /**
     * Only ever set to true, in onBatchSettingsLoaded; it decides whether the missing-subjects
     * dialog is shown in onTestTypeSubmitted.
     */
    var hasOwnerAccess = false

    @field:Inject
    lateinit var presenter: PresenterContract<CreateTestView>
    /**
     * Null until initTestModel shows the first step; compared against fragment TAG constants and
     * the literal "PracticeTestQuestionPaperFragment".
     */
    private var currentFragmentTag: String? = null
    private var batches: ArrayList<BatchBaseModel>? = null
    private var attachments: ArrayList<Attachment>? = null
    /**
     * maxScore, negativeMarks and resultCheck stay null until their setters run, and
     * uploadAttachmentsWithSettings creates nothing until all three are set.
     */
    var maxScore: Double? = null
    private var passingScore: Double = 0.0
    var negativeMarks: Double? = null
    var resultCheck: Int? = null
    /**
     * Set by openWebView; once true, uploadAttachmentsWithSettings calls createPracticeTest with
     * the stored width and height instead of createTest.
     */
    var webViewShown = false
    var webViewWidth: Int? = null
    var webViewHeight: Int? = null

    override fun getViewModel(): ActivityComponent? {
        return null
    }

    companion object {
        /**
         * Request code for CMSWebviewActivity; onActivityResult finishes with the current test
         * when that screen returns the test-listing state.
         */
        const val RC_CREATE_FOR_STUDENTS = 101
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is first forwarded to the practice question-paper fragment, when one is
        // attached under that tag, so it can handle its own requests.
        val fragment = supportFragmentManager.findFragmentByTag("PracticeTestQuestionPaperFragment")
        fragment?.onActivityResult(requestCode, resultCode, data)
        // This value equals the request code passed to startActivityForResult for
        // UpdateBatchActivity in onTestTypeSubmitted, and the result code is compared against a
        // custom value, not RESULT_OK.
        val selectImageRequestCode = 9432
        val batchSettingsUpdatedResultCode = 12311

        if (requestCode == selectImageRequestCode) {
            if (resultCode == batchSettingsUpdatedResultCode) {
                if (data != null) {
                    val batchDetails: BatchBaseModel? =
                        data.getParcelableExtra("param_batch_details")

                    // A returned batch code overwrites the stored one only when it is a valid
                    // string, and it is copied into both batch and test so the saved test carries
                    // it.
                    if (batchDetails != null && ViewUtils.isValidString(batchDetails.batchCode)) {
                        batch?.batchCode = batchDetails.batchCode
                        test?.batchCode = batchDetails.batchCode
                    }
                }
                // Settings are fetched again even when no data came back, so hasOwnerAccess is
                // recomputed after the batch was edited.
                batch?.let { presenter.fetchBatchSettings(it.batchId, it.courseId) }
            }
        }
        if (requestCode == RC_CREATE_FOR_STUDENTS) {
            if (data != null) {
                // The test is finished with null sharing data only when the web screen reports the
                // listing state; any other result leaves the wizard open.
                if (data.getStringExtra("PARAM_TEST_STATE") == AppConstants.TEST_STATE.TEST_LISTING_SCREEN.value) {
                    //test success
                    test?.let { finishWithTest(it, null) }
                }
            }
        }
    }

    override fun onBackPressed() {
        // super is not called, so the system never pops the fragment back stack here; going back
        // instead commits a new transaction for the previous step.
        trackEvent("Test back button click")
        handleBackNavigation()
    }

    /**
     * Maps the current step to the previous one. For example, an online test with three subjects
     * on the chapter step goes back to the subject picker, while with one subject the picker was
     * skipped going forward, so back returns to test type. An unmatched tag, such as null, does
     * nothing.
     */
    fun handleBackNavigation() {
        when {
            currentFragmentTag == TestTypeFragment.TAG -> {
                finish()
            }

            currentFragmentTag == SelectSingleItemFragment.TAG -> {
                showTestTypeStep()
                currentFragmentTag = TestTypeFragment.TAG
                setToolbarTitle(getString(R.string.assign_test))
            }

            // With zero or one subject the subject step was never shown, so back from chapters
            // goes to the test type.
            currentFragmentTag == SelectChapterFragment.TAG && subjects.size <= 1 -> {
                showTestTypeStep()
                currentFragmentTag = TestTypeFragment.TAG
                setToolbarTitle(getString(R.string.assign_test))
            }

            currentFragmentTag == SelectChapterFragment.TAG && subjects.size > 1 -> {
                setToolbarTitle(getString(R.string.select_subject))
                currentFragmentTag = SelectSingleItemFragment.TAG
                showSubjectStep()
            }

            currentFragmentTag == SelectTopicFragment.TAG -> {
                showChapterStep()
                currentFragmentTag = SelectChapterFragment.TAG
                setToolbarTitle(getString(R.string.select_chapter))
            }

            // Offline tests jump from test type straight to timings, so back mirrors that; all
            // other types return to topics.
            currentFragmentTag == TestTimingsFragment.TAG -> {
                if (test?.testType == TEST_TYPE.Offline.value) {
                    showTestTypeStep()
                    currentFragmentTag = TestTypeFragment.TAG
                    setToolbarTitle(getString(R.string.assign_test))
                } else {
                    showTopicStep()
                    currentFragmentTag = SelectTopicFragment.TAG
                    setToolbarTitle(getString(R.string.select_topic))
                }
            }

            // The practice question paper is reached straight from the test-type step.
            currentFragmentTag == "PracticeTestQuestionPaperFragment" -> {
                showTestTypeStep()
                currentFragmentTag = TestTypeFragment.TAG
                setToolbarTitle(getString(R.string.assign_test))
            }
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_batch)
        // Setup happens only when the batch extra is present; otherwise the activity shows an
        // error and finishes without injecting, so the presenter is never attached on that path.
        if (intent != null && intent.getParcelableExtra<BatchBaseModel>("param_batch_details") != null) {
            batch = intent.getParcelableExtra("param_batch_details")
            initInjection()
            initTestModel()
        } else {
            showMessageRes(R.string.error_creating_test)
            finish()
        }
    }

    /**
     * Uses the single menu item as a step counter. Offline tests use the two-step labels and
     * practice tests the four-step ones; other types use four steps with exactly one subject and
     * five otherwise. For example, an online test with three subjects on the topic step gets
     * step_4_5.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        val option = menu.findItem(R.id.option_1)
        //if offline test is being assigned
        if (test?.testType == TEST_TYPE.Offline.value) {
            if (currentFragmentTag == TestTypeFragment.TAG)
                option.title = getString(R.string.step_1_2)
            else
                option.title = getString(R.string.step_2_2)
        } else if (test?.testType == TEST_TYPE.Practice.value) {
            if (currentFragmentTag == TestTypeFragment.TAG)
                option.title = getString(R.string.step_1_4)
            else
                option.title = getString(R.string.step_2_4)
        } else {
            // Reached only for types other than offline and practice; zero or several subjects
            // fall to the Online check below.
            if (subjects.size == 1) {
                if (currentFragmentTag == TestTypeFragment.TAG)
                    option.title = getString(R.string.step_1_4)
                else if (currentFragmentTag == SelectChapterFragment.TAG)
                    option.title = getString(R.string.step_2_4)
                else if (currentFragmentTag == SelectTopicFragment.TAG)
                    option.title = getString(R.string.step_3_4)
                else if (currentFragmentTag == TestTimingsFragment.TAG)
                    option.title = getString(R.string.step_4_4)
            } else {
                if (test?.testType == TEST_TYPE.Online.value) {
                    if (currentFragmentTag == TestTypeFragment.TAG)
                        option.title = getString(R.string.step_1_5)
                    else if (currentFragmentTag == SelectSingleItemFragment.TAG)
                        option.title = getString(R.string.step_2_5)
                    else if (currentFragmentTag == SelectChapterFragment.TAG)
                        option.title = getString(R.string.step_3_5)
                    else if (currentFragmentTag == SelectTopicFragment.TAG)
                        option.title = getString(R.string.step_4_5)
                    else if (currentFragmentTag == TestTimingsFragment.TAG)
                        option.title = getString(R.string.step_5_5)

                } else {
                    //practice test is being assigned
                    if (test != null && test?.testType == TEST_TYPE.Practice.value) {
                        if (currentFragmentTag == TestTypeFragment.TAG)
                            option.title = getString(R.string.step_1_4)
                    }
                }
            }
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            handleBackNavigation()
            return true
        }
        return super.onOptionsItemSelected(item)

    }

    /**
     * Runs again each time the menu is prepared, for example after invalidateOptionsMenu in
     * onSubjectsLoaded. Practice is not checked before the subject count here, so a practice test
     * in a one-subject batch gets the labels of the subjects.size == 1 branch.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val option = menu.findItem(R.id.option_1)
        //if offline test is being assigned
        if (test?.testType == TEST_TYPE.Offline.value) {
            if (currentFragmentTag == TestTypeFragment.TAG)
                option.title = getString(R.string.step_1_2)
            else
                option.title = getString(R.string.step_2_2)
        } else {
            if (subjects.size == 1) {
                if (currentFragmentTag == TestTypeFragment.TAG)
                    option.title = getString(R.string.step_1_4)
                else if (currentFragmentTag == SelectChapterFragment.TAG)
                    option.title = getString(R.string.step_2_4)
                else if (currentFragmentTag == SelectTopicFragment.TAG)
                    option.title = getString(R.string.step_3_4)
                else if (currentFragmentTag == TestTimingsFragment.TAG)
                    option.title = getString(R.string.step_4_4)
            } else {
                if (test?.testType == TEST_TYPE.Online.value) {
                    if (currentFragmentTag == TestTypeFragment.TAG)
                        option.title = getString(R.string.step_1_5)
                    else if (currentFragmentTag == SelectSingleItemFragment.TAG)
                        option.title = getString(R.string.step_2_5)
                    else if (currentFragmentTag == SelectChapterFragment.TAG)
                        option.title = getString(R.string.step_3_5)
                    else if (currentFragmentTag == SelectTopicFragment.TAG)
                        option.title = getString(R.string.step_4_5)
                    else if (currentFragmentTag == TestTimingsFragment.TAG)
                        option.title = getString(R.string.step_5_5)

                } else {
                    //practice test is being assigned
                    if (test?.testType == TEST_TYPE.Practice.value) {
                        if (currentFragmentTag == TestTypeFragment.TAG)
                            option.title = getString(R.string.step_1_4)
                        else if (currentFragmentTag == SelectSingleItemFragment.TAG)
                            option.title = getString(R.string.step_2_4)
                    }
                }
            }
        }

        return super.onPrepareOptionsMenu(menu)
    }


    /**
     * The order is required: views are bound, injection sets the lateinit presenter, then the view
     * is attached. initTestModel calls the presenter, so this must run before it.
     */
    fun initInjection() {
        setUnbinder(ButterKnife.bind(this))
        activityComponent.inject(this)
        presenter.onAttach(this)
    }


    fun initTestModel() {
        // Must run before any setToolbarTitle call, which installs this toolbar as the action bar.
        toolbar = findViewById(R.id.toolbar)

        // A fresh model filled from presenter user data and the intent batch; setSelectedBatch
        // makes the intent batch the default selection for TestTypeFragment.
        test = TestBaseModel()
        test?.userId = presenter.getUserId()
        test?.tutorName = presenter.getTutorName()
        test?.batchCode = batch?.batchCode
        test?.batchName = batch?.name
        test?.subjectName = batch?.subjectName
        batch?.let {
            test?.subjectId = it.subjectId
            test?.batchId = it.batchId
            setSelectedBatch(it)
        }
        setToolbarTitle(getString(R.string.assign_test))
        showTestTypeStep()
        // Both requests run after the first step is shown; the settings response sets
        // hasOwnerAccess through onBatchSettingsLoaded.
        presenter.fetchTests(batch?.batchCode)
        batch?.let { presenter.fetchBatchSettings(it.batchId, it.courseId) }
    }


    /**
     * Called on every step change; it reinstalls the toolbar and enables home-as-up, so the arrow
     * reaches onOptionsItemSelected and then handleBackNavigation.
     */
    fun setToolbarTitle(title: String) {
        toolbar?.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.title = title
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }


    /**
     * Callbacks from here to onTopicSelected only store values; showChapterStep and showTopicStep
     * pass them back to the recreated fragments. Passing null clears a choice, which
     * showSubjectStep and onTestUpdated use for resets.
     */
    override fun onChaptersUpdated(chapters: ArrayList<NameId>?) {
        this.chapters = chapters
    }

    override fun onAllTopicsUpdated(topics: ArrayList<Topic>?) {
        this.selectedTopics = topics
    }

    override fun onTutorTopicsUpdated(topics: ArrayList<Topic>?) {
        this.topics = topics
    }

    override fun onChapterSelected(chapter: Selectable?) {
        this.selectedChapter = chapter
    }

    override fun onSelectionTypeSet(selectionType: String?) {
        this.topicQuery = selectionType
    }

    override fun onTopicSelected(topic: Selectable?) {
        selectedTopic = topic
    }

    /**
     * The type is written into the test at once, so menu labels and back navigation already
     * reflect it before the step is submitted.
     */
    override fun setTestType(type: Int) {
        test?.testType = type
        setToolbarTitle(getString(R.string.assign_test))
    }

    override fun setPassingScore(passingScore: Double) {
        this.passingScore = passingScore
    }


    override fun setAttachments(attachments: ArrayList<Attachment>) {
        this.attachments = attachments
    }

    override fun setDate(date: Calendar) {
        this.dateCalendar = date
    }

    override fun setTime(time: Calendar) {
        this.timeCalendar = time

    }

    override fun setStartTime(time: Calendar) {
        this.startTimeCalendar = time

    }

    override fun setEndTime(time: Calendar) {
        this.endTimeCalendar = time

    }

    override fun setResultTime(resultTime: Calendar) {
        this.resultTimeCalendar = resultTime
    }

    override fun setBatches(batches: ArrayList<BatchBaseModel>) {
        this.batches = batches
    }

    override fun setSelectedBatch(selectedBatch: BatchBaseModel) {
        this.selectedBatch = selectedBatch
    }

    override fun setMaxScore(maxScore: Double) {
        this.maxScore = maxScore
    }

    override fun setNegativeMarks(negativeMarks: Double) {
        this.negativeMarks = negativeMarks
    }

    override fun setResultCheckOption(checkOption: Int) {
        this.resultCheck = checkOption
    }

    override fun setAttemptCount(attempts: Long) {
        this.numberOfAttempts = attempts

    }

    override fun setSendSms(sms: Boolean) {
        this.test?.sendSMS = sms
    }

    override fun setRemindSms(remindSms: Boolean) {
        if (remindSms) {
            // The boolean is stored in the test's int field as 1 for true and 0 for false.
            this.test?.resultSMS = 1
        } else {
            this.test?.resultSMS = 0
        }
    }

    override fun setResultCheck(status: Int) {
        this.test?.resultCheck = status
    }


    /**
     * UI Transactions
     */

    fun showSubjectStep() {
        // Shows the subject picker built from subjects and keeps the last confirmed subject in
        // selectedSubject.
        fragmentTransaction = supportFragmentManager.beginTransaction()
        val selectSubjectFragment = SelectSingleItemFragment.newInstance(subjects, false, true)
        // When the picker is confirmed with a selection, the subject goes into the test. The
        // chapter choice and cached chapter list are cleared only when the subject id changed:
        // moving from id 7 to 9 clears them, while confirming 7 again keeps them.
        selectSubjectFragment.setOnDoneListener {
            val selectedSubject = selectSubjectFragment.getSelectedItem()
            if (selectedSubject != null) {
                this.selectedSubject = selectedSubject
                val previousSubjectId = test?.subjectId
                test?.subjectId = selectedSubject.itemId.toInt()
                test?.subjectName = selectedSubject.itemName
                if (test == null || previousSubjectId != test?.subjectId) {
                    onChapterSelected(null)
                    onChaptersUpdated(null)
                }
                setToolbarTitle(getString(R.string.select_chapter))
                showChapterStep()
            } else {
                showMessageRes(R.string.please_select_subject)
            }
        }
        // A listener is registered on each call; whenever the back stack changes while the subject
        // step is current, it puts the last chosen subject back into this fragment instance.
        supportFragmentManager.addOnBackStackChangedListener {
            if (currentFragmentTag == SelectSingleItemFragment.TAG) {
                selectedSubject?.let { selectSubjectFragment.setSelectedItem(it) }
            }
        }
        fragmentTransaction?.replace(R.id.frame_layout, selectSubjectFragment, SelectSingleItemFragment.TAG)
                ?.addToBackStack(SelectSingleItemFragment.TAG)
        fragmentTransaction?.commit()
        currentFragmentTag = SelectSingleItemFragment.TAG
    }

    fun showChapterStep() {
        fragmentTransaction =
            supportFragmentManager.beginTransaction()


        // The cached chapter list and selection are passed in, so returning to this step shows the
        // earlier state unless a subject change cleared it.
        fragmentTransaction
                ?.replace(
                    R.id.frame_layout,
                    SelectChapterFragment.newInstance(test, chapters, selectedChapter),
                    SelectChapterFragment.TAG
                )
                ?.addToBackStack(SelectChapterFragment.TAG)
        fragmentTransaction?.commit()
        currentFragmentTag = SelectChapterFragment.TAG
    }

    fun showTopicStep() {
        fragmentTransaction = supportFragmentManager.beginTransaction()
        // Both topic lists, the chosen topic and the query string are passed in; onTestUpdated
        // clears them when the chapter changes.
        fragmentTransaction?.replace(R.id.frame_layout, SelectTopicFragment.newInstance(test, topics, selectedTopics, selectedTopic, topicQuery), SelectTopicFragment.TAG)
                ?.addToBackStack(SelectTopicFragment.TAG)
        fragmentTransaction?.commit()
        currentFragmentTag = SelectTopicFragment.TAG
    }

    fun showTestTypeStep() {
        fragmentTransaction = supportFragmentManager.beginTransaction()
        // Receives the batch list and selected batch so the first step can show the current
        // choice.
        fragmentTransaction?.replace(R.id.frame_layout, TestTypeFragment.newInstance(test, batches, selectedBatch, false, -1), TestTypeFragment.TAG)
                ?.addToBackStack(TestTypeFragment.TAG)
        fragmentTransaction?.commit()
        currentFragmentTag = TestTypeFragment.TAG
    }

    fun showPracticeQuestionPaper() {
        // This literal tag must match the one used in onActivityResult, handleBackNavigation,
        // countUploadedAttachments and the upload methods, which find or test this step by string.
        supportFragmentManager.beginTransaction().replace(R.id.frame_layout, PracticeQuestionPaperFragment.newInstance(batch), "PracticeTestQuestionPaperFragment").addToBackStack("PracticeTestQuestionPaperFragment").commit()
        currentFragmentTag = "PracticeTestQuestionPaperFragment"
    }

    fun showTimingsStep() {
        fragmentTransaction = supportFragmentManager.beginTransaction()
        // Gets every stored calendar, so going back and forward again shows the earlier date and
        // time choices.
        fragmentTransaction?.replace(R.id.frame_layout, TestTimingsFragment.newInstance(batch, test, dateCalendar, timeCalendar, startTimeCalendar, endTimeCalendar, resultTimeCalendar, false), TestTimingsFragment.TAG)
                ?.addToBackStack(TestTimingsFragment.TAG)
        fragmentTransaction?.commit()
        currentFragmentTag = TestTimingsFragment.TAG
    }


    override fun onTestCreated(test: TestBaseModel, data: AppSharingData?) {
        finishWithTest(test, data)
    }

    /**
     * Called when the topic step is done; it stores the updated test, picks the title from the
     * online test type and moves to timings.
     */
    override fun onTestReady(test: TestBaseModel) {
        this.test = test

        if (test.onlineTestType == ONLINE_TEST_TYPE.PRO_PROFS.value)
            setToolbarTitle(getString(R.string.select_deadline))
        else
            setToolbarTitle(getString(R.string.select_start_end_time))


        showTimingsStep()
    }

    /**
     * Chooses the next step from the submitted type. Offline goes to timings and practice to the
     * question paper. Any other type needs subjects: one subject is chosen automatically and goes
     * to chapters, several open the picker, and none leads to the missing-information dialog.
     */
    override fun onTestTypeSubmitted(test: TestBaseModel) {
        this.test = test
        if (test.testType == TEST_TYPE.Offline.value) {
            setToolbarTitle(getString(R.string.select_test_time))
            showTimingsStep()
        } else if (test.testType == TEST_TYPE.Practice.value) {
            setToolbarTitle(getString(R.string.upload_que_paper))
            showPracticeQuestionPaper()
        } else if (subjects.size > 0) {
            if (subjects.size == 1) {
                // Auto-selection follows the same rule as the picker: the chapter state is cleared
                // only when the subject id differs from the test's previous one.
                selectedSubject = subjects[0]
                selectedSubject?.let {
                    val previousSubjectId = this.test?.subjectId
                    this.test?.subjectId = it.itemId.toInt()
                    this.test?.subjectName = it.itemName
                    if (this.test == null || previousSubjectId != this.test?.subjectId) {
                        onChapterSelected(null)
                        onChaptersUpdated(null)
                    }
                }
                setToolbarTitle(getString(R.string.select_chapter))
                showChapterStep()
            } else {
                setToolbarTitle(getString(R.string.select_subject))
                showSubjectStep()
            }
        } else {
            // No subjects in this batch: only an owner may open the batch details to add them
            val dialog: Dialog = ConfirmDialog(this, 4, R.drawable.ic_delete_dialog,
                    getString(R.string.missing_info),
                    getString(R.string.we_require_details_regarding_what_subjects),
                    getString(R.string.add_batch_details), object : ConfirmDialog.ConfirmDialogListener {
                override fun onPositiveClick(from: Int) {
                    val intent = Intent(this@CreateTestActivity, UpdateBatchActivity::class.java)
                    intent.putExtra("param_batch_details", batch)
                    intent.putExtra("OPEN_FROM_SETTINGS", false)
                    // The request code here equals the value checked in onActivityResult, where a
                    // matching result updates the batch code and fetches settings again.
                    startActivityForResult(intent, 9432)
                }

                override fun onNegativeClick(from: Int) {
                }
            }, true, getString(R.string.cancel), true)
            // The dialog is always built but shown only with owner access; other users get the
            // access error.
            if (hasOwnerAccess) {
                dialog.show()
            } else {
                showErrorRes(R.string.faculty_access_error)
            }
        }
    }

    fun finishWithTest(test: TestBaseModel, data: AppSharingData?) {
        // The online label is logged only for online tests when the presenter reports owner
        // access; every other case, including online tests without owner access, logs the offline
        // label.
        if (test.testType == TEST_TYPE.Online.value && presenter.isOwnerAccess()) {
            trackEvent("Online test create", batch)
        } else {
            trackEvent("Offline test create", batch)
        }
        showMessage(getString(R.string.test_assigned_successfully))
        // The caller receives the test and the optional sharing data as extras, with RESULT_OK.
        val intent = Intent()
        intent.putExtra("param_test", test)
        intent.putExtra("PARAM_SHAREABILITY_DATA", data)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun trackTestCreated(test: TestBaseModel) {
        // Without braces this if covers only the online/offline log; the SMS events below are
        // logged and tracked in every case.
        if (AnalyticsManager.getInstance().getClient(this) != null)
            if (test.testType == TEST_TYPE.Online.value) {
                AppConstants.logEvent("Online Test Create")
            } else {
                AppConstants.logEvent("Offline Test Create")
            }
        if (test.sendSMS) {
            AppConstants.logEvent("Test create SMS")
            AppConstants.trackEvent(this, "Test create SMS")
        } else {
            AppConstants.logEvent("Test create NON SMS")
            AppConstants.trackEvent(this, "Test create NON SMS")
        }
    }

    /**
     * The sizes are kept for createPracticeTest; the web screen's result comes back under
     * RC_CREATE_FOR_STUDENTS and can finish the activity.
     */
    override fun openWebView(url: String, width: Int, height: Int) {
        webViewShown = true
        webViewWidth = width
        webViewHeight = height
        startActivityForResult(Intent(this, CMSWebviewActivity::class.java).putExtra("PARAM_CMS_URL", url), RC_CREATE_FOR_STUDENTS)
    }

    override fun submitTest() {
        // Online CLP_CMS tests take start and end times from their own calendars. The result time
        // is set only when the result check is YES and a result calendar exists, otherwise it is
        // cleared. The attempt count is copied before saving.
        if (test?.testType == TEST_TYPE.Online.value && test?.onlineTestType == ONLINE_TEST_TYPE.CLP_CMS.value) {
            test?.startTime =
                    DateUtils2.formatDate(startTimeCalendar?.time, this.getString(R.string.valmera_date_format))
            test?.endTime =
                    DateUtils2.formatDate(endTimeCalendar?.time, this.getString(R.string.valmera_date_format))

            if (test?.resultCheck == STATUS.YES.value && resultTimeCalendar != null) {
                test?.resultTime =
                        DateUtils2.formatDate(resultTimeCalendar?.time, this.getString(R.string.valmera_date_format))
            } else {
                test?.resultTime = null
            }
            if (test != null) {
                test?.numberOfAttempts = numberOfAttempts
            }
            presenter.saveTest(test)

        } else {
            if (dateCalendar != null && timeCalendar != null) {
                // Copies the hour and minute of timeCalendar into dateCalendar in place. For
                // example, a date of the 5th and a time of 14:30 become 14:30 on the 5th; seconds
                // come from dateCalendar. Without both calendars no merge happens.
                dateCalendar!!.set(Calendar.HOUR_OF_DAY, timeCalendar!!.get(Calendar.HOUR_OF_DAY))
                dateCalendar!!.set(Calendar.MINUTE, timeCalendar!!.get(Calendar.MINUTE))
            }
            val time = DateUtils2.formatDate(dateCalendar?.time, this.getString(R.string.valmera_date_format))
            // On this path online tests store the merged time as endTime, and all other types
            // store it as startTime.
            if (test?.testType == TEST_TYPE.Online.value)
                test?.endTime = time
            else
                test?.startTime = time
            presenter.saveTest(test)
        }

    }


    /**
     * Collects local file paths only once a step is shown, and uploads them through a dialog after
     * checking file sizes. If there are no local paths, the stored attachments go straight on to
     * test creation.
     */
    override fun uploadAttachments() {
        var filePaths = ArrayList<String>()

        if (currentFragmentTag != null)
            filePaths = collectAttachmentPaths()

        if (filePaths.size > 0) {
            if (areFilesValid(filePaths)) {
                val totalFilesCount = filePaths.size
                AttachmentUploadDialog(this, filePaths, presenter.getDataManager(), object : AttachmentUploadDialog.UploadCallback {
                    override fun onUploadCancelled() {
                        showMessageRes(R.string.attachment_upload_cancelled)
                    }

                    override fun onUploadFinished(attachments: ArrayList<Attachment>) {
                        // The counted value is the number of entries whose isUploaded equals 2. If
                        // that equals the number of files sent, the all-failed message is shown;
                        // otherwise the count is shown, and a zero count moves on to test
                        // creation.
                        val filesFailedCount = countUploadedAttachments(attachments)

                        if (filesFailedCount > 0) {
                            if (filesFailedCount == totalFilesCount) {
                                showUploadErrorDialog(filesFailedCount, true)
                            } else
                                showUploadErrorDialog(filesFailedCount, false)
                        } else {
                            uploadPracticeAttachments(attachments)
                        }

                    }
                }).show()
            } else {
                // Shown when any existing file fails CrashLogger.isFileSizeValid; nothing is
                // uploaded.
                showMessageRes(R.string.file_should_be_1kb_40mb)
            }

        } else {
            attachments?.let { uploadPracticeAttachments(it) }
        }
    }

    /**
     * Returns localPath for every attachment whose url is blank after trimming. For example, three
     * attachments of which one has a url give two paths; an empty list gives an empty result.
     */
    fun getLocalAttachmentPaths(attachments: ArrayList<Attachment>): ArrayList<String> {
        val alreadyUrls = ArrayList<String>()
        attachments.forEach {
            val isAlreadyAdded = it.url.trim().isNotEmpty()

            if (!isAlreadyAdded) {
                alreadyUrls.add(it.localPath)
            }
        }
        return alreadyUrls

    }

    fun collectAttachmentPaths(): ArrayList<String> {
        val filePaths = ArrayList<String>()
        attachments?.let {
            val localAttachmentPaths = getLocalAttachmentPaths(it)
            filePaths.addAll(localAttachmentPaths)
        }
        return filePaths
    }

    /**
     * An empty list returns true, and a path with no file on disk counts as valid; only existing
     * files are size-checked.
     */
    fun areFilesValid(filePaths: ArrayList<String>): Boolean {
        return filePaths.all {
            val file = File(it)
            !file.exists() || CrashLogger.isFileSizeValid(file)
        }

    }

    /**
     * Creates the test only when maxScore, negativeMarks and resultCheck are all set; otherwise it
     * returns without any message. After openWebView it also needs both stored sizes and calls
     * createPracticeTest; otherwise it calls createTest. Inside, it is maxScore.
     */
    fun uploadAttachmentsWithSettings(attachments: ArrayList<Attachment>) {

        maxScore?.let {
            if (negativeMarks != null) {
                if (resultCheck != null) {
                    if (!webViewShown) {
                        presenter.createTest(
                            attachments,
                            test,
                            it,
                            passingScore,
                            negativeMarks!!,
                            resultCheck!!
                        )
                    } else {
                        webViewWidth?.let { widthInches ->
                            webViewHeight?.let { heightInches ->
                                presenter.createPracticeTest(
                                    attachments,
                                    test,
                                    it,
                                    passingScore,
                                    negativeMarks!!,
                                    resultCheck!!,
                                    widthInches,
                                    heightInches
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Retry path from the upload error dialog. Paths are collected only on the practice step,
     * sizes are not checked again, and any failure is reported with its count.
     */
    private fun uploadPendingAttachments() {
        var filePaths = ArrayList<String>()

        if (currentFragmentTag == "PracticeTestQuestionPaperFragment")
            filePaths = collectAttachmentPaths()

        if (filePaths.size > 0) {
            AttachmentUploadDialog(this, filePaths, presenter.getDataManager(), object : AttachmentUploadDialog.UploadCallback {
                override fun onUploadCancelled() {
                    showMessageRes(R.string.attachment_upload_cancelled)
                }

                override fun onUploadFinished(attachments: ArrayList<Attachment>) {
                    val filesFailedCount = countUploadedAttachments(attachments)
                    if (filesFailedCount > 0) {
                        showUploadErrorDialog(filesFailedCount, false)
                    } else {
                        uploadPracticeAttachments(attachments)
                    }
                }
            }).show()
        } else {
            attachments?.let { uploadPracticeAttachments(it) }
        }
    }


    /**
     * Besides counting entries whose isUploaded equals 2, it adds every attachment, failed or not,
     * to the practice fragment when that fragment is attached and visible; the fragment is looked
     * up again for each attachment.
     */
    private fun countUploadedAttachments(attachments: ArrayList<Attachment>): Int {
        var filesFailedCount = 0
        attachments.forEach {

            if (it.isUploaded == 2) {
                filesFailedCount++
            }

            val fragment = supportFragmentManager.findFragmentByTag("PracticeTestQuestionPaperFragment")
            val pplFrag = if (fragment is PracticeQuestionPaperFragment) fragment else null
            if (pplFrag != null && pplFrag.isVisible) {
                pplFrag.addAttachment(it)
            }
        }
        return filesFailedCount
    }

    private fun uploadPracticeAttachments(attachments: ArrayList<Attachment>) {
        // Creation continues only on the practice step and only with at least one attachment;
        // otherwise nothing happens.
        if (currentFragmentTag == "PracticeTestQuestionPaperFragment") {
            if (attachments.size > 0)
                uploadAttachmentsWithSettings(attachments)
        }
    }

    private fun showUploadErrorDialog(filesFailed: Int, isAllUploadFailed: Boolean) {
        // With all files failed a fixed message is used; otherwise the count is prefixed, for
        // example 2 followed by the x_files_failed_to_upload text. The positive button retries
        // through uploadPendingAttachments.
        val description: String = if (isAllUploadFailed)
            getString(R.string.selected_files_failed_to_upload)
        else
            "$filesFailed ${getString(R.string.x_files_failed_to_upload)}"
        ConfirmDialog(this@CreateTestActivity, 3, R.drawable.ic_error,
                getString(R.string.failed_to_upload), description,
                getString(R.string.try_again_caps), object : ConfirmDialog.ConfirmDialogListener {
            override fun onPositiveClick(from: Int) {
                uploadPendingAttachments()
            }

            override fun onNegativeClick(from: Int) {
                //ignore
            }
        }, true, getString(R.string.dismiss), true).show()
    }

    override fun onBatchSettingsLoaded(batchSettings: BatchSettingsModel.BatchSettings) {
        // Access is granted when the current user id matches any owner id, or when any co-owner
        // setting's type equals the text_batch_caps string, ignoring case; that second check does
        // not compare user ids.
        batchSettings.owner.forEach {
            if (presenter.getUserId() == it.id) {
                hasOwnerAccess = true
            }
        }
        batchSettings.batchCoownerSettings.forEach {
            if (it.type.equals(getString(R.string.text_batch_caps), ignoreCase = true)) {
                hasOwnerAccess = true
            }
        }
    }

    override fun onSubjectsLoaded(subjects: ArrayList<NameId>) {
        // The list is replaced in place and the menu is invalidated, so onPrepareOptionsMenu
        // relabels the step counter for the new subject count.
        this.subjects.clear()
        this.subjects.addAll(subjects)
        invalidateOptionsMenu()
    }

    override fun onTestUpdated(test: TestBaseModel) {
        // The topic state is kept only when the previous test had a non-null chapterName equal to
        // the new one and the same chapterId. For example, resubmitting the same chapter keeps the
        // topics, while a new chapter or a previous null name clears them.
        val doSubjectChangeCheck = if (this.test != null && this.test?.chapterName != null &&
            this.test?.chapterName == test.chapterName && this.test?.chapterId == test.chapterId
        ) false else true
        if (doSubjectChangeCheck) {
            onAllTopicsUpdated(null)
            onTutorTopicsUpdated(null)
            onTopicSelected(null)
            onSelectionTypeSet(null)
        }
        this.test = test
        setToolbarTitle(getString(R.string.select_topic))
        showTopicStep()
    }

    /**
     * TRACKER
     */
    fun trackEvent(value: String, batch: BatchBaseModel? = null) {
        // Sends an ACTION property plus batchId when a batch is given; any exception is logged
        // through CrashLogger and not rethrown, so tracking failures never stop navigation.
        try {
            val eventProperties = HashMap<String, Any>()
            eventProperties["ACTION"] = value
            if (batch != null) eventProperties["batchId"] = batch.batchId
            AnalyticsTracker.trackEvent(eventProperties, this)
        } catch (e: Exception) {
            CrashLogger.logException(e)
        }

    }
}
