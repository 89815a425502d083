/*
 * Robolectric tests for the screen that adds class timings to batch PHY10A. openAddClass logs in
 * and builds the screen from an intent carrying the batch code, the ids and the owner. Each test
 * toggles days, sets per-day times and picks rows through the shared ClassScreens helpers, then
 * taps done. A success is judged by the timings the test server stores, counted before and after,
 * together with the toast, the finishing state and RESULT_OK. A refusal is judged by the toast, an
 * unchanged count and a screen that stays open.
 */
package co.valmera.app.ui.tutor.createclass;

import static co.valmera.app.ui.tutor.createclass.ClassScreens.idle;
import static co.valmera.app.ui.tutor.createclass.ClassScreens.layOut;
import static co.valmera.app.ui.tutor.createclass.ClassScreens.pick;
import static co.valmera.app.ui.tutor.createclass.ClassScreens.setTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import co.valmera.app.AppTestBase;
import co.valmera.vs.R;

/** Adding class timings to a batch: days, times, subject and faculty. */
public class CreateClassActivityTest extends AppTestBase {

    /**
     * Built anew before each test; opensWithoutTheOwnersName replaces it with a screen whose
     * intent lacks the owner's name.
     */
    private CreateClassActivity screen;

    @Before
    public void openAddClass() {
        login("9000000001");
        Intent intent = new Intent(app, CreateClassActivity.class).putExtra("PARAM_BATCH_CODE", "PHY10A")
                .putExtra("PARAM_BATCH_ID", 1).putExtra("PARAM_COURSE_ID", 1).putExtra("PARAM_BATCH_OWNER_NAME", "Asha Rao")
                .putExtra("PARAM_BATCH_OWNER_ID", 101).putExtra("PARAM_BATCH_OWNER_UID", 1);
        screen = Robolectric.buildActivity(CreateClassActivity.class, intent).setup().get();
        idle();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void timingsOfTheSelectedDaysAreSaved() {
        // The batch's only subject and its owner come picked.
        assertEquals("Physics", text(R.id.tv_select_subject));
        assertEquals("Asha Rao", text(R.id.tv_select_faculty));
        // Counting first keeps the check independent of how many timings the seed already holds.
        int before = server.classTimings("PHY10A").size();

        screen.findViewById(R.id.wedText).performClick();
        screen.findViewById(R.id.friText).performClick();
        RecyclerView days = screen.findViewById(R.id.rv_days);
        layOut(days);
        // Toggling two days adds one row for each; row 0 is Wednesday, as the saved record later
        // confirms.
        assertEquals(2, days.getChildCount());
        days.getChildAt(0).findViewById(R.id.tv_day_end_time).performClick();
        setTime(screen, 11, 30);
        // A second layout pass rebinds the row, so it shows the new end time.
        layOut(days);
        // 11 and 30 on the 24-hour picker read as 11:30 AM on the screen and as 11:30:00 on the
        // server.
        assertEquals("11:30 AM", ((TextView) days.getChildAt(0).findViewById(R.id.tv_day_end_time)).getText().toString());
        pick(screen, R.id.ll_select_faculty, "Vikram Sen");
        assertEquals("Vikram Sen", text(R.id.tv_select_faculty));

        screen.findViewById(R.id.b_done).performClick();
        idle();

        List<JsonObject> timings = server.classTimings("PHY10A");
        assertEquals(before + 2, timings.size());
        JsonObject wednesday = null;
        JsonObject friday = null;
        for (JsonObject timing : timings) {
            // In this numbering Wednesday is 3 and Friday is 5, with Monday as 1, as the edit
            // test's Monday timing shows.
            if (timing.get("dayNumber").getAsInt() == 3) wednesday = timing;
            if (timing.get("dayNumber").getAsInt() == 5) friday = timing;
        }
        // Times left untouched keep the screen's defaults: a 09:00 start and, for Friday, a 10:00
        // end.
        assertEquals("09:00:00", wednesday.get("start").getAsString());
        assertEquals("11:30:00", wednesday.get("end").getAsString());
        assertEquals("Physics", wednesday.get("subjectName").getAsString());
        assertEquals("Vikram Sen", wednesday.get("facultyName").getAsString());
        assertEquals("10:00:00", friday.get("end").getAsString());
        assertEquals(app.getString(R.string.class_created_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // RESULT_OK together with finishing hands success back to the screen that launched this
        // one.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void opensWithoutTheOwnersName() {
        Intent intent = new Intent(app, CreateClassActivity.class).putExtra("PARAM_BATCH_CODE", "PHY10A")
                .putExtra("PARAM_BATCH_ID", 1).putExtra("PARAM_COURSE_ID", 1)
                .putExtra("PARAM_BATCH_OWNER_ID", 101).putExtra("PARAM_BATCH_OWNER_UID", 1);
        screen = Robolectric.buildActivity(CreateClassActivity.class, intent).setup().get();
        idle();

        // Without PARAM_BATCH_OWNER_NAME the screen still opens and preselects the subject rather
        // than finishing.
        assertFalse(screen.isFinishing());
        assertEquals("Physics", text(R.id.tv_select_subject));
    }

    @Test
    public void noDayOrAnEndBeforeTheStartIsRefused() {
        int before = server.classTimings("PHY10A").size();

        // With no day toggled, done is refused with the select-a-day toast before any time is
        // checked.
        screen.findViewById(R.id.b_done).performClick();
        assertEquals(app.getString(R.string.select_atleast_one_day_for_class), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.monText).performClick();
        RecyclerView days = screen.findViewById(R.id.rv_days);
        layOut(days);
        days.getChildAt(0).findViewById(R.id.tv_day_end_time).performClick();
        // An 8:00 end falls before the 09:00 default start, so done is refused and the server
        // count does not change.
        setTime(screen, 8, 0);
        screen.findViewById(R.id.b_done).performClick();
        idle();

        assertEquals(app.getString(R.string.batch_time_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.classTimings("PHY10A").size());
        assertFalse(screen.isFinishing());
    }
}
