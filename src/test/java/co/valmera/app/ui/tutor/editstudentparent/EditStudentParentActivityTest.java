/*
 * Opens the edit screen for a student or parent profile that the test builds and passes as an
 * intent extra, then edits fields or removes the parent link. Afterwards it checks the test server
 * and the result handed back to the caller. profile() builds that parcel, open() starts the screen
 * and idles the main looper, and save() clicks the save menu item and idles again so the update's
 * outcome is applied before the assertions. The mobile field is locked for a signed-up profile and
 * editable for one that has not signed up.
 */
package co.valmera.app.ui.tutor.editstudentparent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.user.StudentParentProfile;
import co.valmera.app.ui.common.utils.dialogs.ConfirmDeleteDialog;
import co.valmera.vs.R;

/** A tutor edits a student's or a parent's details, or takes a parent off a student. */
public class EditStudentParentActivityTest extends AppTestBase {

    // Seed: Ravi user 3 (student 201); Meena user 5 (parent 301) of Ravi and Priya.
    private static final int RAVI = 3;
    private static final int MEENA = 5;

    private static StudentParentProfile profile(int userId, int type, int roleId, String name, String mobile, boolean signedUp) {
        StudentParentProfile profile = new StudentParentProfile();
        profile.setId(userId);
        profile.setType(type);
        // Type 2 puts the role id into the student id; every other type puts it into the parent
        // id.
        if (type == 2) profile.setStudentId(roleId);
        else profile.setParentId(roleId);
        profile.setName(name);
        profile.setMobile(mobile);
        // The signed-up flag travels as 1 or 0, and the tests below show it deciding whether the
        // mobile field is enabled.
        profile.setSignedUp(signedUp ? 1 : 0);
        return profile;
    }

    private EditStudentParentActivity open(Intent intent) {
        EditStudentParentActivity screen = Robolectric.buildActivity(EditStudentParentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void save(EditStudentParentActivity screen) {
        shadowOf(screen).clickMenuItem(R.id.option_1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tutorRenamesAStudentWhoseNumberStaysLocked() {
        login("9000000001");
        EditStudentParentActivity screen = open(new Intent(app, EditStudentParentActivity.class)
                .putExtra("param_profile", profile(RAVI, 2, 201, "Ravi Kumar", "919000000002", true))
                .putExtra("param_is_student", true)
                .putExtra("PARAM_BATCH_CODE", "PHY10A"));
        // The field shows the stored number without its leading 91, and saving leaves the stored
        // form unchanged.
        assertEquals("9000000002", screen.et_mobile_no.getText().toString());
        assertFalse(screen.et_mobile_no.isEnabled());

        screen.et_name.setText("Ravi K. Kumar ");
        save(screen);

        // The trailing space typed into the name is trimmed before the name reaches the server.
        assertEquals("Ravi K. Kumar", server.user(RAVI).get("name").getAsString());
        assertEquals("919000000002", server.user(RAVI).get("mobile").getAsString());
        // The caller receives the updated profile under param_profile_updated as well as the
        // finish.
        UserBaseModel updated = shadowOf(screen).getResultIntent().getParcelableExtra("param_profile_updated");
        assertEquals("Ravi K. Kumar", updated.getName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aParentWhoHasNotSignedUpCanGetANewNumber() {
        login("9000000001");
        JsonObject body = new JsonObject();
        body.addProperty("name", "Gita Das");
        body.addProperty("mobile", "919811100001");
        // The parent is created through dataManager under student 203, so its user id and parent
        // role id are only known at run time and are read back from the server.
        int gita = dataManager.addParent(203, body).blockingGet().getData().getId();
        int gitaParentId = server.user(gita).get("roleId").getAsInt();
        EditStudentParentActivity screen = open(new Intent(app, EditStudentParentActivity.class)
                .putExtra("param_profile", profile(gita, 3, gitaParentId, "Gita Das", "919811100001", false)));
        assertTrue(screen.et_mobile_no.isEnabled());

        screen.et_mobile_no.setText("9811100002");
        save(screen);

        // Ten typed digits are stored with 91 put in front, e.g. 9811100002 becomes 919811100002.
        assertEquals("919811100002", server.user(gita).get("mobile").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void tutorTakesAParentOffTheStudent() {
        login("9000000001");
        EditStudentParentActivity screen = open(new Intent(app, EditStudentParentActivity.class)
                .putExtra("param_profile", profile(MEENA, 3, 301, "Meena Kumar", "919000000003", true))
                .putExtra("param_student_id", 201));

        screen.ll_delete_parent.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(ConfirmDeleteDialog.TAG);
        dialog.getView().findViewById(R.id.tv_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Only the link named by param_student_id is removed: user 3's family no longer holds user
        // 5, while user 5's own record stays. The caller is told of the removal through
        // param_parent_delete.
        assertFalse(server.family(RAVI).contains(MEENA));
        // Meena is still Priya's parent, so she stays in the org.
        assertEquals("Meena Kumar", server.user(MEENA).get("name").getAsString());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("param_parent_delete", false));
        assertTrue(screen.isFinishing());
    }
}
