/*
 * Exercises the batch students screen and its join-request screen under Robolectric. Before each
 * test, RxJava's computation scheduler is replaced with a TestScheduler and the batch owner logs
 * in. openHost launches BatchStudentsActivity with the extras for a batch. names lays out a list
 * at a fixed size and reads the name shown in each row, and userId and contains look members up in
 * the stub server's JSON. Tests act through views, then compare the on-screen lists with the
 * server's active, inactive and requests arrays. openHost, names and userId are also used by
 * StudentsFragmentTest.
 */
package co.valmera.app.ui.tutor.batchdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import co.valmera.app.AppTestBase;
import co.valmera.app.ui.tutor.batchdetails.students.BatchStudentFragment;
import co.valmera.app.ui.tutor.batchdetails.students.RequestedStudentsActivity;
import co.valmera.app.ui.tutor.batchdetails.students.StudentsFragment;
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.AddStudentsActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** A batch's students tab: active and inactive tabs, search, and join requests answered. */
public class BatchStudentFragmentTest extends AppTestBase {

    /**
     * JUnit creates a new instance for each test, so each test gets its own scheduler whose
     * virtual time starts at zero.
     */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void loginAsOwner() {
        // The search waits 750 ms for typing to stop; the test moves that clock itself.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        login("9000000001");
    }

    static BatchStudentsActivity openHost(String batchCode, int batchId) {
        // Only the code and the id vary between calls. The owner id and the premium flag are the
        // same for every batch. The share message is built from the code; for example, "PHY10A"
        // gives "Join PHY10A".
        Intent intent = new Intent().putExtra("PARAM_BATCH_CODE", batchCode).putExtra("PARAM_BATCH_ID", batchId)
                .putExtra("PARAM_BATCH_OWNER_ID", 101).putExtra("PARAM_BATCH_SHARE_MESSAGE", "Join " + batchCode)
                .putExtra("PARAM_IS_BATCH_PREMIUM", true);
        BatchStudentsActivity host = Robolectric.buildActivity(BatchStudentsActivity.class, intent).setup().get();
        // Lets the first load of students reach the lists before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /** The names in a list of students or requests, as laid out on screen. */
    static List<String> names(RecyclerView list) {
        // A RecyclerView creates row views only after it is measured and laid out. A 1080 by 20000
        // pixel box leaves room for every seeded row, so getChildCount covers the whole list
        // rather than one screenful; rows of 100 px, for example, would fit 200.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_student_name);
            // Student rows and request rows use different ids for the name. A row with neither id
            // throws a NullPointerException on the next line.
            if (name == null) name = list.getChildAt(i).findViewById(R.id.tv_request_name);
            names.add(name.getText().toString());
        }
        return names;
    }

    static int userId(String mobile) {
        // Reads the server-side id of the user with this mobile number. The value is read as an
        // int.
        return server.findUser(mobile).get("id").getAsInt();
    }

    private static boolean contains(JsonArray ids, int userId) {
        // A linear scan that compares each JSON element as an int. An empty array returns false.
        for (int i = 0; i < ids.size(); i++) if (ids.get(i).getAsInt() == userId) return true;
        return false;
    }

    @Test
    public void batchRequestNotificationOpensTheStudentsScreenWhoseAddButtonAddsToThatBatch() {
        // HomeActivity is started with the extras a batch-request notification carries: the type,
        // and a JSON payload that names only the batch code.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)
                .putExtra("type", "BATCH_REQUEST").putExtra("param_json_object", "{\"batchCode\":\"MATH8B\"}")).setup().get();
        // The started activities are checked only after the batches tab is selected and the looper
        // has run.
        home.getBinding().bottomView.setSelectedItemId(AppConstants.SCREEN_ENUMS.BATCHES.getValue());
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the head of the queue of started intents. This call
        // discards the first launch, and the next call returns the second.
        shadowOf(home).getNextStartedActivity(); // the join requests, on top of the students screen
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(BatchStudentsActivity.class.getName(), intent.getComponent().getClassName());
        // The payload carried only the code MATH8B; by this point it has been resolved to batch id
        // 2.
        assertEquals(2, intent.getIntExtra("PARAM_BATCH_ID", -1));
        BatchStudentsActivity screen = Robolectric.buildActivity(BatchStudentsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(names(screen.fragment.activeStudentsFragment.rv_students).contains("Priya Kumar"));

        // The add button on a screen reached this way must still carry this batch's code and id
        // into AddStudentsActivity.
        screen.findViewById(R.id.button_add_students).performClick();

        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddStudentsActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("MATH8B", add.getStringExtra("PARAM_BATCH_CODE"));
        assertEquals(2, add.getIntExtra("PARAM_BATCH_ID", -1));
        assertEquals(4, add.getIntExtra("param_add_type", -1));
    }

    @Test
    public void tabsListActiveAndInactiveStudentsWithCounts() {
        BatchStudentsActivity host = openHost("PHY10A", 1);
        BatchStudentFragment tab = host.fragment;

        assertTrue(names(tab.activeStudentsFragment.rv_students).contains("Ravi Kumar"));
        // Switching to page 1 and running the looper lets the inactive fragment create its list
        // and load it before names reads it.
        tab.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Priya Kumar"), names(tab.inactiveStudentsFragment.rv_students));

        JsonObject members = server.batchStudents("PHY10A");
        // The active count is taken from the server rather than written as a number, so the check
        // holds if the seed's active list changes. The inactive tab is fixed at one.
        assertEquals("ACTIVE (" + members.getAsJsonArray("active").size() + ")", tab.tabLayout.getTabAt(0).getText().toString());
        assertEquals("INACTIVE (1)", tab.tabLayout.getTabAt(1).getText().toString());
    }

    @Test
    public void searchFiltersBothTabs() {
        BatchStudentsActivity host = openHost("PHY10A", 1);
        BatchStudentFragment tab = host.fragment;

        // With submit set to false, setQuery only changes the text. The filtered lists appear
        // after the virtual clock passes the 750 ms wait and the looper delivers the results.
        tab.search_view.setQuery("priya", false);
        clock.advanceTimeBy(750, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        StudentsFragment active = tab.activeStudentsFragment;
        // A query that matches nobody in the active tab shows the empty panel with
        // no_results_found rather than the usual empty message.
        assertTrue(names(active.rv_students).isEmpty());
        assertEquals(View.VISIBLE, active.ll_no_students.getVisibility());
        assertEquals(app.getString(R.string.no_results_found), active.tv_empty_msg.getText().toString());
        assertEquals(List.of("Priya Kumar"), names(tab.inactiveStudentsFragment.rv_students));

        // Clearing the query and waiting out the same 750 ms brings back the full active list.
        tab.search_view.setQuery("", false);
        clock.advanceTimeBy(750, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(names(active.rv_students).contains("Ravi Kumar"));
    }

    private RequestedStudentsActivity openJoinRequests(BatchStudentsActivity host) {
        // Tapping this view on the students fragment is what starts RequestedStudentsActivity.
        host.fragment.getView().findViewById(R.id.tv_students_type).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(RequestedStudentsActivity.class.getName(), intent.getComponent().getClassName());
        RequestedStudentsActivity requests = Robolectric.buildActivity(RequestedStudentsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return requests;
    }

    private static View rowOf(RecyclerView list, String name) {
        // Called only to force a layout, so the rows exist before they are searched; the returned
        // list is discarded.
        names(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only tv_request_name is read, so this helper works on request rows; on a student
            // row, text is null.
            TextView text = list.getChildAt(i).findViewById(R.id.tv_request_name);
            if (name.equals(text.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void acceptingAJoinRequestMakesTheStudentActive() {
        RequestedStudentsActivity requests = openJoinRequests(openHost("PHY10A", 1));
        RecyclerView list = requests.findViewById(R.id.rv_students);
        assertEquals(List.of("Kiran Das"), names(list));

        rowOf(list, "Kiran Das").findViewById(R.id.tv_accept_request).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        JsonObject members = server.batchStudents("PHY10A");
        assertTrue(contains(members.getAsJsonArray("active"), userId("919000000007")));
        // After an accept, the student is in the server's active array and the requests array is
        // empty.
        assertEquals(0, members.getAsJsonArray("requests").size());
        assertTrue(names(list).isEmpty());
        // Once the last request is answered, the list shows the no_new_requests message.
        assertEquals(app.getString(R.string.no_new_requests),
                ((TextView) requests.findViewById(R.id.tv_empty_msg)).getText().toString());
        // The requests screen finishes its work with RESULT_OK set after an accept.
        assertEquals(Activity.RESULT_OK, shadowOf(requests).getResultCode());
    }

    @Test
    public void decliningAJoinRequestLeavesTheStudentOut() {
        RequestedStudentsActivity requests = openJoinRequests(openHost("MATH8B", 2));
        RecyclerView list = requests.findViewById(R.id.rv_students);

        rowOf(list, "Neha Joshi").findViewById(R.id.tv_decline_request).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        JsonObject members = server.batchStudents("MATH8B");
        int neha = userId("919000000008");
        // A declined request is dropped from requests without the student being added to either
        // member array.
        assertEquals(0, members.getAsJsonArray("requests").size());
        assertFalse(contains(members.getAsJsonArray("active"), neha));
        assertFalse(contains(members.getAsJsonArray("inactive"), neha));
        assertTrue(names(list).isEmpty());
    }
}
