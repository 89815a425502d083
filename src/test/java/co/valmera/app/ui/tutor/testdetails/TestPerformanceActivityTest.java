package co.valmera.app.ui.tutor.testdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import java.util.ArrayList;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.ui.tutor.testdetails.editmarks.EditTestMarksFragment;
import co.valmera.app.ui.tutor.testdetails.stats.TestStatsFragment;
import co.valmera.vs.R;

/** E2: the tutor sees an offline test's stats, uploads its marks, opens its edit screen and deletes it. */
public class TestPerformanceActivityTest extends AppTestBase {

    private int batchTestId;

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
        JsonObject batch = new JsonObject();
        batch.addProperty("batchId", 1);
        batch.addProperty("batchCode", "PHY10A");
        batch.addProperty("name", "Physics Class 10");
        batch.addProperty("ownerId", dataManager.getTutorId());
        batch.addProperty("ownerPremiumStatus", 0);
        Intent intent = new Intent(app, TestPerformanceActivity.class)
                .putExtra("param_test", new Gson().fromJson(server.batchTest(batchTestId), TestBaseModel.class))
                .putExtra("param_batch_details", new Gson().fromJson(batch, BatchBaseModel.class))
                .putExtra("param_coowner_settings", new BatchCoownerSettings())
                .putExtra("param_is_ongoing", false);
        TestPerformanceActivity activity = Robolectric.buildActivity(TestPerformanceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment shown(TestPerformanceActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    @Test
    public void marksUploadedAreKeptAndShownInTheStats() {
        TestPerformanceActivity activity = open();
        Fragment marks = shown(activity);
        assertTrue(marks instanceof EditTestMarksFragment);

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
        Fragment stats = shown(activity);
        assertTrue(stats instanceof TestStatsFragment);
        assertEquals("1 of 1 students appeared", ((TextView) stats.requireView().findViewById(R.id.tv_appeared_count)).getText().toString());
        assertEquals("Highest: 42.00 / 50.00", ((TextView) stats.requireView().findViewById(R.id.tv_highest_marks)).getText().toString());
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
        assertTrue(!server.batchTest(batchTestId).has("marks"));
    }

    @Test
    public void editOpensTheUpdateScreenWithTheTestsStudents() {
        TestPerformanceActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.option_edit);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("co.valmera.app.ui.tutor.testdetails.testupdate.UpdateTestActivity", started.getComponent().getClassName());
        assertEquals(batchTestId, ((TestBaseModel) started.getParcelableExtra("param_test")).getBatchTestId());
        ArrayList<Integer> selected = started.getIntegerArrayListExtra("param_selected_student_ids");
        assertEquals(1, selected.size());
        assertEquals(201, (int) selected.get(0));
    }

    @Test
    public void deleteConfirmedRemovesTheTest() {
        TestPerformanceActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.option_delete);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("ConfirmDeleteDialog");
        dialog.requireView().findViewById(R.id.tv_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(server.batchTest(batchTestId));
        assertEquals(4544, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
