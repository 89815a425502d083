/*
 * Robolectric tests for editing one class timing. openEditClass fetches batch 1 through
 * dataManager and passes its first timing, the Monday class from 10:00 to 11:00, to the edit
 * screen as an extra, so the screen starts from what the server holds. Each test changes times or
 * the faculty through the ClassScreens helpers, taps done, and reads timing id 1 back from the
 * test server with timing1() to see whether the change was stored.
 */
package co.valmera.app.ui.tutor.createclass;

import static co.valmera.app.ui.tutor.createclass.ClassScreens.idle;
import static co.valmera.app.ui.tutor.createclass.ClassScreens.pick;
import static co.valmera.app.ui.tutor.createclass.ClassScreens.setTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.batch.overview.Timing;
import co.valmera.vs.R;

/** Editing one class timing of a batch. */
public class UpdateClassActivityTest extends AppTestBase {

    private UpdateClassActivity screen;

    @Before
    public void openEditClass() {
        login("9000000001");
        // The Monday class as the batch screen has it.
        Timing monday = dataManager.fetchBatchById(1).blockingGet().getData().getTimings().get(0);
        // blockingGet on the previous line waits for the fetch, so the timing is in hand before
        // this intent is built.
        Intent intent = new Intent(app, UpdateClassActivity.class).putExtra("PARAM_BATCH_CODE", "PHY10A")
                .putExtra("PARAM_TIMING", monday).putExtra("PARAM_BATCH_ID", 1).putExtra("PARAM_COURSE_ID", 1)
                .putExtra("PARAM_BATCH_OWNER_NAME", "Asha Rao");
        screen = Robolectric.buildActivity(UpdateClassActivity.class, intent).setup().get();
        idle();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static JsonObject timing1() {
        // This finds the timing passed to the screen by its id, 1, and fails the test if it is no
        // longer on the server.
        for (JsonObject timing : server.classTimings("PHY10A")) if (timing.get("id").getAsInt() == 1) return timing;
        throw new AssertionError("no timing 1");
    }

    @Test
    public void editedTimingIsSaved() {
        assertEquals("Physics", text(R.id.tv_select_subject));
        assertEquals("Asha Rao", text(R.id.tv_select_faculty));
        // The passed 10:00 and 11:00 times are shown as 12-hour text.
        assertEquals("10:00 AM", text(R.id.tv_start_date));
        assertEquals("11:00 AM", text(R.id.tv_end_date));

        screen.findViewById(R.id.ll_end_date).performClick();
        // 11 and 45 on the picker show as 11:45 AM and are saved as 11:45:00; the 10:00:00 start
        // and day 1 stay unchanged.
        setTime(screen, 11, 45);
        pick(screen, R.id.ll_select_faculty, "Vikram Sen");
        assertEquals("11:45 AM", text(R.id.tv_end_date));
        screen.findViewById(R.id.b_done).performClick();
        idle();

        JsonObject saved = timing1();
        assertEquals("10:00:00", saved.get("start").getAsString());
        assertEquals("11:45:00", saved.get("end").getAsString());
        assertEquals("Vikram Sen", saved.get("facultyName").getAsString());
        assertEquals(1, saved.get("dayNumber").getAsInt());
        assertEquals(app.getString(R.string.class_uploaded_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void endBeforeStartIsRefused() {
        screen.findViewById(R.id.ll_start_date).performClick();
        // A 23:00 start falls after the 11:00 end, so done is refused and the stored start stays
        // 10:00:00.
        setTime(screen, 23, 0);
        screen.findViewById(R.id.b_done).performClick();
        idle();

        assertEquals(app.getString(R.string.batch_time_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals("10:00:00", timing1().get("start").getAsString());
        assertFalse(screen.isFinishing());
    }
}
