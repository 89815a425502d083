/*
 * Robolectric tests for the course picker used when setting up a live class check list order,
 * locked and pre-checked rows, and what a proceed click returns. The picker receives the launching
 * course id and the current pick as extras and loads the org's courses from the test server. The
 * open helper builds and lays out the screen, and row and name read the bound rows by adapter
 * position.
 */
package co.valmera.app.ui.common.liveClasses.courseList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.liveClasses.courseList.LiveCourseModel;
import co.valmera.vs.R;

public class CourseListLiveActivityTest extends AppTestBase {

    /**
     * Builds a course marked as selected, standing in for one already picked on the scheduling
     * screen.
     */
    private static LiveCourseModel picked(int id, String name) {
        LiveCourseModel course = new LiveCourseModel();
        course.setCourseId(id);
        course.setName(name);
        course.setSelected(1);
        return course;
    }

    private static CourseListLiveActivity open(Intent intent) {
        CourseListLiveActivity screen = Robolectric.buildActivity(CourseListLiveActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.rv_course_list);
        list.measure(0, 0);
        // The list is given a 3000-pixel height so that all five rows get view holders; rows left
        // unbound would make row() fail on a null holder.
        list.layout(0, 0, 1000, 3000);
        return screen;
    }

    private static View row(CourseListLiveActivity screen, int position) {
        return ((RecyclerView) screen.findViewById(R.id.rv_course_list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_live_course_name)).getText().toString();
    }

    /**
     * The org's courses come from the server with the launching course and the ones already
     * picked first and checked; the launching course cannot be dropped; proceed returns the new
     * pick.
     */
    @Test
    public void picksCoursesForLiveClass() {
        login("9000000001");
        // Course 1 matches PARAM_ENTITY_ID, so it is the launching course; course 4 is an extra
        // earlier pick.
        ArrayList<LiveCourseModel> current = new ArrayList<>();
        current.add(picked(1, "Physics Crash Course"));
        current.add(picked(4, "Algebra Basics"));
        Intent intent = new Intent(app, CourseListLiveActivity.class)
                .putExtra("PARAM_ENTITY_ID", 1)
                .putParcelableArrayListExtra("PARAM_COURSE_LIST", current);
        CourseListLiveActivity screen = open(intent);

        assertEquals(5, ((RecyclerView) screen.findViewById(R.id.rv_course_list)).getAdapter().getItemCount());
        View physics = row(screen, 0);
        assertEquals("Physics Crash Course", name(physics));
        assertEquals("1 student", ((TextView) physics.findViewById(R.id.tv_live_course_students)).getText().toString());
        CheckBox physicsCheck = physics.findViewById(R.id.cb_live_course);
        assertTrue(physicsCheck.isChecked());
        // The launching course's checkbox is checked and disabled, so it cannot be dropped.
        assertFalse(physicsCheck.isEnabled());
        assertEquals("Algebra Basics", name(row(screen, 1)));
        assertTrue(((CheckBox) row(screen, 1).findViewById(R.id.cb_live_course)).isChecked());
        assertEquals("Chemistry Crash Course", name(row(screen, 2)));
        assertFalse(((CheckBox) row(screen, 2).findViewById(R.id.cb_live_course)).isChecked());

        // This unticks Algebra (id 4) and ticks Geometry (id 5), so the result holds ids 1 and 5,
        // in list order.
        row(screen, 1).findViewById(R.id.cb_live_course).performClick();
        View geometry = row(screen, 4);
        assertEquals("Geometry Master", name(geometry));
        geometry.findViewById(R.id.cb_live_course).performClick();
        screen.findViewById(R.id.btn_proceed).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        ArrayList<LiveCourseModel> result = shadowOf(screen).getResultIntent().getParcelableArrayListExtra("PARAM_COURSE_LIST");
        assertEquals(2, result.size());
        assertEquals(Integer.valueOf(1), result.get(0).getCourseId());
        assertEquals(Integer.valueOf(5), result.get(1).getCourseId());
    }

    /** Proceeding with nothing picked is refused with a message. */
    @Test
    public void emptyPickIsRefused() {
        login("9000000001");
        // With no extras there is no launching course or earlier pick. Ticking and then unticking
        // the same row leaves nothing chosen before proceed.
        CourseListLiveActivity screen = open(new Intent(app, CourseListLiveActivity.class));
        View chemistry = row(screen, 1);
        chemistry.findViewById(R.id.cb_live_course).performClick();
        chemistry.findViewById(R.id.cb_live_course).performClick();
        screen.findViewById(R.id.btn_proceed).performClick();

        assertFalse(screen.isFinishing());
        assertEquals(app.getString(R.string.select_at_least_one_course_msg), ShadowToast.getTextOfLatestToast());
    }
}
