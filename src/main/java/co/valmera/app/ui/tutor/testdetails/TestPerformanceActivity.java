/*
 * Shows the results or marks-entry screen for one test of one batch and lets the batch owner, or a
 * co-owner with test permission, edit or delete that test. onCreate reads the test, batch,
 * co-owner settings and ongoing flag from the intent and only then injects the presenter and runs
 * initialize, which requests stats. The presenter answers through onStatsLoaded, which picks a
 * fragment from the test type and the appeared count. Those fragments report marks back through
 * listener methods that forward uploads to the presenter, and the success callbacks fetch stats
 * again. batchStats is shared state, set by onStatsLoaded and read by the menu handlers and
 * openEditTest.
 */
package co.valmera.app.ui.tutor.testdetails;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.tests.TestSections;
import co.valmera.app.data.model.tests.stats.BatchStats;
import co.valmera.app.data.model.tests.stats.StudentMarks;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.testdetails.editmarks.EditTestMarksFragment;
import co.valmera.app.ui.tutor.testdetails.stats.TestStatsFragment;
import co.valmera.app.ui.tutor.testdetails.testupdate.UpdateTestActivity;
import co.valmera.app.ui.tutor.upgradepro.UpgradeProTutorFragment;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

import co.valmera.app.data.analytics.AnalyticsTracker;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.common.utils.dialogs.ConfirmDeleteDialog;
import co.valmera.app.ui.common.utils.listeners.ConfirmDialogListener;
import shared.app.core.ui.tutor.testdetails.TestDetailsPresenter;
import shared.app.core.ui.tutor.testdetails.TestDetailsView;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.CrashLogger;
import co.valmera.app.utils.DateUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.inject.Inject;

public class TestPerformanceActivity extends BaseActivity implements TestDetailsView, TestStatsFragment.StatsListener, EditTestMarksFragment.MarksEditListener {
    /**
     * Taken from the intent, then changed in place by updateTestTime and applyStudentSelection
     * before it is passed on to the edit screen.
     */
    public TestBaseModel testModel;
    public BatchBaseModel batchModel;
    public FragmentTransaction fragmentTransaction;
    public boolean isOngoing;
    /**
     * Null until the first onStatsLoaded; the edit menu item does nothing while it is null.
     */
    public BatchStats batchStats;
    public BatchCoownerSettings coownerSettings;

    /**
     * Built once in initialize and reused for every delete click, so its listener always works on
     * the current testModel field.
     */
    public ConfirmDeleteDialog deleteDialog;
    /**
     * Filled by injectDependencies, so it stays null on the error path in onCreate.
     */
    @Inject
    public TestDetailsPresenter<TestDetailsView> presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_batch);

        // All four extras must be present; if any one is missing the screen shows an error and
        // closes before injection, so no presenter call is ever made.
        if (getIntent() != null &&
                getIntent().getParcelableExtra("param_test") != null &&
                getIntent().getParcelableExtra("param_batch_details") != null &&
                getIntent().getParcelableExtra("param_coowner_settings") != null &&
                getIntent().hasExtra("param_is_ongoing")) {
            testModel = getIntent().getParcelableExtra("param_test");
            batchModel = getIntent().getParcelableExtra("param_batch_details");
            coownerSettings = getIntent().getParcelableExtra("param_coowner_settings");
            isOngoing = getIntent().getBooleanExtra("param_is_ongoing", true);
            // Injection has to run before initialize, because initialize calls the presenter
            // straight away.
            injectDependencies();
            initialize();
        } else {
            showMessageRes(R.string.error_showing_stats_exclamation_try_again);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishing directly closes the whole screen instead of popping the fragments that were
        // added to the back stack one by one.
        finish();
    }

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    @Override
    public void onTestDeleteTracked() {
        // The manager is attached to this activity before the event is logged; the two other
        // tracking callbacks below repeat this pair of calls.
        AnalyticsManager.getInstance().attach(this);
        AppConstants.logEvent("Test Delete");
    }

    @Override
    public void onUploadOfflineMarksTracked() {
        AnalyticsManager.getInstance().attach(this);
        AppConstants.logEvent("Upload Offline Test Marks");
    }

    @Override
    public void onEditOfflineMarksTracked() {
        AnalyticsManager.getInstance().attach(this);
        AppConstants.logEvent("Edit Offline Test Marks");
    }

    @Override
    public void refreshStats() {
        // Same request as the first load, so the fragment is rebuilt through onStatsLoaded.
        presenter.fetchTestStats(testModel.getBatchTestId(), null, true);
    }

    /**
     * Order matters: inject so presenter exists, bind views, then attach so presenter callbacks
     * reach this activity.
     */
    public final void injectDependencies() {
        getActivityComponent().inject(this);
        setUnbinder(ButterKnife.bind(this));
        presenter.attachView(this);
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // getSupportActionBar is read only after setSupportActionBar, so the title and up arrow go
        // to this toolbar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.test_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * showDeleteConfirmation only builds the dialog, and the result of checkPremiumStatus is
     * ignored here, so the premium prompt appears on open without blocking the stats fetch.
     */
    public final void initialize() {
        setupToolbar();

        showDeleteConfirmation();
        presenter.fetchTestStats(testModel.getBatchTestId(), null, true);
        checkPremiumStatus();
    }

    /**
     * Sends an event with the keys ACTION, batchId and testName; any exception, such as a null
     * test, is logged instead of thrown, so tracking cannot break a user action.
     */
    public final void trackTestEvent(String action, TestBaseModel testModel) {
        try {
            HashMap<String, Object> props = new HashMap<>();
            props.put("ACTION", action);
            props.put("batchId", testModel.getBatchId());
            props.put("testName", testModel.getTestName());
            AnalyticsTracker.INSTANCE.trackEvent(props, this);
        } catch (Exception e) {
            CrashLogger.logException(e);
        }
    }

    public final void showDeleteConfirmation() {
        deleteDialog = ConfirmDeleteDialog.newInstance(getString(R.string.cancel), getString(R.string.delete_test), getString(R.string.are_you_sure_you_want_to_delete_this_test), null);
        deleteDialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                // Only practice tests send the confirm and cancel events.
                if (testModel.getTestType() == AppConstants.TEST_TYPE.Practice.getValue()) {
                    trackTestEvent("DPP delete confirm", testModel);
                }
                // The dialog is closed as soon as the request is sent; the outcome arrives later
                // in onTestDeleted or through the presenter.
                presenter.deleteTest(testModel.getBatchTestId(), testModel.getBatchCode());
                deleteDialog.dismiss();
            }

            @Override
            public void onCancel() {
                if (testModel.getTestType() == AppConstants.TEST_TYPE.Practice.getValue()) {
                    trackTestEvent("DPP delete cancel", testModel);
                }
                deleteDialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The edit screen returns the updated test time
        if (requestCode == 1016) {
            // Any other result code leaves the screen open with the test unchanged.
            if (resultCode == 5022) {
                // data is read without a null check, so this relies on the edit screen returning
                // an intent together with result 5022.
                updateTestTime(data.getStringExtra("param_test_time"));
                finish();
            }
        }
    }

    /**
     * Converts the time between the two date formats held in string resources; for an Offline test
     * the value becomes the start time, and for every other type it becomes the end time.
     */
    public final void updateTestTime(String time) {
        String newTime = DateUtils2.formatDate(time, getString(R.string.valmera_date_format),
                getString(R.string.date_format_Z_gmt));
        if (testModel.getTestType() == AppConstants.TEST_TYPE.Offline.getValue()) {
            testModel.setStartTime(newTime);
        } else {
            testModel.setEndTime(newTime);
        }
    }

    @Override
    public void onMarksUploaded(boolean isSms) {
        if (testModel.getTestType() == AppConstants.TEST_TYPE.Offline.getValue()) {
            trackTestEvent("Offline test marks upload", testModel);
        }
        if (isSms) {
            AppConstants.logEvent("Upload marks SMS");
            AppConstants.recordEvent(this, "Upload marks SMS");

        } else {
            AppConstants.logEvent("Upload marks NON SMS");
            AppConstants.recordEvent(this, "Upload marks NON SMS");
        }
        showMessageRes(R.string.marks_uploaded_successfully_exclamation);
        presenter.fetchTestStats(testModel.getBatchTestId(), null, true);
    }

    @Override
    public void onStatsLoaded(final BatchStats batchStats) {
        this.batchStats = batchStats;
        if (testModel.getTestType() == AppConstants.TEST_TYPE.Online.getValue() ||
                testModel.getTestType() == AppConstants.TEST_TYPE.Practice.getValue()) {
            if (this.batchStats.getAppearedStudents() > 0) {
                showTestStatsFragment(this.batchStats, true);
            } else {
                showTestStatsFragment(null, false);
            }
        } else {
            if (this.batchStats.getAppearedStudents() > 0) {
                showTestStatsFragment(this.batchStats, false);
            } else {
                showEditMarksFragment(this.batchStats);
            }
        }
    }

    @Override
    public void onStatsError() {
        // Without stats nothing can be shown, so the screen closes.
        showMessageRes(R.string.error_fetching_stats_try_again);
        finish();
    }

    public final void showEditMarksFragment(BatchStats batchStats) {
        // replace swaps out whatever fragment the frame holds, and the transaction is added to the
        // back stack under the fragment's tag.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        String frament_tag = EditTestMarksFragment.TAG;
        fragmentTransaction.replace(R.id.frame_layout, EditTestMarksFragment.newInstance(testModel, batchStats), frament_tag).addToBackStack(frament_tag);
        // commitAllowingStateLoss lets the swap go through even when the presenter callback
        // arrives after the activity state has been saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public final void showTestStatsFragment(BatchStats batchStats, boolean isOnlineTest) {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        String frament_tag = TestStatsFragment.TAG;
        // The fragment receives the test model and the flag chosen in onStatsLoaded.
        fragmentTransaction.replace(R.id.frame_layout, TestStatsFragment.newInstance(null, testModel, isOnlineTest), frament_tag).addToBackStack(frament_tag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void showEditMarksFragment() {
        // The fragment's request reuses the stats from the last onStatsLoaded.
        showEditMarksFragment(batchStats);
    }

    @Override
    public void onSectionMarksSaved(int totalStudents, ArrayList<TestSections> sectionMarks, int attendeesNumber) {
        // Section-level totals are handed to the presenter unchanged; onMarksUploaded follows if
        // the upload succeeds.
        if (testModel.getTestType() == AppConstants.TEST_TYPE.Offline.getValue()) {
            trackTestEvent("Offline test marks upload", testModel);
        }
        presenter.uploadSectionMarks(totalStudents, sectionMarks, attendeesNumber);
    }

    @Override
    public void onMarksSubmitted(int totalStudents, int appearingStudents, ArrayList<StudentMarks> studentMarks, boolean isSms, HashSet<Integer> paid_ids) {
        if (testModel.getTestType() == AppConstants.TEST_TYPE.Offline.getValue()) {
            trackTestEvent("Offline test edit upload marks", testModel);
        }
        presenter.uploadStudentMarks(totalStudents, appearingStudents, studentMarks, isSms, paid_ids);
    }

    @Override
    public void onTestDataUpdated() {
        presenter.fetchTestStats(testModel.getBatchTestId(), null, true);
    }

    @Override
    public void onTestDeleted() {
        // The dialog is dismissed again here, then the caller gets the deletion result.
        if (testModel.getTestType() == AppConstants.TEST_TYPE.Offline.getValue()) {
            trackTestEvent("Offline test delete", testModel);
        }
        deleteDialog.dismiss();
        showMessageRes(R.string.test_deletion_successful_exclamation);
        finishWithResult();
    }

    // Tells the caller that the test was deleted
    public final void finishWithResult() {
        // The intent carries no extras; the caller only needs to compare the result code with
        // 4544.
        Intent returnIntent = new Intent();
        setResult(4544, returnIntent);
        finish();
    }

    @Override
    public boolean checkPremiumStatus() {
        boolean canEdit = true;
        if (presenter.isPremiumCheckRequired() && batchModel.getOwnerPremiumStatus() == AppConstants.STATUS.NO.
                getValue()) {
            canEdit = false;
            boolean isExpired = presenter.isOwner(batchModel.getOwnerId());
            if (isExpired) {
                UpgradeProTutorFragment upgradeFragment = new UpgradeProTutorFragment();
                upgradeFragment.show(getSupportFragmentManager(), UpgradeProTutorFragment.TAG);
            } else {
                showDismissableSnackbarRes(R.string.premium_expired_purchase_again, false);
            }
        }
        return canEdit;
    }

    @Override
    public boolean hasEditPermission() {
        // The owner always passes; any other user needs the co-owner test permission set to YES.
        return presenter.isOwner(batchModel.getOwnerId()) || (coownerSettings.getTestPermission() == AppConstants.STATUS.YES.getValue());
    }

    public final void openEditTest() {
        // batchStats is read without a check, so this is reached only after the menu handler has
        // confirmed the stats are loaded.
        if (hasEditPermission()) {
            if (testModel.getTestType() == AppConstants.TEST_TYPE.Offline.getValue()) {
                trackTestEvent("Offline test edit click", testModel);
            }
            // The selection is copied into testModel before it is put into the intent, so the edit
            // screen gets the current student choice.
            applyStudentSelection(batchStats, testModel);
            Intent intent = new Intent(TestPerformanceActivity.this, UpdateTestActivity.class);
            intent.putExtra("param_batch_details", batchModel);
            intent.putExtra("PARAM_IS_PRACTICE_TEST_EDITABLE", batchStats.getIsEditable());
            intent.putExtra("param_test", testModel);
            intent.putExtra("param_students_in_test", batchStats.getTotalStudents());
            intent.putIntegerArrayListExtra("param_selected_student_ids", batchStats.getSelectedStudentsIds());
            intent.putIntegerArrayListExtra("param_unselected_student_ids", batchStats.getUnselectedStudentsIds());
            // Practice question count, marks, ids and attachment URLs are sent only when test
            // details with marks exist; the URLs are also optional.
            if (batchStats.getTestDetails() != null && batchStats.getTestDetails().getMarks() != null) {
                intent.putExtra("PARAM_PRACTICE_TEST_TOTAL_QUES", batchStats.getTestDetails().getNumberOfQuestions());
                intent.putExtra("PARAM_PRACTICE_TEST_COORECT_MARKS", batchStats.getTestDetails().getMarks().getPositive());
                intent.putExtra("PARAM_PRACTICE_TEST_INCOORECT_MARKS", batchStats.getTestDetails().getMarks().getNegative());
                intent.putExtra(UpdateTestActivity.KEY_BATCH_ID, batchStats.getTestDetails().getBatchId());
                intent.putExtra(UpdateTestActivity.KEY_TEST_ID, batchStats.getTestDetails().getTestId());
                if (batchStats.getTestDetails().getPracticeTestUrls() != null)
                    intent.putExtra(UpdateTestActivity.KEY_ATTACHMENT_URLS, batchStats.getTestDetails().getPracticeTestUrls());
            }
            // This request code is the one onActivityResult checks for.
            startActivityForResult(intent, 1016);
        } else {
            showSnackbarRes(R.string.faculty_access_error);
        }
    }

    public final void applyStudentSelection(BatchStats batchStats, TestBaseModel testModel) {
        testModel.setIsAllSelected(batchStats.getIsAllSelected());
        testModel.setSelectedIds(batchStats.getSelectedStudentsIds());
        testModel.setUnselectedIds(batchStats.getUnselectedStudentsIds());
    }

    @Override
    public BatchStats getBatchStats() {
        return batchStats;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu inflated here provides the option_edit and option_delete items handled below.
        getMenuInflater().inflate(R.menu.menu_edit_delete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.option_edit) {
            // A failed premium check shows its prompt every time and consumes the click without
            // editing.
            if (checkPremiumStatus()) {
                if (batchStats == null) {
                    return true;
                }
                if (testModel.getTestType() == AppConstants.TEST_TYPE.Practice.getValue()) {
                    // Reading batchStats here requires the stats to have loaded, which is checked
                    // above.
                    if (batchStats.getIsEditable() == AppConstants.STATUS.YES.getValue()) {
                        trackTestEvent("DPP edit click", testModel);
                    } else {
                        trackTestEvent("After DPP edit click", testModel);
                    }
                }
                openEditTest();
            }
            return true;
        } else if (item.getItemId() == R.id.option_delete) {
            // Delete needs both the premium check and edit permission; the dialog only asks, and
            // the deletion itself starts in onConfirm.
            if (checkPremiumStatus()) {
                if (hasEditPermission()) {
                    if (testModel.getTestType() == AppConstants.TEST_TYPE.Offline.getValue()) {
                        trackTestEvent("Offline test delete click", testModel);
                        AppConstants.sendEvent(this, "Offline test delete");

                    }
                    if (testModel.getTestType() == AppConstants.TEST_TYPE.Practice.getValue()) {
                        trackTestEvent("DPP delete click", testModel);
                    }
                    deleteDialog.show(getSupportFragmentManager(), ConfirmDeleteDialog.TAG);
                } else {
                    showSnackbarRes(R.string.faculty_access_error);
                }
            }
            return true;
        }
        // Any other item is left to the default handling.
        return super.onOptionsItemSelected(item);
    }

}
