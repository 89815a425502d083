/*
 * Drives the tutor and student home screens under Robolectric against the test server, checking
 * which timetable rows each day shows and how a new event is created. Each test logs in and seeds
 * data. Events go through dataManager and class timings through saveClassTimings. The test then
 * builds the home activity and opens the timetable tab with openTimetableTab. Rows are read after
 * shownNames lays the list out, because a RecyclerView has no view holders for rows it has not
 * laid out. The main looper is idled after each click or result so that posted work and data loads
 * finish before anything is asserted.
 */
package co.valmera.app.ui.tutor.home.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import co.valmera.app.AppTestBase;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.ui.tutor.home.timetable.create.CreateEventActivity;
import co.valmera.app.ui.tutor.home.timetable.list.TimeTableFragment;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

/** The tutor home's timetable tab, its days and adding an event through the create screen. */
public class TimeTableFragmentTest extends AppTestBase {

    /**
     * Creates one event on the server and blocks with blockingGet until it is saved, so it exists
     * before any screen loads. The date is sent as LocalDate's ISO text, and a null batchName goes
     * in as a JSON null.
     */
    private void addEvent(String name, LocalDate date, String time, String batchName) {
        JsonObject event = new JsonObject();
        event.addProperty("name", name);
        event.addProperty("date", date.toString());
        event.addProperty("time", time);
        event.addProperty("batchName", batchName);
        dataManager.createTimetableEvent(event).blockingGet();
    }

    /**
     * Clicks the view whose id is the TIMETABLE screen value and idles so the fragment transaction
     * commits. It then returns the first TimeTableFragment in the activity's fragment manager, and
     * it serves both HomeActivity and StudentHomeActivity.
     */
    private TimeTableFragment openTimetableTab(FragmentActivity home) {
        home.findViewById(AppConstants.SCREEN_ENUMS.TIMETABLE.getValue()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TimeTableFragment) return (TimeTableFragment) fragment;
        }
        throw new AssertionError("no timetable tab");
    }

    /**
     * Lays the list out at a fixed 1080 by 1920 pixels so each row that fits gets a view holder,
     * then gathers tv_event_name of each position in adapter order. A position left out of the
     * layout has no holder.
     */
    private static List<String> shownNames(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // the events only: the batches' classes of the day are listed too
            if (list.getContext().getString(R.string.label_timetable_class).equals(text(holder.itemView, R.id.tv_event_type))) continue;
            names.add(((TextView) holder.itemView.findViewById(R.id.tv_event_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void tutorSeesEachDaysEventsAndAddsOne() {
        login("9000000001");
        LocalDate today = LocalDate.now();
        addEvent("Physics revision", today, "16:00", "Physics Class 10");
        addEvent("Doubt clearing", today.plusDays(1), "10:00", "Physics Class 10");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TimeTableFragment timetable = openTimetableTab(home);

        // The list opens on today, so only today's event shows and tomorrow's does not.
        assertEquals(List.of("Physics revision"), shownNames(timetable.rv_timetable));

        // Tomorrow in the strip of dates.
        RecyclerView days = timetable.rv_date_select;
        // The strip gets the same fixed layout, 200 pixels high, so that the holder at position
        // 31, the one this test treats as tomorrow, exists to be clicked.
        days.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        days.layout(0, 0, 1080, 200);
        days.findViewHolderForAdapterPosition(31).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Doubt clearing"), shownNames(timetable.rv_timetable));

        // The add button opens the create screen.
        home.findViewById(R.id.fab).performClick();
        // getNextStartedActivity gives the intent the fab click started, and the create screen is
        // then built from that same intent with its extras.
        Intent create = shadowOf(home).getNextStartedActivity();
        assertEquals(CreateEventActivity.class.getName(), create.getComponent().getClassName());

        CreateEventActivity screen = Robolectric.buildActivity(CreateEventActivity.class, create).setup().get();
        ((EditText) screen.findViewById(R.id.et_event_name)).setText("Lab session");
        screen.findViewById(R.id.tv_event_date).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate tomorrow = today.plusDays(1);
        // The picker takes a zero-based month, so getMonthValue() minus one is passed: a March
        // date gives 3, and the picker gets 2.
        datePicker.updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.tv_event_time).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(9, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tomorrow.toString(), ((TextView) screen.findViewById(R.id.tv_event_date)).getText().toString());
        // The time is expected zero-padded, so 9 hours and 30 minutes read as "09:30".
        assertEquals("09:30", ((TextView) screen.findViewById(R.id.tv_event_time)).getText().toString());
        screen.findViewById(R.id.btn_save_event).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // The home activity does not get the create screen's result by itself here, so it is
        // delivered by hand. The reload keeps tomorrow selected, and the 09:30 event is expected
        // ahead of the 10:00 one.
        shadowOf(home).receiveResult(create, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Lab session", "Doubt clearing"), shownNames(timetable.rv_timetable));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aBatchsClassIsListedOnItsWeekday() {
        login("9000000001");
        // The server keeps the tutor's number with 91 in front, so the login number is looked up
        // in that form, and the id becomes facultyId below.
        int asha = server.findUser("919000000001").get("id").getAsInt();
        // getValue() runs from 1 for Monday to 7 for Sunday, and modulo 7 turns Sunday into 0
        // while leaving the others as they are. For example, Wednesday stays 3. This is how the
        // saved days are numbered.
        int weekday = LocalDate.now().getDayOfWeek().getValue() % 7;
        // what the create-class screen saves for Maths Class 8
        dataManager.saveClassTimings(2, JsonParser.parseString("{\"subjectId\":1,\"facultyId\":" + asha + ",\"days\":[{\"dayNumber\":"
                + weekday + ",\"timings\":[{\"start\":\"07:00:00\",\"end\":\"08:00:00\"}]}]}").getAsJsonObject()).blockingGet();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = openTimetableTab(home).rv_timetable;
        // Called only so the list is laid out and the holder at position 0 exists; the names it
        // returns are not used.
        shownNames(list);

        // The 07:00 class is expected in the first row, showing the subject name, the batch name
        // and the class label as its type.
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Mathematics", text(first, R.id.tv_event_name));
        assertEquals("Maths Class 8", text(first, R.id.tv_event_batch));
        assertEquals(app.getString(R.string.label_timetable_class), text(first, R.id.tv_event_type));
    }

    @Test
    public void aStudentIsListedTheClassesAndEventsOfTheirOwnBatchesOnly() {
        login("9000000001");
        int asha = server.findUser("919000000001").get("id").getAsInt();
        int weekday = LocalDate.now().getDayOfWeek().getValue() % 7;
        // Both batches get an 18:00 class today with the same faculty, so only batch membership
        // separates the class rows the student sees.
        for (int batchId = 1; batchId <= 2; batchId++) { // Physics Class 10 (Ravi's) and Maths Class 8
            dataManager.saveClassTimings(batchId, JsonParser.parseString("{\"subjectId\":1,\"facultyId\":" + asha + ",\"days\":[{\"dayNumber\":"
                    + weekday + ",\"timings\":[{\"start\":\"18:00:00\",\"end\":\"19:00:00\"}]}]}").getAsJsonObject()).blockingGet();
        }
        addEvent("Maths quiz", LocalDate.now(), "09:00", "Maths Class 8");
        addEvent("Physics quiz", LocalDate.now(), "10:00", "Physics Class 10");
        // An event with no batch is expected to reach the student as well.
        addEvent("Holiday notice", LocalDate.now(), "11:00", null);
        login("9000000002");

        StudentHomeActivity home = Robolectric.buildActivity(StudentHomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = openTimetableTab(home).rv_timetable;
        List<String> events = shownNames(list);
        assertTrue(events.toString(), events.containsAll(List.of("Physics quiz", "Holiday notice")) && !events.contains("Maths quiz"));

        List<String> classBatches = new ArrayList<>();
        // Reuses the layout that shownNames did and keeps the batch name of each class row.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (app.getString(R.string.label_timetable_class).equals(text(row, R.id.tv_event_type))) classBatches.add(text(row, R.id.tv_event_batch));
        }
        assertTrue(classBatches.toString(), classBatches.contains("Physics Class 10") && !classBatches.contains("Maths Class 8"));
    }

    @Test
    public void createScreenAsksForANameThenADateAndTime() {
        login("9000000001");
        // PARAM_IS_UPDATING set to false opens the screen for a new event with nothing filled in.
        CreateEventActivity screen = Robolectric.buildActivity(CreateEventActivity.class,
                new Intent(app, CreateEventActivity.class).putExtra("PARAM_IS_UPDATING", false)).setup().get();

        screen.findViewById(R.id.btn_save_event).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.label_enter_event_name), snackbarText(screen));

        ((EditText) screen.findViewById(R.id.et_event_name)).setText("Lab session");
        screen.findViewById(R.id.btn_save_event).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With a name but no date or time, the next check fires and the screen stays open.
        assertEquals(app.getString(R.string.label_pick_event_date_time), snackbarText(screen));
        assertFalse(screen.isFinishing());
    }

    /**
     * Finds the Material snackbar's text view among the activity's views, or returns null when no
     * snackbar is showing.
     */
    private static String snackbarText(Activity screen) {
        TextView text = screen.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
