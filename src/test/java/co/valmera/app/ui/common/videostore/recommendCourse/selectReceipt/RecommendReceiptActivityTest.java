/*
 * Tests the recipient picker that the recommend screen opens. open() builds it and idles so the
 * first list of students is on screen. One test ticks two rows, presses Done and reads them back
 * from the result intent. The other ticks one batch in the filter sheet, applies it, and expects
 * the count, the list and the filter dot to reflect the smaller set. Rows are found only after the
 * list is laid out, since a RecyclerView has no children before layout.
 */
package co.valmera.app.ui.common.videostore.recommendCourse.selectReceipt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.android.plugins.RxAndroidPlugins;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUser;
import co.valmera.vs.R;

/** A tutor picks the students to recommend a course to, narrowed by batch. */
public class RecommendReceiptActivityTest extends AppTestBase {

    @Before
    public void logInAsAsha() {
        login("9000000001");
    }

    /** Answers reach the screen on the main looper, after onCreate, as they do on a device. */
    @Before
    public void deliverOnMainLooper() {
        // With no handler, Rx main-thread results post to the main looper and arrive only on idle,
        // so the screen sees them after onCreate.
        RxAndroidPlugins.setMainThreadSchedulerHandler(null);
    }

    private RecommendReceiptActivity open() {
        RecommendReceiptActivity screen = Robolectric.buildActivity(RecommendReceiptActivity.class,
                RecommendReceiptActivity.Companion.newIntent(app, 1, "Select Recipient", 1, new ArrayList<>())).setup().get();
        // Idling after setup lets the posted student list reach the adapter before any assert.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void pickedStudentsAreHandedBack() {
        RecommendReceiptActivity screen = open();
        // Before filtering the header counts four students.
        assertEquals("Students (4)", ((TextView) screen.findViewById(R.id.tv_count)).getText().toString());

        tick(((RecyclerView) screen.findViewById(R.id.rv_data)), "Priya Kumar");
        tick(((RecyclerView) screen.findViewById(R.id.rv_data)), "Kiran Das");
        ((View) screen.findViewById(R.id.btn_done)).performClick();

        // Done must set RESULT_OK. The test expects the two picks in the order they were ticked.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        List<RecommendUser> picked = shadowOf(screen).getResultIntent().getParcelableArrayListExtra("extra_selected_items");
        assertEquals(2, picked.size());
        assertEquals("Priya Kumar", picked.get(0).getName());
        assertEquals("Kiran Das", picked.get(1).getName());
    }

    @Test
    public void aBatchFilterListsOnlyItsStudents() {
        RecommendReceiptActivity screen = open();
        ((View) screen.findViewById(R.id.tvFilter)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The filter sheet fragment is found by its tag, and requireView fails if it has no view
        // yet.
        View sheet = screen.getSupportFragmentManager().findFragmentByTag("GENERIC_FILTER_BOTTOM_SHEET").requireView();
        // PHY10A (batch 1) has Ravi and Priya.
        sheet.findViewWithTag("batchId:1").performClick();
        sheet.findViewById(R.id.btn_apply_filters).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // One batch narrows the header and the adapter from four students to two, and the dot
        // shows that a filter is applied.
        assertEquals("Students (2)", ((TextView) screen.findViewById(R.id.tv_count)).getText().toString());
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.rv_data)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, ((View) screen.findViewById(R.id.dotView)).getVisibility());
    }

    private static void tick(RecyclerView list, String name) {
        // measure(0, 0) passes UNSPECIFIED specs. The 4000-pixel-tall layout is what makes every
        // row of this short list get a view.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows are matched on the exact name text; a missing name ends in the AssertionError
            // below.
            if (name.equals(((TextView) row.findViewById(R.id.tv_recipient_name)).getText().toString())) {
                ((CheckBox) row.findViewById(R.id.cb_recipient)).setChecked(true);
                return;
            }
        }
        throw new AssertionError("No row for " + name);
    }
}
