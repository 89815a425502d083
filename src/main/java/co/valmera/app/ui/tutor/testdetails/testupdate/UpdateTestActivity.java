/*
 * Lets a tutor edit an existing test of a batch. onCreate takes the batch, the test, the student
 * id lists and the practice-test values from the launching intent, attaches the presenter, parses
 * the test's stored times into calendars by test type and shows TestTypeFragment. When
 * onTestLoaded arrives, practice tests go to the question-paper fragment or are saved straight
 * away, and other tests go to the timings fragment. The fragments push edits into this activity's
 * fields through the listener methods. submitTest and onSaveClicked turn those fields into
 * presenter update calls, and results return to the caller with code 5022.
 */
package co.valmera.app.ui.tutor.testdetails.testupdate;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity;
import co.valmera.app.ui.tutor.createtest.testtimings.TestTimingsFragment;
import co.valmera.app.ui.tutor.createtest.testtype.TestTypeFragment;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

import co.valmera.app.data.analytics.AnalyticsTracker;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.common.attachment.AttachmentUploadDialog;
import co.valmera.app.ui.common.utils.dialogs.ConfirmDialog;
import co.valmera.app.ui.tutor.createtest.practice.PracticeQuestionPaperFragment;
import shared.app.core.ui.tutor.testdetails.testupdate.TestUpdatePresenter;
import shared.app.core.ui.tutor.testdetails.testupdate.TestUpdateView;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.CrashLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import javax.inject.Inject;

public class UpdateTestActivity extends BaseActivity implements TestUpdateView, TestTimingsFragment.TestTimingsListener, TestTypeFragment.TestTypeListener, PracticeQuestionPaperFragment.PracticeQuestionListener {

    /**
     * Set in injectDependencies, which runs only when the intent check in onCreate passes; on the
     * failing path it stays null while the activity finishes.
     */
    @Inject
    public TestUpdatePresenter<TestUpdateView> presenter;

    /**
     * Holds only the latest transaction; each show method replaces it with a new one.
     */
    public FragmentTransaction fragmentTransaction;
    /**
     * For online tests other than CLP_CMS, and for offline tests, onCreate assigns one Calendar
     * object to both dateCalendar and timeCalendar. Until setDate or setTime swaps one of them,
     * the hour and minute copy in submitTest copies that object onto itself.
     */
    public Calendar dateCalendar;
    public Calendar timeCalendar;
    /**
     * Used only for online CLP_CMS tests; for practice tests none of the five calendars is parsed,
     * so they stay null.
     */
    public Calendar startTimeCalendar;
    public Calendar endTimeCalendar;
    public Calendar resultTimeCalendar;
    public int totalQuestions;
    /**
     * correctMarks and incorrectMarks start from float extras and are -1.0 when an extra is
     * missing; unattemptedMarks is never read from the intent and stays 0.0 until
     * onUnattemptedMarksChanged.
     */
    public double correctMarks, incorrectMarks, unattemptedMarks;
    public int batchId;
    public int testId;
    public BatchBaseModel batch;
    public TestBaseModel test;
    public long numberOfAttempts;
    /**
     * The YES value is only the starting value; onCreate overwrites it with the intent extra,
     * which falls back to 1.
     */
    public int practiceTestEditable = AppConstants.STATUS.YES.getValue();
    public ArrayList<Attachment> attachments;

    /**
     * Intent extra keys that onCreate reads for the attachment list, batch id and test id.
     */
    public static String KEY_ATTACHMENT_URLS = "PARAM_PRACTICE_TEST_ATTACHMENT_URLS";
    public static String KEY_BATCH_ID = "PARAM_PRACTICE_TEST_BATCH_ID";
    public static String KEY_TEST_ID = "PARAM_PRACTICE_TEST_ID";
    /**
     * -1 when the launching intent has no count; passed unchanged to TestTypeFragment.
     */
    public int studentsInTest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_batch);
        ArrayList<Integer> selectedStudentsId = getIntent().getIntegerArrayListExtra("param_selected_student_ids");
        ArrayList<Integer> unselectedStudentsId = getIntent().getIntegerArrayListExtra("param_unselected_student_ids");
        studentsInTest = getIntent().getIntExtra("param_students_in_test", -1);

        // Batch, test and both student id lists must all be present, or the screen shows an error
        // and closes without attaching the presenter.
        if (getIntent() != null && getIntent().getParcelableExtra("param_batch_details") != null && getIntent().getParcelableExtra("param_test") != null
                        && selectedStudentsId != null && unselectedStudentsId != null) {
            batch = getIntent().getParcelableExtra("param_batch_details");
            test = getIntent().getParcelableExtra("param_test");
            // Attaching the id lists to the test means later presenter update calls carry them
            // along.
            test.setUnselectedIds(unselectedStudentsId);
            test.setSelectedIds(selectedStudentsId);
            numberOfAttempts = test.getNumberOfAttempts();

            practiceTestEditable = getIntent().getIntExtra("PARAM_IS_PRACTICE_TEST_EDITABLE", 1);
            attachments = getIntent().getParcelableArrayListExtra(KEY_ATTACHMENT_URLS);
            // The float extras widen to double, so a missing value gives exactly -1.0.
            correctMarks =  getIntent().getFloatExtra("PARAM_PRACTICE_TEST_COORECT_MARKS", -1.0F);
            incorrectMarks =  getIntent().getFloatExtra("PARAM_PRACTICE_TEST_INCOORECT_MARKS", -1.0F);
            totalQuestions =  getIntent().getIntExtra("PARAM_PRACTICE_TEST_TOTAL_QUES", 0);
            batchId =  getIntent().getIntExtra(KEY_BATCH_ID, 0);
            testId =  getIntent().getIntExtra(KEY_TEST_ID, 0);
            // Injection must come before setupEditScreen, because the fragments it starts can call
            // back into the presenter.
            injectDependencies();
            setupEditScreen();
        } else {
            showMessageRes(R.string.error_updating_test_try_again);
            finish();
        }
    }

    /**
     * Order matters: views are bound, then the component injects the presenter, then onAttach
     * registers this view so presenter callbacks can reach it.
     */
    public final void injectDependencies() {
        setUnbinder(ButterKnife.bind(this));
        getActivityComponent().inject(this);
        presenter.onAttach(this);
    }

    /**
     * Called again whenever the shown fragment changes, only to switch the title text.
     */
    public final void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void setupEditScreen() {
        setupToolbar(getString(R.string.edit_test));

        // Online CLP_CMS tests keep separate start, end and result calendars. Other online tests
        // edit only the end time as date plus time, and offline tests edit the start time.
        if (test.getTestType() == AppConstants.TEST_TYPE.Online.getValue()) {
            if (test.getOnlineTestType() == AppConstants.ONLINE_TEST_TYPE.CLP_CMS.getValue()) {
                startTimeCalendar = DateUtils2.parseTestTime(test.getStartTime(), getString(R.string.date_format_Z_gmt));
                endTimeCalendar = DateUtils2.parseTestTime(test.getEndTime(), getString(R.string.date_format_Z_gmt));
                resultTimeCalendar = DateUtils2.parseTestTime(test.getResultTime(), getString(R.string.date_format_Z_gmt));
            } else {
                dateCalendar = timeCalendar = DateUtils2.parseCalendar(test.getEndTime(), getString(R.string.date_format_Z_gmt));
            }
        } else if (test.getTestType() == AppConstants.TEST_TYPE.Offline.getValue()) {
            dateCalendar = timeCalendar = DateUtils2.parseCalendar(test.getStartTime(), getString(R.string.date_format_Z_gmt));
        }

        showTestTypeFragment();
    }

    public final void showTestTypeFragment() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.frame_layout, TestTypeFragment.newInstance(test, null, batch, true, studentsInTest), TestTypeFragment.TAG);
        fragmentTransaction.commit();
    }

    /**
     * Always returns null here, so this screen supplies no component through this method.
     */
    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The question-paper fragment is found by its tag and given the result, since the result
        // comes to the activity first.
        PracticeQuestionPaperFragment practiceQuestionPaperFragment = (PracticeQuestionPaperFragment) getSupportFragmentManager().findFragmentByTag("PracticeTestQuestionPaperFragment");
        if (practiceQuestionPaperFragment != null) {
            practiceQuestionPaperFragment.onActivityResult(requestCode, resultCode, data);
        }

        // Request code 101 is the one openCmsUrl uses. When the CMS page sends back the
        // test-listing state, this screen returns 5022 with an empty intent and closes.
        if (requestCode == 101 && data != null) {
            String testState = data.getStringExtra("PARAM_TEST_STATE");
            if (testState.equals(AppConstants.TEST_STATE.TEST_LISTING_SCREEN.getValue())) {
                setResult(5022, new Intent());
                finish();
            }
        }
    }

    @Override
    public void onBatchesLoaded(ArrayList<BatchBaseModel> batches) {

    }

    @Override
    public void onBatchLoaded(BatchBaseModel batch) {

    }

    @Override
    public void onStudentsLoaded(int count) {

    }

    /**
     * Records the screen view each time the presenter reports that loading has started.
     */
    @Override
    public void onLoadingStarted() {
        AnalyticsManager.getInstance().track(this);
        AppConstants.trackScreen("Test Update");
    }

    @Override
    public void onTestLoaded(TestBaseModel test) {
        // Replaces the test passed in through the intent, so later edits and saves use the loaded
        // copy.
        this.test = test;

        if (test.getTestType() == AppConstants.TEST_TYPE.Practice.getValue()) {
            // A practice test that can't be edited skips the question paper and is saved at once
            // with null attachments and the marks from the intent.
            if (this.practiceTestEditable == AppConstants.STATUS.NO.getValue()) {
                presenter.updatePracticeTest(null, test, correctMarks, incorrectMarks, unattemptedMarks, totalQuestions, test.getBatchTestId(), testId, batchId);
            } else {
                showQuestionPaperFragment();
                setupToolbar(getString(R.string.upload_que_paper));
            }
        } else {
            setupToolbar(getString(R.string.edit_test_timings));
            showTimingsFragment();
        }
    }


    public final void showQuestionPaperFragment() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // This tag must match the lookups in onActivityResult and syncAttachmentsCountFailures, or
        // those lookups find no fragment.
        fragmentTransaction.replace(R.id.frame_layout, PracticeQuestionPaperFragment.newInstance(batch, test, true, practiceTestEditable, attachments, correctMarks, incorrectMarks, totalQuestions), "PracticeTestQuestionPaperFragment").addToBackStack("PracticeTestQuestionPaperFragment");
        fragmentTransaction.commit();
    }

    public final void showTimingsFragment() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.frame_layout, TestTimingsFragment.newInstance(batch, test, dateCalendar, timeCalendar, startTimeCalendar, endTimeCalendar, resultTimeCalendar, true), TestTimingsFragment.TAG).addToBackStack(TestTimingsFragment.TAG);
        fragmentTransaction.commit();
    }

    /**
     * Back always closes the whole screen and never pops the fragment back stack.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like Back and closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setEndTime(Calendar calendar) {
        this.endTimeCalendar = calendar;
    }

    @Override
    public void setResultTime(Calendar calendar) {
        this.resultTimeCalendar = calendar;
    }

    @Override
    public void setStartTime(Calendar calendar) {
        this.startTimeCalendar = calendar;
    }

    @Override
    public void submitTest() {
        String startTime = null;
        String endTime;

        // The CLP_CMS branch writes all three times onto the test and leaves startTime set, while
        // the other branch sends a null startTime.
        if (test.getTestType() == AppConstants.TEST_TYPE.Online.getValue() && test.getOnlineTestType() == AppConstants.ONLINE_TEST_TYPE.CLP_CMS.getValue()) {
            test.setStartTime(DateUtils2.formatDate(startTimeCalendar.getTime(), getString(R.string.valmera_date_format)));
            test.setEndTime(DateUtils2.formatDate(endTimeCalendar.getTime(), getString(R.string.valmera_date_format)));

            // The result time is kept only when result checking is YES and a result calendar
            // exists; otherwise it is cleared to null.
            if (test.getResultCheck() == AppConstants.STATUS.YES.getValue() && resultTimeCalendar != null) {
                test.setResultTime(DateUtils2.formatDate(resultTimeCalendar.getTime(), getString(R.string.valmera_date_format)));
            } else {
                test.setResultTime(null);
            }

            endTime = test.getEndTime();
            // Saves the attempt count that setAttemptCount last stored, or the count read from the
            // intent.
            test.setNumberOfAttempts(numberOfAttempts);
            startTime = test.getStartTime();
        } else {
            // Combine the picked date with the picked time of day
            Calendar finalCalendar = dateCalendar;
            // Example: dateCalendar on the picked day at 00:00 and timeCalendar at 14:30 give that
            // day at 14:30. Seconds and milliseconds stay as in dateCalendar, and dateCalendar
            // itself changes because finalCalendar is the same object.
            finalCalendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
            finalCalendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));

            endTime = DateUtils2.formatDate(finalCalendar.getTime(), getString(R.string.valmera_date_format));
            // The one combined string becomes the end time for online tests and the start time for
            // offline ones, and either way it is passed as the second argument to updateTest.
            if (test.getTestType() == AppConstants.TEST_TYPE.Online.getValue()) {
                test.setEndTime(endTime);
            } else {
                test.setStartTime(endTime);
            }
        }

        presenter.updateTest(test, endTime, startTime);
    }

    @Override
    public void setDate(Calendar calendar) {
        this.dateCalendar = calendar;
    }

    @Override
    public void setTime(Calendar calendar) {
        this.timeCalendar = calendar;
    }

    @Override
    public void setAttemptCount(long attemptCount) {
        this.numberOfAttempts = attemptCount;
    }

    @Override
    public void setSendSms(boolean sendSms) {
        test.setSendSMS(sendSms);
    }

    @Override
    public void setRemindSms(boolean remindSms) {
        // The test stores this flag as an int, 1 for on and 0 for off.
        if (remindSms) {
            test.setResultSMS(1);
        } else {
            test.setResultSMS(0);
        }
    }

    @Override
    public void setResultCheck(int resultCheck) {
        test.setResultCheck(resultCheck);
    }

    @Override
    public void openCmsUrl(String url) {
        // The result comes back to onActivityResult under request code 101.
        startActivityForResult(new Intent(UpdateTestActivity.this, CMSWebviewActivity.class).putExtra("PARAM_CMS_URL", url), 101);
    }

    @Override
    public void onAttachmentsChanged(ArrayList<Attachment> attachments) {
        this.attachments = attachments;
    }

    @Override
    public void onCorrectMarksChanged(double correctMarks) {
        this.correctMarks = correctMarks;
    }

    @Override
    public void onIncorrectMarksChanged(double incorrectMarks) {
        this.incorrectMarks = incorrectMarks;
    }

    @Override
    public void onUnattemptedMarksChanged(double unattemptedMarks) {
        this.unattemptedMarks = unattemptedMarks;
    }

    @Override
    public void onTotalQuestionsChanged(int totalQuestions) {
        this.totalQuestions = totalQuestions;
    }

    @Override
    public void onTimeSaved(String testTime) {
        // Only offline tests log an analytics event on save; every test type then returns the new
        // time text with code 5022.
        if(test.getTestType() == AppConstants.TEST_TYPE.Offline.getValue()){
            trackTestEvent("Offline test edit save",test);
        }
        Intent intent = new Intent();
        intent.putExtra("param_test_time", testTime);
        setResult(5022, intent);
        finish();
    }

    @Override
    public void onSaveClicked() {
        ArrayList<Attachment> attach = new ArrayList<>();
        // Pending paths come from attachments with a blank url, which have no remote copy yet.
        ArrayList<String> pendingUploads = getPendingFilePaths();

        if (pendingUploads.size() > 0) {
            // Only a file that exists and fails the size check blocks the upload; paths whose file
            // is missing pass the check.
            if (areFilesValid(pendingUploads)) {
                // Kept so the callback can tell apart all files failing and some failing: with 3
                // pending, 3 failures give the all-failed message and 1 failure gives the count
                // message.
                int totalFiles = pendingUploads.size();
                new AttachmentUploadDialog(UpdateTestActivity.this, pendingUploads, presenter.getDataManager(), new AttachmentUploadDialog.UploadCallback() {
                    @Override
                    public void onUploadCancelled() {
                        showMessageRes(R.string.attachment_upload_cancelled);
                    }

                    @Override
                    public void onUploadCompleted(ArrayList<Attachment> uploadedAttachments) {
                        int failedCount = syncAttachmentsCountFailures(uploadedAttachments);
                        if (failedCount > 0) {
                            if (failedCount == totalFiles)
                                showUploadFailureDialog(failedCount, true);
                            else
                                showUploadFailureDialog(failedCount, false);
                        } else {
                            // Once every upload succeeds, the save sends the attachments field
                            // rather than the list from the dialog.
                            uploadTestAttachments(attachments);
                        }
                    }
                }, false).show();
            }
            else
            {
                showMessageRes(R.string.file_should_be_1kb_40mb);
            }
        } else {
            // With nothing left to upload, the practice test is saved straight away.
            presenter.updatePracticeTest(attachments, test, correctMarks, incorrectMarks, unattemptedMarks, totalQuestions, test.getBatchTestId(), testId, batchId);
        }
    }

    /**
     * Returns an empty list when attachments is null, so callers can always check its size.
     */
    public final ArrayList<String> getPendingFilePaths() {
        ArrayList<String> filePaths = new ArrayList<>();

        if (attachments != null) {
            filePaths.addAll(getLocalPathsToUpload(attachments));
        }
        return filePaths;
    }

    /**
     * Runs from the failure dialog's retry button and works out the pending files again. If none
     * remain it saves, and it always shows the partial-failure message, never the all-failed one.
     */
    public final void retryPendingUploads() {
        getPendingFilePaths();
        ArrayList<String> filesPath = getPendingFilePaths();

        if (filesPath.size() > 0) {
            new AttachmentUploadDialog(UpdateTestActivity.this, filesPath, presenter.getDataManager(), new AttachmentUploadDialog.UploadCallback() {
                @Override
                public void onUploadCancelled() {
                    showMessageRes(R.string.attachment_upload_cancelled);
                }

                @Override
                public void onUploadCompleted(ArrayList<Attachment> uploadedAttachments) {
                    int failedCount = syncAttachmentsCountFailures(uploadedAttachments);
                    if (failedCount > 0) {
                        showUploadFailureDialog(failedCount, false);
                    } else {
                        uploadTestAttachments(attachments);
                    }
                }
            }, false).show();
        } else {
            uploadTestAttachments(attachments);
        }
    }

    /**
     * Counts attachments marked UPLOAD_FAILED and passes every uploaded attachment, failed or not,
     * to the question-paper fragment. It relies on that fragment being attached under its tag.
     */
    public final int syncAttachmentsCountFailures(ArrayList<Attachment> uploadedAttachments) {
        int failedCount = 0;
        for(Attachment uploadedAttachment : uploadedAttachments) {
            if (uploadedAttachment.getIsUploaded() == AppConstants.UPLOAD_STATUS.UPLOAD_FAILED.getValue()) {
                failedCount++;
            }

            PracticeQuestionPaperFragment practiceQuestionPaperFragment = (PracticeQuestionPaperFragment) getSupportFragmentManager().findFragmentByTag("PracticeTestQuestionPaperFragment");
            practiceQuestionPaperFragment.onAttachmentUploaded(uploadedAttachment);
        }
        return failedCount;
    }

    public final Boolean areFilesValid(ArrayList<String> filePaths) {
        for(String path : filePaths) {
            File file = new File(path);
            if(file.exists() && !CrashLogger.isFileSizeValid(file)) {
                return false;
            }
        }
        return true;
    }

    public final void showUploadFailureDialog(int failedCount, boolean allFilesFailed) {
        // Example: failedCount 2 gives "2" followed by the x_files_failed_to_upload text; when
        // allFilesFailed is true the count isn't shown.
        String message = allFilesFailed ? getString(R.string.selected_files_failed_to_upload) : failedCount + getString(R.string.x_files_failed_to_upload);

        new ConfirmDialog(UpdateTestActivity.this,
                3,
                R.drawable.ic_error,
                getString(R.string.failed_to_upload),
                message,
                getString(R.string.try_again_caps),
                new ConfirmDialog.ConfirmDialogListener() {
                    // Dismissing does nothing, so pending files stay pending until the next save
                    // or retry.
                    @Override
                    public void onNegativeButtonClicked(int dialogAction) {

                    }

                    @Override
                    public void onPositiveButtonClicked(int dialogAction) {
                        retryPendingUploads();
                    }
                },
                true,
                getString(R.string.dismiss),
                true).show();
    }

    /**
     * Sends the given list together with the current marks, question count and ids in a single
     * presenter call.
     */
    public final void uploadTestAttachments(ArrayList<Attachment> attachments) {
        presenter.updatePracticeTest(attachments, test, correctMarks, incorrectMarks, unattemptedMarks, totalQuestions, test.getBatchTestId(), testId, batchId);
    }

    public final ArrayList<String> getLocalPathsToUpload(ArrayList<Attachment> attachments) {
        ArrayList<String> uploads = new ArrayList<>();

        // Attachments without a remote url still have to be uploaded
        for (Attachment attachment : attachments) {
            String url = attachment.getUrl();
            // The url is trimmed before the check, so a url of only spaces also counts as not
            // uploaded and its local path is queued.
            if (TextUtils.isEmpty(url.trim())) {
                uploads.add(attachment.getLocalPath());
            }
        }
        return uploads;
    }

    /**
     * Any exception while building or sending the event is logged and swallowed, so analytics
     * can't stop onTimeSaved from returning the result.
     */
    public final void trackTestEvent(String action, TestBaseModel testModel) {
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("ACTION", action);
            map.put("batchId", testModel.getBatchId());
            map.put("testName", testModel.getTestName());

            AnalyticsTracker.INSTANCE.trackEvent(map,this);
        }catch (Exception e){
           CrashLogger.logException(e);
        }
    }
}
