/*
 * Tests adding students to a batch by hand and copying the batch's share link, using Robolectric
 * against the test server. Each test opens the add-students screen for batch 1 as the owner, with
 * a SIM country set so that typed numbers gain the calling code. openAddManually taps the manual
 * option, checks the extras passed on and starts the form. fill types the four fields and submits
 * them. Outcomes are read from the server, from the form's result, and from the list reloaded once
 * that result is delivered back.
 */
package co.valmera.app.ui.tutor.batchdetails;

import static co.valmera.app.ui.tutor.batchdetails.BatchStudentFragmentTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.AddStudentsActivity;
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.addmanually.AddContactManuallyActivity;
import co.valmera.vs.R;

/** Adding students to a batch by hand (name, mobile, parent), and sharing the batch's link. */
public class AddStudentsActivityTest extends AppTestBase {

    private AddStudentsActivity screen;
    /**
     * This keeps the intent that started the form, so its result can later be delivered as the
     * reply to that same request.
     */
    private Intent addManually;

    @Before
    public void openAddStudents() {
        // An Indian SIM: typed numbers get the 91 calling code.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
        login("9000000001");
        // The batch code and add type given here must reach the manual form unchanged, which
        // openAddManually checks.
        Intent intent = new Intent(app, AddStudentsActivity.class).putExtra("PARAM_BATCH_ID", 1)
                .putExtra("PARAM_BATCH_CODE", "PHY10A").putExtra("param_add_type", 4);
        screen = Robolectric.buildActivity(AddStudentsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AddContactManuallyActivity openAddManually() {
        screen.layout_add_manually.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so it is captured once and kept in
        // addManually.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        addManually = intent;
        assertEquals(AddContactManuallyActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("PHY10A", intent.getStringExtra("PARAM_BATCH_CODE"));
        assertEquals(4, intent.getIntExtra("param_add_type", -1));
        return Robolectric.buildActivity(AddContactManuallyActivity.class, intent).setup().get();
    }

    private static void fill(Activity form, String name, String mobile, String parentName, String parentMobile) {
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) form.findViewById(R.id.et_parent_name)).setText(parentName);
        ((EditText) form.findViewById(R.id.et_parent_mobile)).setText(parentMobile);
        form.findViewById(R.id.btn_add_contact).performClick();
        // The looper is drained so the server calls, or any refusal snackbar, finish before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String snackbarText(Activity activity) {
        // This finds the snackbar's text view anywhere in the window and returns null when no
        // snackbar is showing.
        View text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    @Test
    public void studentAddedWithAParentJoinsTheBatch() {
        assertTrue(names(screen.rv_students).contains("Ravi Kumar"));
        AddContactManuallyActivity form = openAddManually();

        // The ten-digit numbers typed here are stored with the 91 prefix, so the lookups below use
        // the twelve-digit form.
        fill(form, "Anil Verma", "9000000011", "Sunita Verma", "9000000012");

        JsonObject student = server.findUser("919000000011");
        assertEquals("Anil Verma", student.get("name").getAsString());
        int studentId = student.get("id").getAsInt();
        assertTrue(server.batchStudents("PHY10A").getAsJsonArray("active").contains(new JsonPrimitive(studentId)));
        JsonObject parent = server.findUser("919000000012");
        // The new parent is the student's only linked parent.
        assertEquals(List.of(parent.get("id").getAsInt()), server.parentsOf(studentId));
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // Back on the add-students screen the list is loaded again and the result passed on.
        shadowOf(screen).receiveResult(addManually, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(names(screen.rv_students).contains("Anil Verma"));
        // Pressing back finishes the screen and returns the students added during this visit.
        screen.onBackPressed();
        List<StudentBaseModel> added = shadowOf(screen).getResultIntent().getParcelableArrayListExtra("param_added_students");
        assertEquals("Anil Verma", added.get(0).getName());
    }

    @Test
    public void emptyNameOrBadNumberIsRefused() {
        int before = server.batchStudents("PHY10A").getAsJsonArray("active").size();
        AddContactManuallyActivity form = openAddManually();

        // A name made only of spaces is refused as empty, and the blank parent fields are not what
        // stops it.
        fill(form, "  ", "9000000013", "", "");
        assertEquals(app.getString(R.string.name_cant_be_empty), snackbarText(form));

        // Five digits fail the ten-digit rule even with a valid name.
        fill(form, "Gita Rao", "90000", "", "");
        assertEquals(app.getString(R.string.mobile_should_be_10_digits), snackbarText(form));

        // Neither refusal closes the form, creates the user or changes the batch's active
        // students.
        assertFalse(form.isFinishing());
        assertNull(server.findUser("919000000013"));
        assertEquals(before, server.batchStudents("PHY10A").getAsJsonArray("active").size());
    }

    @Test
    public void batchLinkIsSharedByCopying() {
        // The share link shown is built from the batch code.
        assertEquals("batchshare.example/PHY10A", screen.tv_share_batch_url.getText().toString());

        // The copy tap puts the same link on the clipboard and shows a toast.
        screen.tv_tap_copy_batch_url.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("batchshare.example/PHY10A", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.copied_to_clipboard), ShadowToast.getTextOfLatestToast());
    }
}
