/*
 * Checks the course listing screen against the test server: opening it with a tab category and
 * query lists that category's courses, and narrowing by sub-category chip or by the filter sheet's
 * price range reloads the list. The helpers read course names straight from the CourseAdapter and
 * lay out RecyclerViews so their rows exist. Each test relies on the Before method so that server
 * answers arrive only when the main looper is idled.
 */
package co.valmera.app.ui.common.videostore.courseListing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import app.shared.core.ui.common.store.adapters.CourseAdapter;
import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.videostore.course.CourseBaseModel;
import co.valmera.vs.R;
import io.reactivex.android.plugins.RxAndroidPlugins;

public class CourseListingActivityTest extends AppTestBase {

    /** Answers reach the screen on the main looper, after onCreate, as they do on a device. */
    @Before
    public void deliverOnMainLooper() {
        // Clearing the handler makes AndroidSchedulers.mainThread() use its default, which posts
        // to the main looper. As a result, answers are applied only when the test calls idle().
        RxAndroidPlugins.setMainThreadSchedulerHandler(null);
    }

    /**
     * The names are read from the adapter's data, not from bound rows, so no layout is needed.
     */
    static List<String> listedCourses(CourseListingActivity screen) {
        RecyclerView list = screen.findViewById(R.id.rvCourses);
        List<String> names = new ArrayList<>();
        for (CourseBaseModel course : ((CourseAdapter) list.getAdapter()).getCourses()) names.add(course.getName());
        return names;
    }

    /**
     * The height is measured with AT_MOST and the view is then laid out to its measured height.
     * This gives the chip row its natural size while still creating view holders.
     */
    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /** A tab category lists its courses from the server; a sub-category chip narrows them. */
    @Test
    public void tabCategoryListsCoursesAndSubCategoryNarrowsThem() {
        login("9000000002");
        Intent open = new Intent(app, CourseListingActivity.class)
                .putExtra("PARAM_TAB_CATEGORY_ID", "1")
                .putExtra("PARAM_QUERY_PARAM", "")
                .putExtra("PARAM_TAB_CATEGORY_NAME", "Science");
        CourseListingActivity screen = Robolectric.buildActivity(CourseListingActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // All three courses of tab category "1" are listed, and the count label agrees with the 3
        // entries.
        assertEquals(List.of("Physics Crash Course", "Chemistry Crash Course", "Organic Chemistry"), listedCourses(screen));
        assertEquals(app.getString(R.string.courses_total_count, 3), ((TextView) screen.findViewById(R.id.tv_course_count)).getText().toString());
        assertEquals("Science", screen.getSupportActionBar().getTitle());
        // The sub-category bar shows because the tab category has sub-categories.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llSubCategories).getVisibility());

        RecyclerView chips = screen.findViewById(R.id.rvCategories);
        layOut(chips);
        // The chip at position 1 is Chemistry. Clicking it reloads the list with only that
        // sub-category's courses.
        RecyclerView.ViewHolder chemistry = chips.findViewHolderForAdapterPosition(1);
        assertNotNull(chemistry);
        assertEquals("Chemistry", ((TextView) chemistry.itemView.findViewById(R.id.tv_category_name)).getText().toString());
        chemistry.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("Chemistry Crash Course", "Organic Chemistry"), listedCourses(screen));
        assertEquals(app.getString(R.string.courses_total_count, 2), ((TextView) screen.findViewById(R.id.tv_course_count)).getText().toString());
    }

    /** The filter sheet offers the price range: a min and max narrow the list to the courses priced between them. */
    @Test
    public void priceRangeFromTheFilterSheetNarrowsTheList() {
        login("9000000002");
        Intent open = new Intent(app, CourseListingActivity.class)
                .putExtra("PARAM_TAB_CATEGORY_ID", "")
                .putExtra("PARAM_QUERY_PARAM", "");
        CourseListingActivity screen = Robolectric.buildActivity(CourseListingActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.iv_filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The filter sheet is found by its fragment tag, and its price fields are found by their
        // view tags, "price:min" and "price:max".
        View sheet = screen.getSupportFragmentManager().findFragmentByTag("GENERIC_FILTER_BOTTOM_SHEET").requireView();
        ((EditText) sheet.findViewWithTag("price:min")).setText("1000");
        ((EditText) sheet.findViewWithTag("price:max")).setText("1600");
        sheet.findViewById(R.id.btn_apply_filters).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The range is 1000 to 1600. Physics sells at 1500 and Geometry Master at 1200, so both
        // fall inside it.
        assertEquals(List.of("Physics Crash Course", "Geometry Master"), listedCourses(screen));
        // The dot on the filter icon becomes visible once a filter is applied.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dot_view).getVisibility());
    }
}
