/*
 * Runs the course listing end to end under Robolectric. It opens the listing for a category and
 * opens its filter sheet. It then follows the sheet's see-all link for languages into the
 * all-filters screen, ticks one option there and hands the result back. The listing activity is
 * built first and kept, because the all-filters result is delivered to it through its shadow and
 * lands in the same sheet fragment, which the test then applies. Each step that posts work is
 * followed by idling the main looper, so the asserts see the settled UI.
 */
package co.valmera.app.ui.common.videostore.genericfilters.allfilters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.List;

import app.shared.core.ui.common.store.filters.FilterBottomSheet;
import co.valmera.app.AppTestBase;
import co.valmera.app.ui.common.videostore.courseListing.CourseListingActivity;
import co.valmera.vs.R;
import io.reactivex.android.plugins.RxAndroidPlugins;

public class AllFiltersActivityTest extends AppTestBase {

    @Before
    public void deliverOnMainLooper() {
        // Passing null to the main-thread scheduler handler puts back the default Rx main
        // scheduler. Results are then posted to the main looper and land only when a test idles
        // it, after onCreate, as on a device.
        RxAndroidPlugins.setMainThreadSchedulerHandler(null);
    }

    /**
     * Finds the row checkbox whose label equals the given text. The list is first measured and
     * laid out at 1080 by 1920, because a RecyclerView has no child rows before layout and
     * getChildCount would be zero.
     */
    private static CheckBox option(RecyclerView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.cb_filter_option);
            // contentEquals compares with the CharSequence label directly. Only rows that fit in
            // the laid-out height are searched.
            if (name.contentEquals(box.getText())) return box;
        }
        throw new AssertionError("No option " + name);
    }

    /**
     * "See all" of a filter opens every option of it; those ticked there come back to the filter
     * sheet, and applying the sheet narrows the course listing to them on the server.
     */
    @Test
    public void optionsChosenOnAllFiltersAreAppliedToTheListing() {
        login("9000000002");
        // The category id and the query go in as string extras; the query is empty here.
        Intent openListing = new Intent(app, CourseListingActivity.class)
                .putExtra("PARAM_TAB_CATEGORY_ID", "1")
                .putExtra("PARAM_QUERY_PARAM", "");
        CourseListingActivity listing = Robolectric.buildActivity(CourseListingActivity.class, openListing).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The listing must hold three filter groups from the server before the sheet is opened.
        assertEquals(3, listing.getFilters().size());

        listing.findViewById(R.id.iv_filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is found by the tag it was shown with; any other tag gives null and fails the
        // next assert.
        FilterBottomSheet sheet = (FilterBottomSheet) listing.getSupportFragmentManager().findFragmentByTag("GENERIC_FILTER_BOTTOM_SHEET");
        assertNotNull(sheet);
        // The sheet shows the first four languages; Kannada is only on the all-filters screen.
        assertEquals(null, sheet.getView().findViewWithTag("languageId:5"));
        // Filter views carry tags of the form group:id, and each group's see-all link is tagged
        // see_all:group.
        sheet.getView().findViewWithTag("see_all:languageId").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The see-all link starts the all-filters screen for a result through the listing, so the
        // request is read from the listing's shadow. Its intent is reused both to build that
        // screen and to route the result back.
        ShadowActivity.IntentForResult request = shadowOf(listing).getNextStartedActivityForResult();
        assertEquals(AllFiltersActivity.class.getName(), request.intent.getComponent().getClassName());
        AllFiltersActivity allFilters = Robolectric.buildActivity(AllFiltersActivity.class, request.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView options = allFilters.findViewById(R.id.rvAllFilters);
        // All seven language options are listed here.
        assertEquals(7, options.getAdapter().getItemCount());
        option(options, "Kannada").performClick();
        allFilters.findViewById(R.id.btn_done).performClick();

        assertTrue(allFilters.isFinishing());
        Intent result = shadowOf(allFilters).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(allFilters).getResultCode());
        // The result holds a serialized HashMap keyed by option id. A key set of just 5 shows that
        // the one tick made exactly one selection.
        assertEquals(List.of(5), List.copyOf(((HashMap<?, ?>) result.getSerializableExtra("SELECTED_IDS")).keySet()));

        // The result goes to the still-open listing, which passes it into the sheet; the
        // languageId:5 checkbox, absent before, now exists and is ticked.
        shadowOf(listing).receiveResult(request.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox kannada = sheet.getView().findViewWithTag("languageId:5");
        assertTrue(kannada.isChecked());
        sheet.getView().findViewById(R.id.btn_apply_filters).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After applying, the count text equals the resource formatted with 1, so the server
        // returned one matching course, and the dot view shows that a filter is active.
        assertEquals(app.getString(R.string.courses_total_count, 1), ((TextView) listing.findViewById(R.id.tv_course_count)).getText().toString());
        assertEquals(View.VISIBLE, listing.findViewById(R.id.dot_view).getVisibility());
    }
}
