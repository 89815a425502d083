/*
 * Exercises the tutor's test-details screen against the test server, both for a test the server
 * holds and for tests built in the create-test wizard. Before each case the tutor logs in and a
 * batch test is added for batch PHY10A. open builds TestPerformanceActivity from that test, or
 * from one the wizard returns, passing a batch model, co-owner settings and the not-ongoing flag
 * as extras. The fragment in frame_layout shows the screen's state: the marks editor first, then
 * the stats after a successful upload. Checks read back what the server stored, along with toasts,
 * result codes and started intents.
 */
package co.valmera.app.ui.tutor.testdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.ui.tutor.createtest.CreateTestActivity;
import co.valmera.app.ui.tutor.createtest.practice.PracticeQuestionPaperFragment;
import co.valmera.app.ui.tutor.createtest.testtimings.TestTimingsFragment;
import co.valmera.app.ui.tutor.createtest.testtype.TestTypeFragment;
import co.valmera.app.ui.tutor.testdetails.editmarks.EditTestMarksFragment;
import co.valmera.app.ui.tutor.testdetails.stats.TestStatsFragment;
import co.valmera.app.ui.tutor.testdetails.testupdate.UpdateTestActivity;
import co.valmera.vs.R;
import module.app.base.ui.common.components.dialogs.DatePickerDialogFragment;
import module.app.base.ui.common.components.dialogs.TimePickerFragment;

/** The tutor sees an offline test's stats, uploads its marks, opens its edit screen and deletes it; also for tests made in the wizard. */
public class TestPerformanceActivityTest extends AppTestBase {

    /**
     * The id the server gave the test added before each case; the no-argument open and the server
     * lookups use it.
     */
    private int batchTestId;

    /**
     * Runs before every test, so each starts logged in with a fresh test named Optics quiz,
     * testType 1 and maxMarks 50. The stats line and the refusal of 60 marks both depend on that
     * maximum.
     */
    @Before
    public void offlineTest() {
        login("9000000001");
        JsonObject test = new JsonObject();
        test.addProperty("testName", "Optics quiz");
        test.addProperty("testType", 1);
        test.addProperty("maxMarks", 50);
        test.addProperty("startTime", "2026-12-01T10:00:00Z");
        batchTestId = server.addBatchTest("PHY10A", test);
    }

    private TestPerformanceActivity open() {
        // Reads the stored test as JSON from the server and maps it to a TestBaseModel with Gson,
        // so the activity gets the fields the server keeps, including the batch test id.
        return open(new Gson().fromJson(server.batchTest(batchTestId), TestBaseModel.class));
    }

    /**
     * ownerId is the logged-in tutor's id from dataManager. The test goes in with its batch,
     * default co-owner settings and param_is_ongoing set to false. Idling after setup lets the
     * first load finish before callers read the fragment.
     */
    private TestPerformanceActivity open(TestBaseModel test) {
        JsonObject batch = new JsonObject();
        batch.addProperty("batchId", 1);
        batch.addProperty("batchCode", "PHY10A");
        batch.addProperty("name", "Physics Class 10");
        batch.addProperty("ownerId", dataManager.getTutorId());
        batch.addProperty("ownerPremiumStatus", 0);
        Intent intent = new Intent(app, TestPerformanceActivity.class)
                .putExtra("param_test", test)
                .putExtra("param_batch_details", new Gson().fromJson(batch, BatchBaseModel.class))
                .putExtra("param_coowner_settings", new BatchCoownerSettings())
                .putExtra("param_is_ongoing", false);
        TestPerformanceActivity activity = Robolectric.buildActivity(TestPerformanceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The create-test wizard past its type step, as the tutor fills it: the type and the name. */
    private CreateTestActivity wizard(boolean practice, String name) {
        // Only id, code and name are set; Gson leaves the model's other fields at their defaults.
        BatchBaseModel batch = new Gson().fromJson("{\"batchId\":1,\"batchCode\":\"PHY10A\",\"name\":\"Physics Class 10\"}", BatchBaseModel.class);
        CreateTestActivity wizard = Robolectric.buildActivity(CreateTestActivity.class,
                new Intent(app, CreateTestActivity.class).putExtra("param_batch_details", batch)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The type step is found by its tag. After a radio choice, a name and a press of next,
        // callers find the timings step for an offline test or the practice paper step for a
        // practice one.
        TestTypeFragment type = (TestTypeFragment) wizard.getSupportFragmentManager().findFragmentByTag(TestTypeFragment.TAG);
        (practice ? type.rbPractice : type.rbOffline).performClick();
        type.etTestName.setText(name);
        type.getView().findViewById(R.id.b_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return wizard;
    }

    /** The test the wizard hands back to its caller. */
    private static TestBaseModel made(CreateTestActivity wizard) {
        return shadowOf(wizard).getResultIntent().getParcelableExtra("param_test");
    }

    private static Fragment shown(TestPerformanceActivity activity) {
        // Gives the fragment now in frame_layout, which is how these tests tell the marks editor
        // from the stats.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    @Test
    public void marksUploadedAreKeptAndShownInTheStats() {
        TestPerformanceActivity activity = open();
        Fragment marks = shown(activity);
        assertTrue(marks instanceof EditTestMarksFragment);

        // The batch's one student is in the first row; the server stores them as student 201.
        View row = ((LinearLayout) marks.requireView().findViewById(R.id.ll_marks_rows)).getChildAt(0);
        ((EditText) row.findViewById(R.id.et_marks)).setText("42");
        ((CheckBox) row.findViewById(R.id.cb_present)).setChecked(true);
        marks.requireView().findViewById(R.id.btn_upload_marks).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        JsonArray saved = server.batchTest(batchTestId).getAsJsonArray("marks");
        assertEquals(1, saved.size());
        assertEquals(201, saved.get(0).getAsJsonObject().get("studentId").getAsInt());
        assertEquals(42.0, saved.get(0).getAsJsonObject().get("marks").getAsDouble(), 0.001);
        assertEquals("Marks uploaded successfully!", ShadowToast.getTextOfLatestToast());
        // A successful upload swaps frame_layout over to the stats.
        Fragment stats = shown(activity);
        assertTrue(stats instanceof TestStatsFragment);
        // One present student with 42 out of 50 gives 1 of 1 appeared and a highest of 42.00 /
        // 50.00, printed to two decimals.
        assertEquals("1 of 1 students appeared", ((TextView) stats.requireView().findViewById(R.id.tv_appeared_count)).getText().toString());
        assertEquals("Highest: 42.00 / 50.00", ((TextView) stats.requireView().findViewById(R.id.tv_highest_marks)).getText().toString());
    }

    @Test
    public void marksOfAnOfflineTestMadeInTheWizardAreUploaded() {
        CreateTestActivity wizard = wizard(false, "Lenses quiz");
        TestTimingsFragment timings = (TestTimingsFragment) wizard.getSupportFragmentManager().findFragmentByTag(TestTimingsFragment.TAG);
        timings.getView().findViewById(R.id.ll_select_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DatePickerDialogFragment) timings.getChildFragmentManager().findFragmentByTag(DatePickerDialogFragment.TAG)).onDateSet(null, 2027, 0, 10);
        enableButterKnifeClicks();
        timings.getView().findViewById(R.id.ll_select_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TimePickerFragment) timings.getChildFragmentManager().findFragmentByTag(TimePickerFragment.TAG)).onTimeSet(null, 10, 0);
        enableButterKnifeClicks();
        // Done ends the wizard with the new test in its result intent, which made reads back.
        timings.getView().findViewById(R.id.iv_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestBaseModel test = made(wizard);

        Fragment marks = shown(open(test));
        View row = ((LinearLayout) marks.requireView().findViewById(R.id.ll_marks_rows)).getChildAt(0);
        ((EditText) row.findViewById(R.id.et_marks)).setText("42");
        marks.requireView().findViewById(R.id.btn_upload_marks).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Marks uploaded successfully!", ShadowToast.getTextOfLatestToast());
        // The stored marks are looked up by the batch test id that the wizard's test carries.
        assertEquals(42.0, server.batchTest(test.getBatchTestId()).getAsJsonArray("marks").get(0).getAsJsonObject().get("marks").getAsDouble(), 0.001);
    }

    @Test
    public void statsOfAPracticePaperMadeInTheWizardOpenItsEdit() {
        CreateTestActivity wizard = wizard(true, "Optics practice");
        PracticeQuestionPaperFragment paper = (PracticeQuestionPaperFragment) wizard.getSupportFragmentManager().findFragmentByTag(PracticeQuestionPaperFragment.TAG);
        paper.etMaxScore.setText("20");
        paper.getView().findViewById(R.id.b_add_attachment).performClick();
        // the system picker answers a content URI
        Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/optics.pdf");
        // Registering a stream for the URI makes the content resolver open it with 2048 bytes to
        // read instead of failing.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[2048]));
        // The attachment button started the picker, and its intent is answered with RESULT_OK and
        // the URI as data.
        shadowOf(wizard).receiveResult(shadowOf(wizard).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        paper.getView().findViewById(R.id.b_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TestPerformanceActivity activity = open(made(wizard));
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(R.id.option_edit);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateTestActivity.class.getName(), edit.getComponent().getClassName());
        // One attachment was added in the wizard, and the edit intent carries one attachment URL.
        assertEquals(1, edit.getParcelableArrayListExtra(UpdateTestActivity.KEY_ATTACHMENT_URLS).size());
    }

    @Test
    public void marksAboveTheMaximumAreRefused() {
        TestPerformanceActivity activity = open();
        Fragment marks = shown(activity);
        View row = ((LinearLayout) marks.requireView().findViewById(R.id.ll_marks_rows)).getChildAt(0);
        ((EditText) row.findViewById(R.id.et_marks)).setText("60");
        marks.requireView().findViewById(R.id.btn_upload_marks).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Enter valid marks for every present student", ShadowToast.getTextOfLatestToast());
        // The stored test has no marks key, so nothing was kept.
        assertTrue(!server.batchTest(batchTestId).has("marks"));
    }

    @Test
    public void editOpensTheUpdateScreenWithTheTestsStudents() {
        TestPerformanceActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.option_edit);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("co.valmera.app.ui.tutor.testdetails.testupdate.UpdateTestActivity", started.getComponent().getClassName());
        assertEquals(batchTestId, ((TestBaseModel) started.getParcelableExtra("param_test")).getBatchTestId());
        // The preselected students are the batch's one student, id 201.
        ArrayList<Integer> selected = started.getIntegerArrayListExtra("param_selected_student_ids");
        assertEquals(1, selected.size());
        assertEquals(201, (int) selected.get(0));
    }

    @Test
    public void deleteConfirmedRemovesTheTest() {
        TestPerformanceActivity activity = open();
        // Delete shows a confirmation dialog tagged ConfirmDeleteDialog, and the test is removed
        // after its positive action is pressed.
        shadowOf(activity).clickMenuItem(R.id.option_delete);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("ConfirmDeleteDialog");
        dialog.requireView().findViewById(R.id.tv_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(server.batchTest(batchTestId));
        // The screen closes with result code 4544 for its caller.
        assertEquals(4544, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
