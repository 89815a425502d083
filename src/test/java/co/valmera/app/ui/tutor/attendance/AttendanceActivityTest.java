/*
 * Tests the tutor's attendance screen for one class date against the test server. Each test starts
 * logged in as the batch owner with the batch fetched. open passes that batch, blank co-owner
 * settings, the date and the batch's first timing. Helpers lay out the list to reach its
 * checkboxes, enter a topic through the announcement dialog and save through the bottom sheet.
 * After each tap they drain the main looper so the server round trip and the UI update land before
 * the checks.
 */
package co.valmera.app.ui.tutor.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.ui.common.utils.dialogs.EditAnnouncementDialog;
import co.valmera.vs.R;

/** A class date's attendance: marked present or absent with a topic, absentees texted, then updated. */
public class AttendanceActivityTest extends AppTestBase {

    /**
     * This is the student's key in the server's present map; the texting check reads the same
     * student's parents by user id 3.
     */
    private static final String RAVI = "3";
    /**
     * The batch is fetched again before each test so open can pass it as an extra.
     */
    private BatchList batch;

    @Before
    public void loginAsOwner() {
        login("9000000001");
        batch = dataManager.fetchBatchById(1).blockingGet().getData();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The attendance screen for PHY10A's Monday class on the date, as the batch screen opens it. */
    private AttendanceActivity open(String date) {
        // get(0) needs the batch to have at least one timing, and that event is the class being
        // marked.
        Intent intent = new Intent(app, AttendanceActivity.class).putExtra("param_batch_details", batch)
                .putExtra("param_coowner_settings", new BatchCoownerSettings())
                .putExtra("PARAM_DATE", date).putExtra("PARAM_EVENT", batch.getTimings().get(0));
        AttendanceActivity screen = Robolectric.buildActivity(AttendanceActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    /** The present boxes by student name, as laid out. */
    private static List<CheckBox> boxes(AttendanceActivity screen, List<String> names) {
        RecyclerView list = screen.findViewById(R.id.rv_attendance);
        // A RecyclerView binds no rows until it is measured and laid out. 1080 by 5000 pixels
        // leaves room for every row, so each one is present as a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<CheckBox> boxes = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // names is filled as a side effect, in the same row order as the returned boxes.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_student_name)).getText().toString());
            boxes.add(list.getChildAt(i).findViewById(R.id.cb_present));
        }
        return boxes;
    }

    private static void enterTopic(AttendanceActivity screen, String topic) {
        screen.tv_add_topic.performClick();
        idle();
        // The topic dialog is a DialogFragment found by its tag, and requireDialog throws if no
        // dialog is attached.
        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(EditAnnouncementDialog.TAG)).requireDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_input)).setText(topic);
        dialog.findViewById(R.id.btn_dialog_positive).performClick();
        idle();
    }

    /** Taps mark/update, then saves on the overview sheet, with or without texting the absentees. */
    private static void save(AttendanceActivity screen, boolean sendSms) {
        // The tap opens the overview bottom sheet, which is the latest dialog once the looper
        // idles.
        screen.button_attendance.performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((CheckBox) sheet.findViewById(R.id.cb_send_sms)).setChecked(sendSms);
        sheet.findViewById(R.id.btn_bottom_sheet_save).performClick();
        idle();
    }

    @Test
    public void marksAbsentWithATopicAndTextsTheAbsentee() {
        AttendanceActivity screen = open("2024-03-04");
        assertEquals("Physics Class 10", screen.tv_batch_name.getText().toString());
        assertEquals(app.getString(R.string.mark_attendance), screen.button_attendance.getText().toString());
        List<String> names = new ArrayList<>();
        List<CheckBox> boxes = boxes(screen, names);
        assertEquals(List.of("Ravi Kumar"), names);
        // On a date with no attendance yet, each student starts ticked as present.
        assertTrue(boxes.get(0).isChecked());
        int smsBefore = server.sentSms().size();

        // Clearing the box marks the student absent.
        boxes.get(0).setChecked(false);
        enterTopic(screen, "Newton's laws");
        assertEquals("Newton's laws", screen.tv_topic.getText().toString());
        save(screen, true);

        JsonObject marked = server.attendance("PHY10A", "2024-03-04", 1);
        assertEquals("Newton's laws", marked.get("topic").getAsString());
        // The saved record's present map holds 0 for an absent student and 1 for a present one.
        assertEquals(0, marked.getAsJsonObject("present").get(RAVI).getAsInt());
        // Ravi and each of his parents are texted.
        List<String> expected = new ArrayList<>(List.of("919000000002"));
        // The expected numbers are the student's own number with the calling code, then each
        // parent's in the order the server lists them.
        for (int parent : server.parentsOf(3)) expected.add(server.user(parent).get("mobile").getAsString());
        List<String> texted = new ArrayList<>();
        // Only messages sent by this save are examined, counted from the size taken before it.
        for (JsonObject sms : server.sentSms().subList(smsBefore, server.sentSms().size())) {
            texted.add(sms.get("to").getAsString());
            assertEquals("Ravi Kumar was absent from Physics Class 10 on 2024-03-04 (Newton's laws).", sms.get("message").getAsString());
        }
        // Lists compare in order, so the texts must go out student first, then parents.
        assertEquals(expected, texted);
        // Once attendance is saved, the button switches to its update label.
        assertEquals(app.getString(R.string.update_attendance), screen.button_attendance.getText().toString());
    }

    @Test
    public void reopenedAttendanceIsUpdated() {
        // The first save leaves everyone present and sends no texts.
        save(open("2024-03-11"), false);
        assertEquals(1, server.attendance("PHY10A", "2024-03-11", 1).getAsJsonObject("present").get(RAVI).getAsInt());
        int smsBefore = server.sentSms().size();

        AttendanceActivity screen = open("2024-03-11");
        assertEquals(app.getString(R.string.update_attendance), screen.button_attendance.getText().toString());
        CheckBox ravi = boxes(screen, new ArrayList<>()).get(0);
        assertTrue(ravi.isChecked());
        ravi.setChecked(false);
        save(screen, false);
        // The topic is entered after the update is saved, yet the server record below carries it,
        // so a topic change on saved attendance is sent on its own.
        enterTopic(screen, "Friction");

        JsonObject updated = server.attendance("PHY10A", "2024-03-11", 1);
        assertEquals(0, updated.getAsJsonObject("present").get(RAVI).getAsInt());
        assertEquals("Friction", updated.get("topic").getAsString());
        assertEquals("Friction", screen.tv_topic.getText().toString());
        // With the SMS box cleared, the update sends no texts.
        assertEquals(smsBefore, server.sentSms().size());
        assertFalse(boxes(screen, new ArrayList<>()).get(0).isChecked());
    }

    @Test
    public void facultyWithoutAttendancePermissionCannotMark() {
        // This login lacks attendance permission, so the screen shows the access-error snackbar
        // and disables the boxes.
        login("9000000004");
        AttendanceActivity screen = open("2024-03-18");
        assertNotNull(screen.snackbar);
        assertEquals(app.getString(R.string.faculty_access_error), ((TextView) screen.snackbar.getView()
                .findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        assertFalse(boxes(screen, new ArrayList<>()).get(0).isEnabled());

        screen.button_attendance.performClick();
        idle();

        // The tap opens no bottom sheet, and nothing is stored for the date.
        assertFalse(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        assertNull(server.attendance("PHY10A", "2024-03-18", 1));
    }
}
