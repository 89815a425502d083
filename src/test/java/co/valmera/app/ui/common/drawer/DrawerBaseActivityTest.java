/*
 * Checks the drawer shared by the tutor, student and parent homes. Each home is built and its main
 * looper idled before any check. The option list comes from the server for the logged-in role, and
 * its rows are bound and tapped through the adapter, so no layout is needed. The parent's child
 * selector is a dialog fragment found by tag, whose rows either close it or switch the selected
 * child. The watermark text is read from static state on RevolveTextView after a home opens.
 */
package co.valmera.app.ui.common.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.login_signup_otp.ParentLoginDetails;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.parent.home.ParentHomeActivity;
import co.valmera.app.ui.parent.linkstudent.SearchStudentActivity;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.utils.RevolveTextView;
import co.valmera.vs.R;

/** The homes' drawer: the role's server options, the child selector, sharing and the watermark. */
public class DrawerBaseActivityTest extends AppTestBase {

    /**
     * Builds the activity through resume and idles the main looper, so the drawer's server calls
     * have answered before the test reads it.
     */
    private static <T extends Activity> T open(Class<T> home) {
        T activity = Robolectric.buildActivity(home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Binds row `position` of a list through its adapter and taps it, as a user would the row. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View tapRow(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder is made at the row's own view type and bound by hand, so any position
        // works without laying the list out. The holder is not added to the list.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        // The click listener set during binding runs here.
        holder.itemView.performClick();
        return holder.itemView;
    }

    @Test
    public void tutorOptionsOpenTheirScreens() {
        login("9000000001");
        HomeActivity home = open(HomeActivity.class);
        RecyclerView options = home.findViewById(R.id.drawer_options_recycler);
        // Three options for the tutor role, taken from the stub server's data.
        assertEquals(3, options.getAdapter().getItemCount());

        View row = tapRow(options, 0);

        assertEquals("Timetable", ((TextView) row.findViewById(R.id.tvOptionName)).getText().toString());
        Intent timetable = shadowOf(home).getNextStartedActivity();
        // The timetable option restarts the same home with a tab-name extra rather than opening a
        // separate screen.
        assertEquals(HomeActivity.class.getName(), timetable.getComponent().getClassName());
        assertEquals("SCREEN_TIMETABLE", timetable.getStringExtra("PARAM_TAB_NAME"));

        tapRow(options, 1);

        // Compared by class name string, so the test needs no import of that screen.
        assertEquals("co.valmera.app.ui.tutor.grow.common.MarketingCollateralActivity",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void studentOptionsOpenTheStudentHome() {
        login("9000000002");
        StudentHomeActivity home = open(StudentHomeActivity.class);
        RecyclerView options = home.findViewById(R.id.drawer_options_recycler);
        // The student role also gets three options.
        assertEquals(3, options.getAdapter().getItemCount());

        // Row 1 is the second option, checked by its label below.
        View row = tapRow(options, 1);

        assertEquals("Store", ((TextView) row.findViewById(R.id.tvOptionName)).getText().toString());
        Intent store = shadowOf(home).getNextStartedActivity();
        // As with the tutor, the option reopens the role's own home with a tab name.
        assertEquals(StudentHomeActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("SCREEN_STORE", store.getStringExtra("PARAM_TAB_NAME"));
    }

    @Test
    public void watermarkIsTheUsersNameAndMobile() {
        login("9000000001");
        HomeActivity home = open(HomeActivity.class);

        // The watermark state is static on the text view class and is set while the home opens.
        assertTrue(RevolveTextView.isRevolveEnabled());
        // The watermark is the display name, a colon, then the stored mobile.
        assertEquals("Asha Rao:" + dataManager.getUserMobile(), RevolveTextView.getRevolveText());
        // Only the ending of the stored mobile is checked against the full number.
        assertTrue(dataManager.getUserMobile().endsWith("919000000001"));
        assertEquals("Asha Rao", ((TextView) home.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void watermarkCutsALongNameToNineLetters() {
        login("9000000003");
        open(ParentHomeActivity.class);

        // A longer name is cut to its first nine characters, space included, before the colon.
        assertEquals("Meena Kum:" + dataManager.getUserMobile(), RevolveTextView.getRevolveText());
    }

    @Test
    public void childSelectorSwitchesTheChildAndRestarts() {
        // login returns the parent's details; their children list, in server order, gives the id
        // expected to become selected.
        List<StudentBaseModel> children = ((ParentLoginDetails) login("9000000003")).getChildren();
        ParentHomeActivity home = open(ParentHomeActivity.class);
        View switchChild = home.findViewById(R.id.switch_child_view);
        assertEquals(View.VISIBLE, switchChild.getVisibility());
        // The bio line names the child shown in row 0 as the one currently viewed.
        assertEquals(home.getString(R.string.currently_viewing_student, "Ravi Kumar"),
                ((TextView) home.findViewById(R.id.bio)).getText().toString());

        switchChild.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The selector is a dialog fragment shown under this tag, so it is looked up again after
        // each open.
        DialogFragment selector = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ChildSelectorFragment");
        assertNotNull(selector);
        RecyclerView list = selector.requireView().findViewById(R.id.rvChildren);
        // The parent has two children listed.
        assertEquals(2, list.getAdapter().getItemCount());

        // The child already viewed just closes the selector.
        tapRow(list, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // No activity starts: picking the child already viewed only closes the selector.
        assertNull(shadowOf(home).getNextStartedActivity());

        switchChild.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Opened afresh, since the first selector was dismissed.
        selector = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ChildSelectorFragment");
        View row = tapRow((RecyclerView) selector.requireView().findViewById(R.id.rvChildren), 1);

        assertEquals("Priya Kumar", ((TextView) row.findViewById(R.id.tvChildName)).getText().toString());
        // Choosing the other child stores its id before restarting.
        assertEquals(children.get(1).getStudentId(), dataManager.getSelectedStudentId());
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginLandingActivity.class.getName(), restart.getComponent().getClassName());
        // The restart goes to the login landing screen with the task cleared, so the old home is
        // not left under it.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void childSelectorAddsAChildThroughSearch() {
        login("9000000003");
        ParentHomeActivity home = open(ParentHomeActivity.class);
        home.findViewById(R.id.switch_child_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment selector = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ChildSelectorFragment");

        selector.requireView().findViewById(R.id.tvAddChild).performClick();

        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchStudentActivity.class.getName(), search.getComponent().getClassName());
        // Adding a child goes to student search with going back allowed.
        assertTrue(search.getBooleanExtra("param_can_go_back", false));
    }

    @Test
    public void shareOpensTheAppsStoreListing() {
        login("9000000002");
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        // Registers an activity that handles https view intents, so such an intent resolves on the
        // test package manager. The component names are only used here.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        StudentHomeActivity home = open(StudentHomeActivity.class);

        home.findViewById(R.id.share_button).performClick();

        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        // Share opens the app's store listing, built from its own package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), share.getDataString());
    }
}
