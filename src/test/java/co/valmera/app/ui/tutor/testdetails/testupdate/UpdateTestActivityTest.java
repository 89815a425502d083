/*
 * Drives the test-update screen with Robolectric against the server object from the base class.
 * Each test logs in a tutor, seeds a batch test on that server, opens the screen with editIntent
 * and presses Next to reach the step for that test type. It then asserts what the server stored
 * and what result the screen returned. After every click or submit the main looper is idled, so
 * posted work and server replies finish before the asserts. cmsTest and raiseAttemptsOfACmsTest
 * are shared by three CMS tests, and the practice test adds marks, ids and attachment extras on
 * top of editIntent.
 */
package co.valmera.app.ui.tutor.testdetails.testupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity;
import co.valmera.app.ui.tutor.createtest.practice.PracticeQuestionPaperFragment;
import co.valmera.app.ui.tutor.createtest.testtimings.TestTimingsFragment;

/**
 * The tutor moves an offline test to a new day and time: the type step goes on to the timings
 * step, whose pickers hand the screen the day and time through its listener methods, as done here.
 * An online CMS test's timings are saved from the timings step, then edited in the CMS editor.
 */
public class UpdateTestActivityTest extends AppTestBase {

    @Test
    public void newTimingIsSavedAndReturnedToTheCaller() {
        // Type 1 with only a start time is the offline test whose Next step shows the timings
        // fragment.
        login("9000000001");
        JsonObject created = new JsonObject();
        created.addProperty("testName", "Optics quiz");
        created.addProperty("testType", 1);
        created.addProperty("startTime", "2026-12-01T10:00:00Z");
        int batchTestId = server.addBatchTest("PHY10A", created);
        Intent intent = editIntent(batchTestId);
        UpdateTestActivity activity = Robolectric.buildActivity(UpdateTestActivity.class, intent).setup().get();
        // Runs the work the screen posted during setup before the first click.
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(co.valmera.vs.R.id.b_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager()
                .findFragmentByTag(co.valmera.app.ui.tutor.createtest.testtimings.TestTimingsFragment.TAG));
        Calendar day = Calendar.getInstance();
        // clear() zeroes every field, so the expected instant built below has no leftover seconds
        // or milliseconds.
        day.clear();
        day.set(2026, Calendar.DECEMBER, 20);
        // This calendar keeps today's date and current seconds. The assert below expects only its
        // hour and minute to reach the saved start time.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 14);
        time.set(Calendar.MINUTE, 30);
        // Called directly, standing in for the date and time pickers, before submitTest sends the
        // update.
        activity.setDate(day);
        activity.setTime(time);
        activity.submitTest();
        shadowOf(Looper.getMainLooper()).idle();

        // Copies the chosen time onto the chosen day, giving the instant the screen should have
        // combined.
        day.set(Calendar.HOUR_OF_DAY, 14);
        day.set(Calendar.MINUTE, 30);
        // The expected value is local 20 Dec 2026 14:30 in the default zone, written in GMT. With
        // a GMT default zone that is 2026-12-20T14:30:00Z.
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        assertEquals(gmt.format(day.getTime()), server.batchTest(batchTestId).get("startTime").getAsString());
        assertEquals(5022, shadowOf(activity).getResultCode());
        // The same moment in local time for the caller: 14:30 shows as 02:30 PM.
        assertEquals("20 Dec 2026, 02:30 PM", shadowOf(activity).getResultIntent().getStringExtra("param_test_time"));
        assertTrue(activity.isFinishing());
    }

    /** The tutor raises only the attempts of an online CMS test (11:30 to 12:30 GMT) and saves. */
    private UpdateTestActivity raiseAttemptsOfACmsTest(int batchTestId) {
        UpdateTestActivity activity = Robolectric.buildActivity(UpdateTestActivity.class, editIntent(batchTestId)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(co.valmera.vs.R.id.b_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestTimingsFragment timings = (TestTimingsFragment) activity.getSupportFragmentManager().findFragmentByTag(TestTimingsFragment.TAG);
        // Only the attempts field is edited, from 1 to 2. Start and end stay as loaded, which
        // untouchedTimesStayWhenOnlyTheAttemptsChange checks.
        timings.et_no_of_attempts.setText("2");
        // Saving from the timings step also starts the next screen, which
        // leavingTheCmsEditorReturnsToTheTestListing reads from the shadow.
        timings.getView().findViewById(co.valmera.vs.R.id.iv_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The update screen as the test's performance screen opens it, for the tutor's batch PHY10A. */
    private Intent editIntent(int batchTestId) {
        JsonObject batch = new JsonObject();
        batch.addProperty("batchId", 1);
        batch.addProperty("batchCode", "PHY10A");
        // The owner is the logged-in tutor's id, so the batch passed in belongs to the user who
        // was logged in first.
        batch.addProperty("ownerId", dataManager.getTutorId());
        // The test extra is parsed from what the server currently holds, so the screen starts from
        // the seeded values. One student, id 201, is selected and none unselected.
        return new Intent(app, UpdateTestActivity.class)
                .putExtra("param_batch_details", new Gson().fromJson(batch, BatchBaseModel.class))
                .putExtra("param_test", new Gson().fromJson(server.batchTest(batchTestId), TestBaseModel.class))
                .putExtra("param_students_in_test", 1)
                .putIntegerArrayListExtra("param_selected_student_ids", new ArrayList<>(Arrays.asList(201)))
                .putIntegerArrayListExtra("param_unselected_student_ids", new ArrayList<>());
    }

    private int cmsTest() {
        // Logs in here so callers can build the intent straight after.
        login("9000000001");
        JsonObject created = new JsonObject();
        created.addProperty("testName", "Motion drill");
        // Type 2 with online type 1 is the CMS test. It has a one-hour window and a single
        // attempt, which the tests then raise or read back.
        created.addProperty("testType", 2);
        created.addProperty("onlineTestType", 1);
        created.addProperty("startTime", "2027-01-10T11:30:00Z");
        created.addProperty("endTime", "2027-01-10T12:30:00Z");
        created.addProperty("numberOfAttempts", 1);
        return server.addBatchTest("PHY10A", created);
    }

    @Test
    public void untouchedTimesStayWhenOnlyTheAttemptsChange() {
        int batchTestId = cmsTest();
        raiseAttemptsOfACmsTest(batchTestId);

        JsonObject saved = server.batchTest(batchTestId);
        assertEquals(2, saved.get("numberOfAttempts").getAsInt());
        // Both times must come back byte for byte as seeded, not reformatted or shifted by the
        // local zone.
        assertEquals("2027-01-10T11:30:00Z", saved.get("startTime").getAsString());
        assertEquals("2027-01-10T12:30:00Z", saved.get("endTime").getAsString());
    }

    @Test
    public void cmsTimesShowAsTheServerHoldsThem() {
        UpdateTestActivity activity = Robolectric.buildActivity(UpdateTestActivity.class, editIntent(cmsTest())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(co.valmera.vs.R.id.b_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TestTimingsFragment timings = (TestTimingsFragment) activity.getSupportFragmentManager().findFragmentByTag(TestTimingsFragment.TAG);
        SimpleDateFormat shown = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH);
        // The expected text formats the stored GMT instant in the default zone. With a GMT default
        // zone it is "10 Jan 2027, 11:30 AM".
        assertEquals(shown.format(java.util.Date.from(java.time.Instant.parse("2027-01-10T11:30:00Z"))), timings.tv_select_start_time.getText().toString());
        assertEquals(shown.format(java.util.Date.from(java.time.Instant.parse("2027-01-10T12:30:00Z"))), timings.tv_select_end_time.getText().toString());
    }

    @Test
    public void leavingTheCmsEditorReturnsToTheTestListing() {
        UpdateTestActivity activity = raiseAttemptsOfACmsTest(cmsTest());
        // The intent the screen started after saving is fed to the editor screen, and the editor's
        // back result is handed back to the update screen.
        Intent editor = shadowOf(activity).getNextStartedActivity();
        CMSWebviewActivity web = Robolectric.buildActivity(CMSWebviewActivity.class, editor).setup().get();
        web.onBackPressed();
        shadowOf(activity).receiveResult(editor, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());

        assertEquals(5022, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /** The tutor re-marks a practice paper still open to edits and adds a file to it. */
    @Test
    public void practicePaperMarksAndNewFileAreSaved() throws IOException {
        login("9000000001");
        JsonObject created = new JsonObject();
        created.addProperty("testName", "Optics practice");
        // Type 3 with only an end time is the practice paper. Its end time becomes the returned
        // time text.
        created.addProperty("testType", 3);
        created.addProperty("endTime", "2026-12-10T18:30:00Z");
        int batchTestId = server.addBatchTest("PHY10A", created);
        Attachment paper = new Attachment();
        paper.setUrl(server.baseUrl() + "/files/paper1.pdf");
        paper.setFileName("paper1.pdf");
        // Editable 1 opens the practice step. Correct marks of 1f seed the max score field, and
        // the test id is read from the server's stored copy.
        Intent intent = editIntent(batchTestId)
                .putExtra("PARAM_IS_PRACTICE_TEST_EDITABLE", 1)
                .putExtra("PARAM_PRACTICE_TEST_TOTAL_QUES", 10)
                .putExtra("PARAM_PRACTICE_TEST_COORECT_MARKS", 1f)
                .putExtra("PARAM_PRACTICE_TEST_INCOORECT_MARKS", 0f)
                .putExtra(UpdateTestActivity.KEY_BATCH_ID, 1)
                .putExtra(UpdateTestActivity.KEY_TEST_ID, server.batchTest(batchTestId).get("testId").getAsInt())
                .putParcelableArrayListExtra(UpdateTestActivity.KEY_ATTACHMENT_URLS, new ArrayList<>(Arrays.asList(paper)));
        UpdateTestActivity activity = Robolectric.buildActivity(UpdateTestActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(co.valmera.vs.R.id.b_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PracticeQuestionPaperFragment fragment = (PracticeQuestionPaperFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PracticeQuestionPaperFragment.TAG);
        // The field shows the 1f correct-marks extra as "1.0".
        assertEquals("1.0", fragment.etMaxScore.getText().toString());
        fragment.etMaxScore.setText("4");
        fragment.etNegativeMarks.setText("1");
        // The value typed here is asserted below as totalQuestions, not as a passing score.
        fragment.etPassingScore.setText("20");
        // Starts a picker activity, which is answered below with the written file.
        activity.findViewById(co.valmera.vs.R.id.b_add_attachment).performClick();
        File file = new File(app.getCacheDir(), "paper2.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 2048 zero bytes, so the picked file is not empty.
            out.write(new byte[2048]);
        }
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        // Done sends marks and attachments after the picked file has been added.
        activity.findViewById(co.valmera.vs.R.id.b_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        JsonObject practice = server.batchTest(batchTestId).getAsJsonObject("practice");
        assertEquals(4.0, practice.get("correctMarks").getAsDouble(), 0);
        assertEquals(1.0, practice.get("incorrectMarks").getAsDouble(), 0);
        assertEquals(20, practice.get("totalQuestions").getAsInt());
        // Max marks are correct marks times questions: 4 × 20 = 80.
        assertEquals(80.0, server.batchTest(batchTestId).get("maxMarks").getAsDouble(), 0);
        // The existing paper1.pdf stays first and the new upload is appended as the second entry.
        assertEquals(2, practice.getAsJsonArray("attachments").size());
        JsonObject added = practice.getAsJsonArray("attachments").get(1).getAsJsonObject();
        assertTrue(added.get("url").getAsString().endsWith("paper2.pdf"));
        assertEquals(5022, shadowOf(activity).getResultCode());
        // The returned time is the end time 2026-12-10T18:30:00Z, formatted with the app's own
        // date format in the default zone.
        SimpleDateFormat shown = new SimpleDateFormat(activity.getString(co.valmera.vs.R.string.valmera_date_format), Locale.ENGLISH);
        assertEquals(shown.format(java.util.Date.from(java.time.Instant.parse("2026-12-10T18:30:00Z"))),
                shadowOf(activity).getResultIntent().getStringExtra("param_test_time"));
        assertTrue(activity.isFinishing());
    }
}
