/*
 * Drives the add-or-rename-parent screen through Robolectric against the test server from
 * AppTestBase, then checks both what the screen shows and what the server stored. Each test logs
 * in, opens the screen with an intent, fills the form through the save helper and reads the
 * outcome from the server's users and family links, the activity's finishing state and result
 * code, or the snackbar text. A screen opened with only EXTRA_STUDENT_ID adds a parent. Adding
 * EXTRA_PARENT_ID and the current name and number edits that parent instead.
 */
package co.valmera.app.ui.common.userprofile.editparent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import co.valmera.app.AppTestBase;
import co.valmera.vs.R;

/** A tutor adds a parent to a student, or renames one. */
public class AddEditParentActivityTest extends AppTestBase {

    // Seed: Priya is user 4 (student 202) with Meena (user 5) as her parent; Arjun is user 6 (parent 302).
    private static final int PRIYA = 4;
    private static final int ARJUN = 6;

    /**
     * setup() takes the activity through create, start and resume. Idling the main looper then
     * runs the queued work those steps posted, such as loading, before the test touches any view.
     */
    private AddEditParentActivity open(Intent intent) {
        AddEditParentActivity screen = Robolectric.buildActivity(AddEditParentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private AddEditParentActivity openAdd(int studentId) {
        return open(new Intent(app, AddEditParentActivity.class).putExtra("EXTRA_STUDENT_ID", studentId));
    }

    /**
     * The number is typed only when one is given, because in edit mode the number field is
     * disabled. The final idle lets the save request's answer reach the screen before the caller
     * asserts anything.
     */
    private static void save(AddEditParentActivity screen, String name, String number) {
        EditText etName = screen.findViewById(R.id.etName);
        etName.setText(name);
        if (number != null) ((EditText) screen.findViewById(R.id.etNumber)).setText(number);
        screen.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the snackbar the screen shows, or null. */
    static String snackbarText(Activity screen) {
        return find(screen.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first and returns the text of the first view carrying the Material
     * snackbar_text id. It returns null when no snackbar is showing.
     */
    private static String find(View view) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = find(((ViewGroup) view).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }

    @Test
    public void addsANewParentToTheStudent() {
        login("9000000001");
        AddEditParentActivity screen = openAdd(202);

        save(screen, "Sunita Rao", "9876543210");

        // The ten digits typed, 9876543210, are stored with a 91 prefix, 919876543210, so the
        // lookup must use the prefixed form.
        JsonObject parent = server.findUser("919876543210");
        assertNotNull(parent);
        assertEquals("Sunita Rao", parent.get("name").getAsString());
        assertEquals(3, parent.get("type").getAsInt());
        // family(PRIYA) lists the user ids linked to that student. The new user's id appearing
        // there shows that the link was made, not only that the user was created.
        assertTrue(server.family(PRIYA).contains(parent.get("id").getAsInt()));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void editsAParentsNameButNotTheNumber() {
        login("9000000001");
        AddEditParentActivity screen = open(new Intent(app, AddEditParentActivity.class)
                .putExtra("EXTRA_STUDENT_ID", 201)
                .putExtra("EXTRA_PARENT_ID", 302)
                .putExtra("EXTRA_USER_NAME", "Arjun Kumar")
                .putExtra("EXTRA_USER_NUMBER", "+91 90000 00006"));
        EditText number = screen.findViewById(R.id.etNumber);
        // The extra "+91 90000 00006" is shown as the bare ten digits 9000000006, without the
        // spaces or the country prefix. The field is disabled, so an edit can only change the
        // name.
        assertEquals("9000000006", number.getText().toString());
        assertFalse(number.isEnabled());

        save(screen, "Arjun K. Kumar", null);

        JsonObject arjun = server.user(ARJUN);
        assertEquals("Arjun K. Kumar", arjun.get("name").getAsString());
        // The stored mobile keeps its prefixed form, 919000000006, which shows that renaming left
        // the number alone.
        assertEquals("919000000006", arjun.get("mobile").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aShortNameIsRefusedBeforeAnythingIsSent() {
        login("9000000001");
        AddEditParentActivity screen = openAdd(202);
        // This is a snapshot of the student's links taken before saving, so the later equality
        // check proves the refused save linked nobody.
        List<Integer> parentsBefore = server.family(PRIYA);

        save(screen, "Su", "9876500000");

        // "Su" has 2 characters, one short of the minimum of 3. The expected text comes from an
        // app string resource, so the check happens on the device before any request is sent.
        assertEquals(app.getString(R.string.name_should_be_at_least_3_char), snackbarText(screen));
        assertEquals(parentsBefore, server.family(PRIYA));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theServersRefusalIsShownAndTheScreenStays() {
        login("9000000001");
        AddEditParentActivity screen = openAdd(202);

        // Ravi's number: he is a student, not a parent.
        save(screen, "Ravi Kumar", "9000000002");

        // This message is not an app resource. It is the server's refusal, shown as the server
        // worded it.
        assertEquals("This number belongs to someone who is not a parent", snackbarText(screen));
        assertFalse(screen.isFinishing());
    }
}
