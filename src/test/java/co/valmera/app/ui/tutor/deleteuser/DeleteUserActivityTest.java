/*
 * Drives the registered-users screen under Robolectric against the test server, deleting users
 * either from a row's delete icon or through the multi-select mode. Afterwards each test checks
 * the server records, the list size, the counter text, the title or the toast. Every test logs in,
 * opens the screen through open() and finds rows with rowOf(), which only sees rows laid out on
 * screen. Every deletion goes through confirm(), which accepts the confirm dialog and idles the
 * main looper before the assertions run. Two cases first delete a user through dataManager, so the
 * screen then acts on a list that no longer matches the server.
 */
package co.valmera.app.ui.tutor.deleteuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.AppTestBase;
import co.valmera.app.ui.common.utils.dialogs.ConfirmDeleteDialog;
import co.valmera.vs.R;

/** A tutor admin deletes registered students and parents, one or several at once. */
// Tall enough that every registered user's row is on screen.
@Config(qualifiers = "w360dp-h1000dp")
public class DeleteUserActivityTest extends AppTestBase {

    private DeleteUserActivity open() {
        // Idling after setup runs whatever the screen posted to the main looper while starting, so
        // the list and the counter are filled before the caller reads them.
        DeleteUserActivity screen = Robolectric.buildActivity(DeleteUserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static View rowOf(DeleteUserActivity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.rv_users);
        // Only attached child views are scanned, not the adapter's items, so a user whose row is
        // not laid out is reported as missing; contentEquals compares the CharSequence without
        // converting it first.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.tv_name)).getText())) return row;
        }
        throw new AssertionError("No row for " + name);
    }

    private static String count(DeleteUserActivity screen) {
        return ((TextView) screen.findViewById(R.id.tv_users_count)).getText().toString();
    }

    private static void confirm(DeleteUserActivity screen) {
        // The dialog is found by its tag, and the test fails at once when the delete action did
        // not open it.
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(ConfirmDeleteDialog.TAG);
        assertNotNull(dialog);
        dialog.getView().findViewById(R.id.tv_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void selectedUsersAreDeletedTogether() {
        login("9000000001");
        DeleteUserActivity screen = open();
        // The expected counter text is derived from the adapter's size, e.g. 9 users give "9
        // registered users", so the test does not depend on how many users the seed holds.
        int before = screen.<RecyclerView>findViewById(R.id.rv_users).getAdapter().getItemCount();
        assertEquals(before + " registered users", count(screen));

        shadowOf(screen).clickMenuItem(R.id.action_select_users);
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) rowOf(screen, "Kiran Das").findViewById(R.id.cb_select)).setChecked(true);
        ((CheckBox) rowOf(screen, "Neha Joshi").findViewById(R.id.cb_select)).setChecked(true);
        assertEquals("2 selected", String.valueOf(screen.getSupportActionBar().getTitle()));
        shadowOf(screen).clickMenuItem(R.id.action_delete_selected);
        shadowOf(Looper.getMainLooper()).idle();
        confirm(screen);

        // Both checked users must be gone from the server and the counter must drop by two; the
        // delete icon showing again on a remaining row proves that selection mode has ended.
        assertNull(server.user(7));
        assertNull(server.user(8));
        assertEquals((before - 2) + " registered users", count(screen));
        assertEquals("2 users deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, rowOf(screen, "Ravi Kumar").findViewById(R.id.iv_delete).getVisibility());
    }

    @Test
    public void oneUserIsDeletedFromItsRow() {
        login("9000000001");
        DeleteUserActivity screen = open();
        int before = screen.<RecyclerView>findViewById(R.id.rv_users).getAdapter().getItemCount();

        rowOf(screen, "Arjun Kumar").findViewById(R.id.iv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        confirm(screen);

        assertNull(server.user(6));
        assertEquals(before - 1, screen.<RecyclerView>findViewById(R.id.rv_users).getAdapter().getItemCount());
        assertEquals("Arjun Kumar deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aUserDeletedMeanwhileLeavesTheListWhenDeletedAgain() {
        login("9000000001");
        DeleteUserActivity screen = open();
        int before = screen.<RecyclerView>findViewById(R.id.rv_users).getAdapter().getItemCount();
        // blockingGet waits until the server has dropped the user, so the screen's list still
        // holds a row for a user who no longer exists.
        dataManager.deleteRegisteredUser(5).blockingGet();

        rowOf(screen, "Meena Kumar").findViewById(R.id.iv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        confirm(screen);

        assertEquals(before - 1, screen.<RecyclerView>findViewById(R.id.rv_users).getAdapter().getItemCount());
        assertEquals((before - 1) + " registered users", count(screen));
    }

    @Test
    public void aSelectionNamingAUserDeletedMeanwhileReloadsTheList() {
        login("9000000001");
        DeleteUserActivity screen = open();
        int before = screen.<RecyclerView>findViewById(R.id.rv_users).getAdapter().getItemCount();
        shadowOf(screen).clickMenuItem(R.id.action_select_users);
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) rowOf(screen, "Ravi Kumar").findViewById(R.id.cb_select)).setChecked(true);
        ((CheckBox) rowOf(screen, "Priya Kumar").findViewById(R.id.cb_select)).setChecked(true);
        dataManager.deleteRegisteredUser(4).blockingGet();

        shadowOf(screen).clickMenuItem(R.id.action_delete_selected);
        shadowOf(Looper.getMainLooper()).idle();
        confirm(screen);

        // User 3 still exists, so none of the selection was deleted. The counter falls by one only
        // because of the user removed through dataManager, whom the reloaded list no longer shows.
        // The title returns to the plain list title.
        assertNotNull(server.user(3));
        assertEquals((before - 1) + " registered users", count(screen));
        assertEquals(app.getString(R.string.reg_users), String.valueOf(screen.getSupportActionBar().getTitle()));
        assertEquals(View.VISIBLE, rowOf(screen, "Ravi Kumar").findViewById(R.id.iv_delete).getVisibility());
    }

    @Test
    public void deletingWithNothingSelectedAsksForASelection() {
        login("9000000001");
        DeleteUserActivity screen = open();
        int before = screen.<RecyclerView>findViewById(R.id.rv_users).getAdapter().getItemCount();

        shadowOf(screen).clickMenuItem(R.id.action_select_users);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(screen).clickMenuItem(R.id.action_delete_selected);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.select_users_to_delete), ShadowToast.getTextOfLatestToast());
        // With an empty selection no confirm dialog is opened and no row is removed.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(ConfirmDeleteDialog.TAG));
        assertEquals(before, screen.<RecyclerView>findViewById(R.id.rv_users).getAdapter().getItemCount());
    }
}
