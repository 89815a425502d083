/*
 * Tests the students list fragment inside BatchStudentsActivity, using openHost, names and userId
 * from BatchStudentFragmentTest. Each test logs in as the batch owner and opens a batch. It then
 * scrolls the list or acts on one row, runs the main looper, and compares the adapter or the
 * on-screen rows with the stub server's member arrays. The chooseOption helper runs the three-step
 * flow for a row: the options icon, an option in the sheet, then the confirmation.
 */
package co.valmera.app.ui.tutor.batchdetails;

import static co.valmera.app.ui.tutor.batchdetails.BatchStudentFragmentTest.names;
import static co.valmera.app.ui.tutor.batchdetails.BatchStudentFragmentTest.openHost;
import static co.valmera.app.ui.tutor.batchdetails.BatchStudentFragmentTest.userId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import co.valmera.app.AppTestBase;
import co.valmera.app.ui.common.userprofile.UserProfileActivity;
import co.valmera.app.ui.tutor.batchdetails.students.StudentsFragment;
import co.valmera.vs.R;

/** A batch's list of students: paged from the server, remove or re-activate one, open a profile. */
public class StudentsFragmentTest extends AppTestBase {

    @Before
    public void loginAsOwner() {
        login("9000000001");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View rowOf(RecyclerView list, String name) {
        // Forces a layout of the list, so the rows exist before they are searched; the names
        // returned are unused.
        names(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_student_name);
            if (name.equals(text.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError(name + " is not listed");
    }

    private static boolean contains(JsonArray ids, int userId) {
        for (int i = 0; i < ids.size(); i++) if (ids.get(i).getAsInt() == userId) return true;
        return false;
    }

    /** Confirms the option picked in the student's options sheet. */
    private static void chooseOption(RecyclerView list, String name, int option) {
        // Each of the three taps opens or closes a dialog. The looper runs after each tap, so
        // getLatestDialog returns the dialog that tap produced and not the one before it.
        rowOf(list, name).findViewById(R.id.iv_student_options).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(option).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_positive).performClick();
        idle();
    }

    @Test
    public void pagesThroughTheBatchStudents() {
        // Adds 21 students, numbered 10 to 30. Each mobile number is formed by appending i, so i =
        // 10 gives "919000010010", and every added number is different.
        for (int i = 10; i < 31; i++) {
            JsonObject student = new JsonObject();
            student.addProperty("name", "Student " + i);
            student.addProperty("mobile", "9190000100" + i);
            dataManager.addNewStudent("MATH8B", student).blockingGet();
        }
        int total = server.batchStudents("MATH8B").getAsJsonArray("active").size();
        // Makes sure the batch holds more than one page of 20, so the paging check below can pass
        // only if a second page is fetched.
        assertTrue(total > 20);

        StudentsFragment active = openHost("MATH8B", 2).fragment.activeStudentsFragment;
        // Only the first page of 20 is loaded when the screen opens.
        assertEquals(20, active.adapter.getItemCount());

        // Scrolling to the last loaded row triggers the next page. After the looper runs, the
        // adapter holds every active student on the server.
        active.rv_students.scrollToPosition(19);
        idle();

        assertEquals(total, active.adapter.getItemCount());
    }

    @Test
    public void removedStudentLeavesTheBatch() {
        StudentsFragment active = openHost("PHY10A", 1).fragment.activeStudentsFragment;

        // In the active tab's options sheet, the first option removes the student from the batch.
        chooseOption(active.rv_students, "Ravi Kumar", R.id.tv_option_1);

        JsonObject members = server.batchStudents("PHY10A");
        int ravi = userId("919000000002");
        // The removed student must be in neither the active array nor the inactive array.
        assertFalse(contains(members.getAsJsonArray("active"), ravi) || contains(members.getAsJsonArray("inactive"), ravi));
        assertFalse(names(active.rv_students).contains("Ravi Kumar"));
    }

    @Test
    public void inactiveStudentIsMadeActiveAgain() {
        BatchStudentsActivity host = openHost("PHY10A", 1);
        host.fragment.viewPager.setCurrentItem(1);
        idle();
        StudentsFragment inactive = host.fragment.inactiveStudentsFragment;

        // In the inactive tab's options sheet, the second option makes the student active again.
        chooseOption(inactive.rv_students, "Priya Kumar", R.id.tv_option_2);

        assertTrue(contains(server.batchStudents("PHY10A").getAsJsonArray("active"), userId("919000000005")));
        assertTrue(names(inactive.rv_students).isEmpty());
        // The active tab shows the student without being reopened, so both tabs update from one
        // confirm.
        assertTrue(names(host.fragment.activeStudentsFragment.rv_students).contains("Priya Kumar"));
    }

    @Test
    public void tappingAStudentOpensTheirProfile() {
        BatchStudentsActivity host = openHost("MATH8B", 2);

        rowOf(host.fragment.activeStudentsFragment.rv_students, "Priya Kumar").performClick();

        Intent profile = shadowOf(host).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen receives the user id as a string, built with String.valueOf from the
        // server's int id.
        assertEquals(String.valueOf(userId("919000000005")), profile.getStringExtra("EXTRA_USER_ID"));
        assertEquals("MATH8B", profile.getStringExtra("EXTRA_OPENED_BATCH_CODE"));
    }
}
