/*
 * Checks the student home after login: the bottom menu and pager, joining a batch by its code from
 * the batches tab, the survey opened from the home data, and the store tab's way into the course
 * listing. open() builds the activity and idles so server answers are in place. joinByCode drives
 * the join dialog, and surveysOpened drains every activity the home started, keeping only survey
 * screens. Survey state is held in a static fragment field on the application and in the server's
 * home survey, so the After method resets both; otherwise one test's survey would carry into the
 * next.
 */
package co.valmera.app.ui.student.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.AppTestBase;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails;
import co.valmera.app.ui.common.surveymonkey.SMSurveyActivity;
import co.valmera.app.ui.common.videostore.courseListing.CourseListingActivity;
import co.valmera.app.ui.common.utils.dialogs.EditAnnouncementDialog;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;
import io.reactivex.android.plugins.RxAndroidPlugins;

/** The student home's tabs, joining a batch by its code, and the survey. */
public class StudentHomeActivityTest extends AppTestBase {

    private UserLoginDetails ravi;

    @Before
    public void logInRavi() {
        // The logged-in user is kept so their id can be looked up among the batch's members after
        // joining.
        ravi = login("9000000002");
        // The survey status page loads on the caller's thread, so its result arrives on the next idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void clearSurvey() {
        // The static field outlives each test, so it is cleared here together with the server's
        // home survey set for id 1.
        ValmeraApplication.feedbackFragment = null;
        server.setHomeSurvey(1, null, null);
    }

    private StudentHomeActivity open() {
        StudentHomeActivity home = Robolectric.buildActivity(StudentHomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static int batchRows(StudentHomeActivity home) {
        // Pager index 1 is the batches page; its list's adapter count is the number of batches
        // shown.
        Fragment batches = home.getPagerAdapter().getItem(1);
        RecyclerView list = batches.requireView().findViewById(R.id.rv_home_list);
        return list.getAdapter().getItemCount();
    }

    /** Opens the batches tab and the join dialog from its button, and submits the code. */
    private static void joinByCode(StudentHomeActivity home, String code) {
        home.getHomeBinding().bottomView.setSelectedItemId(AppConstants.SCREEN_ENUMS.BATCHES.getValue());
        shadowOf(Looper.getMainLooper()).idle();
        // The join button is checked as visible only once the batches tab is selected.
        assertEquals(View.VISIBLE, home.getHomeBinding().fab.getVisibility());
        home.getHomeBinding().fab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The join dialog is the announcement edit dialog, found by its tag and titled for a batch
        // code.
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(EditAnnouncementDialog.TAG);
        assertNotNull(dialog);
        View view = dialog.requireView();
        assertEquals(home.getString(R.string.enter_batch_code), ((TextView) view.findViewById(R.id.tv_dialog_title)).getText().toString());
        ((EditText) view.findViewById(R.id.et_dialog_input)).setText(code);
        view.findViewById(R.id.btn_dialog_positive).performClick();
        // Idling lets the join request finish and the home react before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheTabsTheServerSends() {
        StudentHomeActivity home = open();

        Menu menu = home.getHomeBinding().bottomView.getMenu();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) titles.append(i == 0 ? "" : ",").append(menu.getItem(i).getTitle());
        assertEquals("Home,Batches,Timetable,Chats,Store", titles.toString());
        assertEquals(5, home.getPagerAdapter().getCount());

        home.getHomeBinding().bottomView.setSelectedItemId(AppConstants.SCREEN_ENUMS.BATCHES.getValue());
        shadowOf(Looper.getMainLooper()).idle();

        // Selecting the batches item moves the pager to position 1.
        assertEquals(1, home.getHomeBinding().viewPagerHome.getCurrentItem());
        assertTrue(batchRows(home) > 0);
    }

    @Test
    public void joiningByCodeAddsTheBatchAndRefreshesTheList() {
        StudentHomeActivity home = open();
        home.getHomeBinding().bottomView.setSelectedItemId(AppConstants.SCREEN_ENUMS.BATCHES.getValue());
        shadowOf(Looper.getMainLooper()).idle();
        int before = batchRows(home);

        joinByCode(home, "SCI9C");

        // The server's active members of the batch must now include the user's id.
        JsonArray active = server.batchStudents("SCI9C").getAsJsonArray("active");
        assertTrue(active.contains(new JsonPrimitive(ravi.getUser().getId())));
        assertEquals("You have joined Science Class 9", ShadowToast.getTextOfLatestToast());
        // On success the dialog is gone, a toast names the batch, and the list grows by exactly
        // one.
        assertNull(home.getSupportFragmentManager().findFragmentByTag(EditAnnouncementDialog.TAG));
        assertEquals(before + 1, batchRows(home));
    }

    @Test
    public void wrongCodeShowsTheServersError() {
        StudentHomeActivity home = open();
        home.getHomeBinding().bottomView.setSelectedItemId(AppConstants.SCREEN_ENUMS.BATCHES.getValue());
        shadowOf(Looper.getMainLooper()).idle();
        int before = batchRows(home);

        joinByCode(home, "NOPE42");

        assertNotNull(home.snackbar);
        TextView text = home.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        // The server's message echoes the code in lower case, and the batch list stays the same
        // size.
        assertEquals("No batch has the code nope42", text.getText().toString());
        assertEquals(before, batchRows(home));
    }

    /** The survey screens the home opened, by their hashes. */
    private static String surveysOpened(StudentHomeActivity home) {
        StringBuilder hashes = new StringBuilder();
        // getNextStartedActivity returns the started intents one at a time and null once they are
        // drained; intents without a component are skipped.
        for (Intent started = shadowOf(home).getNextStartedActivity(); started != null; started = shadowOf(home).getNextStartedActivity()) {
            if (started.getComponent() != null && SMSurveyActivity.class.getName().equals(started.getComponent().getClassName())) {
                hashes.append(started.getStringExtra("PARAM_SURVEY_MONKEY_HASH"));
            }
        }
        return hashes.toString();
    }

    @Test
    public void orgSurveyAndSharingFromTheHomeDataOpen() {
        // A survey hash and share text are set on the server before the home opens.
        server.setHomeSurvey(1, "STUSURV01", JsonParser.parseString("{\"shareText\":\"Learn with Valmera\"}").getAsJsonObject());

        // The hashes joined equal one hash, so the home started exactly one survey screen.
        assertEquals("STUSURV01", surveysOpened(open()));
        assertNotNull(ValmeraApplication.feedbackFragment);
        // The share text appears as the message of the latest dialog.
        assertEquals("Learn with Valmera", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The hash is recorded as shown, which is why the home opened a second time yields an
        // empty string.
        assertTrue(dataManager.isSurveyShown("STUSURV01"));
        // Asked once: the home opened again does not ask.
        assertEquals("", surveysOpened(open()));
    }

    @Test
    public void openCollectorOpensTheSurveyScreen() throws Exception {
        StudentHomeActivity home = open();
        // Built directly, so onPostExecute can be fed hand-written status pages without a network
        // request.
        SurveyStatusTask task = new SurveyStatusTask("https://www.surveymonkey.com/r/STUSURV02", home, "STUSURV02");

        // What the status page reports for a collector that takes answers.
        task.onPostExecute(new JSONObject("{\"survey_status\":{\"collector_closed\":false},\"html\":\"<form></form>\"}"));

        assertNotNull(ValmeraApplication.feedbackFragment);
        Intent survey = shadowOf(home).getNextStartedActivity();
        assertEquals(SMSurveyActivity.class.getName(), survey.getComponent().getClassName());
        assertEquals("STUSURV02", survey.getStringExtra("PARAM_SURVEY_MONKEY_HASH"));

        // A closed collector clears the static fragment again.
        task.onPostExecute(new JSONObject("{\"survey_status\":{\"collector_closed\":true},\"html\":\"\"}"));
        assertNull(ValmeraApplication.feedbackFragment);
    }

    /** The Store tab, which has no query, opens the listing of every course, and it stays open. */
    @Test
    public void storeTabOpensTheListingOfEveryCourse() {
        StudentHomeActivity home = open();
        // Selecting the store item and idling builds the store page at pager index 4.
        home.getHomeBinding().bottomView.setSelectedItemId(AppConstants.SCREEN_ENUMS.STORE.getValue());
        shadowOf(Looper.getMainLooper()).idle();
        // The browse button on that page must start the course listing.
        home.getPagerAdapter().getItem(4).requireView().findViewById(R.id.btnBrowseCourses).performClick();

        Intent listing = shadowOf(home).getNextStartedActivity();
        assertEquals(CourseListingActivity.class.getName(), listing.getComponent().getClassName());
        // The listing's answers reach it on the main looper, after onCreate, as on a device.
        RxAndroidPlugins.setMainThreadSchedulerHandler(null);
        CourseListingActivity screen = Robolectric.buildActivity(CourseListingActivity.class, listing).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        // The listing of every course holds five courses and does not finish.
        assertEquals(5, ((RecyclerView) screen.findViewById(R.id.rvCourses)).getAdapter().getItemCount());
    }
}
