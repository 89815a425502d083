/*
 * Drives the student homework screen against a stub server that is started fresh for each test.
 * Setup logs in as the owner, takes the first homework of PHY10A and the submission id the server
 * holds for one seeded student, and open passes both ids with batch id 1. Tests attach files
 * through the attach dialog, either as a document picker result or by holding the record button.
 * They then pick a status and press save, and read the stored submission and the server's log of
 * sent SMS. The document helper writes zero-filled files of a chosen size, so the size limit can
 * be reached.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.studenthw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import co.valmera.app.AppTestBase;
import co.valmera.stub.StubServer;
import co.valmera.vs.R;

/** A tutor reviews Ravi's physics homework: the answers, then a status, remarks and a remark file saved. */
public class StudentHwActivityTest extends AppTestBase {

    /**
     * Set in setup before each test and read by open. Both ids come from the newly started server,
     * so they match the seed.
     */
    private int hwId;
    private int studentHwId;

    /** Each test starts from the seed's submissions. */
    @Before
    @Override
    public void pointAppAtServer() {
        // A new server means a status, remarks or attachment saved in one test does not appear in
        // another.
        server.stop();
        server = StubServer.start(0);
        super.pointAppAtServer();
        // the extensions a device's MIME table knows
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        // Robolectric's MimeTypeMap starts with no entries, so without these mappings, type
        // lookups for these two extensions return null.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        login("9000000001");
        // Takes the first homework the batch returns; fails if the list is empty.
        hwId = dataManager.fetchBatchHomework("PHY10A", 201).blockingGet().getHomework().get(0).getId();
        int ravi = server.findUser("919000000002").get("id").getAsInt();
        studentHwId = server.studentHomeworkId(hwId, ravi);
    }

    private StudentHwActivity open() {
        Intent intent = new Intent(app, StudentHwActivity.class).putExtra("PARAM_STUDENT_HW_ID", studentHwId)
                .putExtra("PARAM_HW_ID", hwId).putExtra("PARAM_BATCH_ID", 1);
        StudentHwActivity screen = Robolectric.buildActivity(StudentHwActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File document(String name) throws IOException {
        // Defaults to 4096 bytes, which is above the 1 KB lower bound named in the toast below.
        return document(name, 4096);
    }

    private File document(String name, int bytes) throws IOException {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds only zero bytes; its size is the only thing the tests change.
            out.write(new byte[bytes]);
        }
        return file;
    }

    @Test
    public void remarkFileUnder1KbIsRefusedBeforeAnythingIsSaved() throws IOException {
        StudentHwActivity screen = open();
        // The grants are made on the application's shadow, so permission checks made through the
        // screen see them too.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        click(screen.findViewById(R.id.ll_attach));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_doc));
        // Gives the intent the screen started for a result. receiveResult then hands back the
        // chosen URIs under SELECTED_DOCS, as the picker would.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        ArrayList<Uri> picked = new ArrayList<>();
        // Ten bytes is below the 1 KB lower bound.
        picked.add(Uri.fromFile(document("blank.pdf", 10)));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_DOCS", picked));
        shadowOf(Looper.getMainLooper()).idle();

        click(screen.findViewById(R.id.tv_approved));
        click(screen.findViewById(R.id.btn_save_status));

        // The toast appears and the status is still Submitted, so the size check runs before
        // anything reaches the server.
        assertEquals(app.getString(R.string.file_should_be_1kb_40mb), ShadowToast.getTextOfLatestToast());
        assertEquals("Submitted", server.studentHomework(studentHwId).get("status").getAsString());
    }

    @Test
    public void approvesWithRemarksAndAnAttachedDocument() throws IOException {
        StudentHwActivity screen = open();
        assertEquals("Ravi Kumar", ((TextView) screen.findViewById(R.id.tv_student_name)).getText().toString());
        // The heading counts the submission's answers; the seed holds three for this student.
        assertEquals("Answers (3)", ((TextView) screen.findViewById(R.id.tv_answer_heading)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.tv_submitted_on)).getText().toString().endsWith("(Late submission)"));

        // attach a document through the picker
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        click(screen.findViewById(R.id.ll_attach));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_doc));
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(Uri.fromFile(document("solutions.pdf")));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_DOCS", picked));
        shadowOf(Looper.getMainLooper()).idle();

        // The status is chosen by tapping its label, then the remarks are typed in.
        click(screen.findViewById(R.id.tv_approved));
        ((EditText) screen.findViewById(R.id.et_remarks)).setText("Neat work, check Q7");
        click(screen.findViewById(R.id.btn_save_status));

        JsonObject saved = server.studentHomework(studentHwId);
        assertEquals("Approved", saved.get("status").getAsString());
        assertEquals("Neat work, check Q7", saved.get("tutorRemarks").getAsString());
        JsonArray files = saved.getAsJsonArray("remarksAttachments");
        assertEquals(1, files.size());
        // The stored name is the picked file's name, and the stored URL contains it, so the upload
        // kept the original name.
        assertEquals("solutions.pdf", files.get(0).getAsJsonObject().get("fileName").getAsString());
        assertTrue(files.get(0).getAsJsonObject().get("url").getAsString().contains("solutions.pdf"));

        // the saved dialog's button closes the screen with RESULT_OK
        Dialog savedDialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.assignment_status_saved),
                ((TextView) savedDialog.findViewById(R.id.tv_confirm_title)).getText().toString());
        click(savedDialog.findViewById(R.id.tv_confirm_positive));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** Hold the record button for the given time and release it. */
    private void holdRecordButton(StudentHwActivity screen, Duration held) {
        click(screen.findViewById(R.id.ll_attach));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_voice_memo));
        View button = ShadowDialog.getLatestDialog().findViewById(R.id.btnStartStopRecording);
        // The down event has time 0 and the up event has the held time in milliseconds. idleFor
        // moves Robolectric's clock by the same amount between them, so the screen measures a
        // recording of exactly that length.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(held);
        button.dispatchTouchEvent(MotionEvent.obtain(0, held.toMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The recording's length runs on Robolectric's clock: robolectric.properties instruments this package. */
    @Test
    public void voiceNoteIsListedAndSavedWithTheReview() throws IOException {
        StudentHwActivity screen = open();
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("m4a", "audio/mp4");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView audio = screen.findViewById(R.id.rv_attachments_audio);

        holdRecordButton(screen, Duration.ofSeconds(2));
        // A 2-second hold adds one item to the audio list and one file to the voice_notes folder.
        assertEquals(1, audio.getAdapter().getItemCount());
        // the stand-in recorder writes nothing; give the recording its sound
        File[] recorded = new File(app.getExternalFilesDir(null), "voice_notes").listFiles();
        assertEquals(1, recorded.length);
        try (FileOutputStream out = new FileOutputStream(recorded[0])) {
            out.write(new byte[4096]);
        }
        // a press under a second adds nothing
        holdRecordButton(screen, Duration.ofMillis(600));
        // The count stays at one after the short press, so the file recorded earlier is still the
        // only audio attachment.
        assertEquals(1, audio.getAdapter().getItemCount());

        // No status is picked before this save. The stored attachment shows that a recording alone
        // is enough for the save to go through.
        click(screen.findViewById(R.id.btn_save_status));
        JsonArray files = server.studentHomework(studentHwId).getAsJsonArray("remarksAttachments");
        assertEquals(1, files.size());
        assertEquals(recorded[0].getName(), files.get(0).getAsJsonObject().get("fileName").getAsString());
        // The stored URL ends with "/" and the recorded file's name.
        assertTrue(files.get(0).getAsJsonObject().get("url").getAsString().endsWith("/" + recorded[0].getName()));
    }

    @Test
    public void rejectingAsksFirstAndTextsTheStudentWhenNotified() {
        StudentHwActivity screen = open();
        // The SMS count is taken first, so the checks below count only messages sent by this test.
        int smsBefore = server.sentSms().size();

        click(screen.findViewById(R.id.tv_rejected));
        android.widget.CheckBox notify = screen.findViewById(R.id.cb_notify);
        // The label is tapped only when the box is unchecked, so notify ends up on whatever its
        // default was.
        if (!notify.isChecked()) click(screen.findViewById(R.id.tv_notify_students));
        click(screen.findViewById(R.id.btn_save_status));
        // nothing is saved until the rejection is confirmed
        assertEquals("Submitted", server.studentHomework(studentHwId).get("status").getAsString());
        // Only this confirm tap sends the rejection to the server.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_positive));

        assertEquals("Rejected", server.studentHomework(studentHwId).get("status").getAsString());
        assertEquals(smsBefore + 1, server.sentSms().size());
        // The new message is sent to the number of the student whose submission setup looked up.
        assertEquals("919000000002", server.sentSms().get(smsBefore).get("to").getAsString());
    }

    @Test
    public void unchangedReviewIsNotSaved() {
        StudentHwActivity screen = open();
        int smsBefore = server.sentSms().size();
        // Pressing save with no status, remarks or attachment leaves the screen open, leaves the
        // remarks empty, and sends no SMS.
        click(screen.findViewById(R.id.btn_save_status));
        assertFalse(screen.isFinishing());
        assertEquals("", server.studentHomework(studentHwId).get("tutorRemarks").getAsString());
        assertEquals(smsBefore, server.sentSms().size());
    }
}
