/*
 * Robolectric tests for scheduling and starting live classes check what the server stores and how
 * the org's live-hour credits change. The first test runs the whole scheduling flow: a course is
 * added through CourseListLiveActivity, the date and time pickers are driven through their
 * fragment callbacks, a duration is picked on the spinner, and an event is captured on the app
 * event bus. The second test starts a class that uses up the credits, then checks that a second,
 * uncovered class is refused and that the snackbar action opens the recharge screen.
 */
package co.valmera.app.ui.common.liveClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import co.valmera.app.AppTestBase;
import co.valmera.app.ui.common.liveClasses.courseList.CourseListLiveActivity;
import co.valmera.app.ui.live.GoLiveActivity;
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity;
import co.valmera.vs.R;
import io.reactivex.disposables.Disposable;
import module.app.base.ui.common.components.dialogs.DatePickerDialogFragment;
import module.app.base.ui.common.components.dialogs.TimePickerFragment;
import module.app.base.utils.events.LiveClassUpdatedEvent;

public class AgoraLiveClassesActivityTest extends AppTestBase {

    /**
     * Runs everything queued on the main looper, so work the screen has posted is done before the
     * next step or assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void typeTitle(AgoraLiveClassesActivity screen, String title) {
        ((EditText) screen.findViewById(R.id.et_title)).setText(title);
    }

    /** Spinner index 3 is "1 Hour", 15 is "4 Hours". */
    private static void pickDuration(AgoraLiveClassesActivity screen, int index) {
        ((Spinner) screen.findViewById(R.id.spinnerLiveStreaming)).setSelection(index);
        idle();
    }

    /**
     * A tutor schedules a class for two courses: the second is picked on the course list, the
     * time on the pickers, the duration on the spinner; the server stores all of it and sets the
     * hour aside from the org's live credits.
     */
    @Test
    public void schedulesClassForPickedCoursesWithItsDuration() {
        login("9000000001");
        // The credit balance is read before anything runs, so the one-hour deduction can be
        // checked at the end.
        double hoursBefore = server.credits(1).get("liveHoursLeft").getAsDouble();
        Intent open = AgoraLiveClassesActivity.Companion.createLiveIntent(app, "3", "1", true,
                "Physics Crash Course", 0, "batch");
        AgoraLiveClassesActivity screen = Robolectric.buildActivity(AgoraLiveClassesActivity.class, open).setup().get();
        idle();
        assertEquals("Physics Crash Course live class", ((EditText) screen.findViewById(R.id.et_title)).getText().toString());
        // The balance is formatted with Locale.US to one decimal place, so the expected text does
        // not depend on the device locale.
        assertEquals(String.format(java.util.Locale.US, "%.1f hrs", hoursBefore),
                ((TextView) screen.findViewById(R.id.timeLeft)).getText().toString());

        // Add a course on the course list screen.
        screen.findViewById(R.id.ll_add_more_course).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CourseListLiveActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The course list is opened for a result with request code 101, which the screen uses to
        // tell that reply apart from the others.
        assertEquals(101, pick.requestCode);
        CourseListLiveActivity courses = Robolectric.buildActivity(CourseListLiveActivity.class, pick.intent).setup().get();
        idle();
        RecyclerView list = courses.findViewById(R.id.rv_course_list);
        list.measure(0, 0);
        // The list is measured and laid out so that the RecyclerView creates view holders; without
        // this, findViewHolderForAdapterPosition returns null.
        list.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder chemistry = list.findViewHolderForAdapterPosition(1);
        assertEquals("Chemistry Crash Course", ((TextView) chemistry.itemView.findViewById(R.id.tv_live_course_name)).getText().toString());
        chemistry.itemView.findViewById(R.id.cb_live_course).performClick();
        courses.findViewById(R.id.btn_proceed).performClick();
        assertTrue(courses.isFinishing());
        // The picked course list goes back to the scheduling screen by hand, and the
        // selected-courses text joins the names with ", ".
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(courses).getResultIntent());
        idle();
        assertEquals("Physics Crash Course, Chemistry Crash Course",
                ((TextView) screen.findViewById(R.id.tv_selected_course)).getText().toString());

        // Tomorrow at 10:30, for an hour.
        Calendar when = Calendar.getInstance();
        // The class is scheduled for the next day, so the chosen time lies in the future, and the
        // check below compares by day of year.
        when.add(Calendar.DAY_OF_MONTH, 1);
        screen.findViewById(R.id.llTimeSelector).performClick();
        idle();
        ((DatePickerDialogFragment) screen.getSupportFragmentManager().findFragmentByTag(DatePickerDialogFragment.TAG))
                .onDateSet(null, when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        idle();
        ((TimePickerFragment) screen.getSupportFragmentManager().findFragmentByTag(TimePickerFragment.TAG))
                .onTimeSet(null, 10, 30);
        pickDuration(screen, 3);
        typeTitle(screen, "Mechanics revision");

        List<Object> events = new ArrayList<>();
        // The subscription is made before the goLive click so the event posted on success is
        // captured, and it is disposed right after so it does not outlive the test.
        Disposable subscription = app.getEventBus().toObservable().subscribe(events::add);
        screen.findViewById(R.id.goLive).performClick();
        idle();
        subscription.dispose();

        List<JsonObject> sessions = server.liveSessions();
        // The last stored session is the one this test just created.
        JsonObject session = sessions.get(sessions.size() - 1);
        assertEquals(3, session.get("type").getAsInt());
        // courseIds is compared as its serialized JSON array text, so the order of the ids
        // matters.
        assertEquals("[1,2]", session.get("courseIds").toString());
        assertEquals(1, session.get("isSchedule").getAsInt());
        assertEquals(3600, session.get("expectedDuration").getAsLong());
        assertEquals("Mechanics revision", session.get("title").getAsString());
        Calendar stored = Calendar.getInstance();
        stored.setTimeInMillis(session.get("scheduleTime").getAsLong());
        assertEquals(when.get(Calendar.DAY_OF_YEAR), stored.get(Calendar.DAY_OF_YEAR));
        assertEquals(10, stored.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, stored.get(Calendar.MINUTE));
        // Exactly one hour, matching the 3600 seconds, is taken from the balance; a delta of 0.001
        // absorbs floating-point error.
        assertEquals(hoursBefore - 1, server.credits(1).get("liveHoursLeft").getAsDouble(), 0.001);
        assertTrue(events.get(0) instanceof LiveClassUpdatedEvent);
        assertTrue(screen.isFinishing());
    }

    /**
     * Going live now uses up the hours; a second class the hours left do not cover is refused and
     * the recharge action opens the live-credits purchase.
     */
    @Test
    public void tooFewCreditsOffersToBuyMore() {
        login("9000000001");
        Intent open = AgoraLiveClassesActivity.Companion.createIntent(app, "1", "1", true, null);
        AgoraLiveClassesActivity first = Robolectric.buildActivity(AgoraLiveClassesActivity.class, open).setup().get();
        idle();
        // Index 15 asks for 4 hours, which is 14400 seconds on the GoLiveActivity intent.
        pickDuration(first, 15);
        typeTitle(first, "Optics doubts");
        first.findViewById(R.id.goLive).performClick();
        idle();
        Intent live = shadowOf(first).getNextStartedActivity();
        assertEquals(GoLiveActivity.class.getName(), live.getComponent().getClassName());
        // The channel name is "live_1_" followed by the new session's id, read back from the same
        // intent.
        assertEquals("live_1_" + live.getIntExtra("EXTRA_LIVE_SESSION_ID", -1), live.getStringExtra("EXTRA_CHANNEL_NAME"));
        assertNotNull(live.getStringExtra("EXTRA_RTC_TOKEN"));
        assertEquals(14400L, live.getLongExtra("EXTRA_DURATION", 0));
        double hoursLeft = server.credits(1).get("liveHoursLeft").getAsDouble();
        // Less than 4 hours now remain, so the same 4-hour request on the second screen cannot be
        // covered.
        assertTrue(hoursLeft < 4);
        int stored = server.liveSessions().size();

        AgoraLiveClassesActivity second = Robolectric.buildActivity(AgoraLiveClassesActivity.class, open).setup().get();
        idle();
        pickDuration(second, 15);
        typeTitle(second, "Optics doubts, part 2");
        second.findViewById(R.id.goLive).performClick();
        idle();
        assertFalse(second.isFinishing());
        // A refused start stores no session and leaves the balance unchanged.
        assertEquals(stored, server.liveSessions().size());
        assertEquals(hoursLeft, server.credits(1).get("liveHoursLeft").getAsDouble(), 0.001);
        // The snackbar is found in the window's decor view through Material's own view ids.
        TextView message = second.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertTrue(message.getText().toString().contains("Recharge"));

        second.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        ShadowActivity.IntentForResult recharge = shadowOf(second).getNextStartedActivityForResult();
        assertEquals(SmsRechargeActivity.class.getName(), recharge.intent.getComponent().getClassName());
        assertTrue(recharge.intent.getBooleanExtra("live", false));
        // The recharge screen is opened for the live-credits case (extra "live" set to true) with
        // request code 9098.
        assertEquals(9098, recharge.requestCode);
    }
}
