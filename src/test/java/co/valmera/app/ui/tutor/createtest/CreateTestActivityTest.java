/*
 * Robolectric tests for the wizard that creates a test for batch PHY10A. Each step of the wizard
 * is a fragment found by its tag in the activity's fragment manager. The helpers walk from test
 * type to chapter, then topic, then timings, idling after every tap so the next step's fragment is
 * committed before it is looked up. List rows are found by their shown name after a forced layout,
 * and dates and times are fed straight into the picker fragments' callbacks. A success is judged
 * by the tests the test server holds for batch 1 and by RESULT_OK. A refusal is judged by a toast,
 * an unchanged count and a step that does not advance.
 */
package co.valmera.app.ui.tutor.createtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.ui.common.utils.singleitemselector.SelectSingleItemFragment;
import co.valmera.app.ui.tutor.createtest.selectchapter.SelectChapterFragment;
import co.valmera.app.ui.tutor.createtest.selecttopic.SelectTopicFragment;
import co.valmera.app.ui.tutor.createtest.testtimings.TestTimingsFragment;
import co.valmera.app.ui.tutor.createtest.testtype.TestTypeFragment;
import co.valmera.vs.R;
import module.app.base.ui.common.components.dialogs.DatePickerDialogFragment;
import module.app.base.ui.common.components.dialogs.TimePickerFragment;

/** The tutor assigns an online test to PHY10A: type, chapter, topic, timings; the server creates it. */
public class CreateTestActivityTest extends AppTestBase {

    private CreateTestActivity screen;

    @Before
    public void openWizardAsAsha() {
        login("9000000001");
        // The batch passed in carries only its id, code and name.
        BatchBaseModel batch = new Gson().fromJson("{\"batchId\":1,\"batchCode\":\"PHY10A\",\"name\":\"Physics Class 10\"}", BatchBaseModel.class);
        Intent intent = new Intent(app, CreateTestActivity.class).putExtra("param_batch_details", batch);
        screen = Robolectric.buildActivity(CreateTestActivity.class, intent).setup().get();
        idle();
    }

    @Test
    public void onlineTestIsCreatedFromChapterTopicAndTimings() {
        // Counting first keeps the check independent of how many tests the seed already holds for
        // batch 1.
        int before = server.createdTests(1).size();
        reachTimingsStep();

        TestTimingsFragment timings = (TestTimingsFragment) fragment(TestTimingsFragment.TAG);
        // The start is 10:00 and the end 11:00, both on the next day.
        pickStartAndEnd(timings, 10, 11);
        // Attempts are typed into the fragment's field before done; the 2 typed here is what the
        // server record shows.
        timings.et_no_of_attempts.setText("2");
        timings.getView().findViewById(R.id.iv_done).performClick();
        idle();

        List<JsonObject> tests = server.createdTests(1);
        assertEquals(before + 1, tests.size());
        // The test takes the last entry as the new test; its name comes from the picked topic row
        // and its chapter from the chapter row.
        JsonObject created = tests.get(tests.size() - 1);
        assertEquals("Asha's motion drill", created.get("testName").getAsString());
        assertEquals(2, created.get("testType").getAsInt());
        assertEquals(2, created.get("numberOfAttempts").getAsInt());
        assertEquals("Motion", created.get("chapterName").getAsString());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void startAfterEndIsRefused() {
        int before = server.createdTests(1).size();
        reachTimingsStep();

        TestTimingsFragment timings = (TestTimingsFragment) fragment(TestTimingsFragment.TAG);
        // A 12:00 start and an 11:00 end on the same day put the end an hour early, so the wizard
        // refuses with a toast and creates nothing.
        pickStartAndEnd(timings, 12, 11);
        timings.et_no_of_attempts.setText("1");
        timings.getView().findViewById(R.id.iv_done).performClick();
        idle();

        assertEquals(screen.getString(R.string.end_time_should_after_start_time), ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.createdTests(1).size());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void doneWithoutTopicIsRefused() {
        chooseOnlineAndChapter();
        SelectTopicFragment topics = (SelectTopicFragment) fragment(SelectTopicFragment.TAG);
        ownButton(topics.getView(), R.id.b_done).performClick();
        idle();

        assertEquals(screen.getString(R.string.select_topic_snackbar_msg), ShadowToast.getTextOfLatestToast());
        // Without a topic the timings step is never added, so its tag finds nothing.
        assertTrue(fragment(TestTimingsFragment.TAG) == null);
    }

    private void chooseOnlineAndChapter() {
        TestTypeFragment type = (TestTypeFragment) fragment(TestTypeFragment.TAG);
        // The online choice must be made before next, which then commits the chapter step.
        type.rbOnline.performClick();
        type.getView().findViewById(R.id.b_next).performClick();
        idle();

        SelectChapterFragment chapter = (SelectChapterFragment) fragment(SelectChapterFragment.TAG);
        assertNotNull(chapter);
        // chapterSelectFragment is the list inside the chapter step, and its own b_done confirms
        // the picked row.
        pickRow(chapter.chapterSelectFragment, "Motion");
        chapter.chapterSelectFragment.getView().findViewById(R.id.b_done).performClick();
        idle();
        // As everywhere in these helpers, enableButterKnifeClicks is called after the idle that
        // follows a tap and before the next step's view is clicked.
        enableButterKnifeClicks();
        idle();
    }

    private void reachTimingsStep() {
        chooseOnlineAndChapter();
        SelectTopicFragment topics = (SelectTopicFragment) fragment(SelectTopicFragment.TAG);
        pickRow(topics.tutorTopicsFragment, "Asha's motion drill");
        ownButton(topics.getView(), R.id.b_done).performClick();
        idle();
        enableButterKnifeClicks();
        idle();
    }

    /** Tomorrow, start at startHour and end at endHour, through the date and time pickers. */
    private void pickStartAndEnd(TestTimingsFragment timings, int startHour, int endHour) {
        // Both pickers receive the same next-day date, so only the hours differ between start and
        // end.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        // Each row opens a date picker and then a time picker, so the start row must be handled
        // fully before the end row is tapped.
        timings.getView().findViewById(R.id.ll_select_date_start).performClick();
        idle();
        pick(timings, day, startHour);
        enableButterKnifeClicks();
        idle();
        timings.getView().findViewById(R.id.ll_select_date_end).performClick();
        idle();
        pick(timings, day, endHour);
        enableButterKnifeClicks();
        idle();
    }

    private void pick(TestTimingsFragment timings, Calendar day, int hour) {
        // The pickers live in the timings fragment's child fragment manager, not the activity's.
        // Calendar.MONTH is zero-based, as the date callback expects, and minutes are always 0.
        FragmentManager fm = timings.getChildFragmentManager();
        ((DatePickerDialogFragment) fm.findFragmentByTag(DatePickerDialogFragment.TAG))
                .onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        // Idling after the date lets the time picker it opens be committed before it is looked up.
        idle();
        ((TimePickerFragment) fm.findFragmentByTag(TimePickerFragment.TAG)).onTimeSet(null, hour, 0);
        idle();
    }

    private void pickRow(SelectSingleItemFragment list, String name) {
        RecyclerView recycler = list.getView().findViewById(R.id.recycler_view);
        // A 1080 by 1920 measure and layout makes the RecyclerView bind its rows; a name on a row
        // that is never bound would not be found.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            android.widget.TextView tvName = row.findViewById(R.id.tv_name);
            // contentEquals compares the String with the CharSequence the TextView holds.
            if (name.contentEquals(tvName.getText())) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("No row " + name);
    }

    /** The screen's own view with this id, not one of its child pages' (those come first in the tree). */
    private static View ownButton(View root, int id) {
        // Only direct children of root are checked, and the cast fails if root is not a ViewGroup.
        android.view.ViewGroup group = (android.view.ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getId() == id) return group.getChildAt(i);
        }
        throw new AssertionError("No view " + id);
    }

    private Fragment fragment(String tag) {
        // Returns null when no fragment has this tag, which is how an unreached step shows.
        return screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void idle() {
        // Drains the main looper so that posted fragment transactions and callbacks run before the
        // next line.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
