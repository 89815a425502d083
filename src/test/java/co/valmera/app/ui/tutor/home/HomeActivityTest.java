/*
 * Tests the tutor home screen against the test server and its chat socket. The bottom navigation
 * and the pager are built from the server's tab list, and notification extras in the launch intent
 * route to other screens or tabs. Other tests cover the floating button on each tab, the study
 * material count taken from the organization details, the chat badge, the notification bell, the
 * update prompt and the terms prompt. Each test opens the screen through open, which idles the
 * main looper so server replies are applied. Work answered on other threads is awaited with
 * waitFor, which fails after ten seconds.
 */
package co.valmera.app.ui.tutor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;

import com.google.android.material.badge.BadgeDrawable;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import co.valmera.app.AppTestBase;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.ForceUpdateModel;
import co.valmera.app.data.model.common.acceptance.PermissionAcceptance;
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails;
import co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialActivityTest;
import co.valmera.app.ui.common.notifications.recieve.NotificationPanelActivity;
import co.valmera.app.ui.tutor.batchdetails.students.RequestedStudentsActivity;
import co.valmera.app.ui.tutor.createbatch.CreateBatchActivity;
import co.valmera.app.ui.tutor.feemanagement.PaymentsActivity;
import co.valmera.app.ui.tutor.home.timetable.create.CreateEventActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

/** The tutor home, built from the server's tabs, with its FAB, bell, notification routing and prompts. */
public class HomeActivityTest extends AppTestBase {

    /**
     * The logged-in tutor's details, used for the user id and for the terms test, which sets a
     * permission acceptance on them.
     */
    private UserLoginDetails asha;

    @Before
    public void logInAsha() {
        asha = login("9000000001");
    }

    private HomeActivity open(Intent intent) {
        // Setup followed by an idle, so tabs and counts from the server are in place before any
        // check.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private HomeActivity open() {
        return open(new Intent(app, HomeActivity.class));
    }

    /**
     * Joins the menu titles with commas and no leading comma, so all tabs compare as a single
     * string.
     */
    private static String titles(Menu menu) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) titles.append(i == 0 ? "" : ",").append(menu.getItem(i).getTitle());
        return titles.toString();
    }

    @Test
    public void showsTheTabsTheServerSends() {
        HomeActivity home = open();

        // Five tabs arrive from the server, and Home is selected first.
        assertEquals("Home,Batches,Timetable,Chats,Reports", titles(home.getBinding().bottomView.getMenu()));
        assertEquals(5, home.getPagerAdapter().getCount());
        assertEquals(AppConstants.SCREEN_ENUMS.HOME.getValue(), home.getBinding().bottomView.getSelectedItemId());

        // Item ids are SCREEN_ENUMS values; selecting one moves the pager to that tab's index.
        home.getBinding().bottomView.setSelectedItemId(AppConstants.SCREEN_ENUMS.CHATS.getValue());
        shadowOf(Looper.getMainLooper()).idle();

        // Chats is the fourth tab, at index 3.
        assertEquals(3, home.getBinding().viewPagerHome.getCurrentItem());
        assertTrue(home.isChatsTabSelected());
    }

    @Test
    public void homeTakesTheOrgsStudyMaterialCountFromTheServer() {
        // The count is read from organization 1's study material on the server before a file is
        // added.
        int before = server.studyMaterial(1).getAsJsonArray("files").size();
        StudyMaterialActivityTest.addFile(dataManager, 0, 0, "formulae.pdf");

        open();

        // Opening home refreshes the organization details that the data manager holds, so the
        // count is one higher.
        assertEquals(before + 1, dataManager.getOrganizationDetails().getTotalStudyMaterial());
    }

    @Test
    public void reportsLinkOpensTheReportsTabWithTheOrgsStudyMaterialCount() {
        StudyMaterialActivityTest.addFile(dataManager, 0, 0, "syllabus.pdf");
        // The count is taken after adding the file, so the subtitle must show the server's current
        // total.
        int files = server.studyMaterial(1).getAsJsonArray("files").size();

        HomeActivity home = open(new Intent(app, HomeActivity.class).putExtra("PARAM_TAB_NAME", "SCREEN_REPORTS"));

        assertEquals(AppConstants.SCREEN_ENUMS.REPORTS.getValue(), home.getBinding().bottomView.getSelectedItemId());
        // The fragment of the current pager page owns the row list.
        RecyclerView rows = home.getPagerAdapter().getItem(home.getBinding().viewPagerHome.getCurrentItem()).requireView().findViewById(R.id.rv_home_list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        // Child 2 is the third row, which the title check below identifies as study material.
        View studyMaterial = rows.getChildAt(2);
        assertEquals(app.getString(R.string.report_study_material), ((TextView) studyMaterial.findViewById(R.id.tv_home_row_title)).getText().toString());
        assertEquals(String.valueOf(files), ((TextView) studyMaterial.findViewById(R.id.tv_home_row_subtitle)).getText().toString());
    }

    @Test
    public void fabIsHiddenOnHomeAndCreatesAnEventOnTheTimetable() {
        HomeActivity home = open();
        // A basic (not premium) tutor's Home tab has no call button.
        assertEquals(View.GONE, home.getBinding().fab.getVisibility());

        // Switching to the timetable tab shows the FAB.
        home.getBinding().bottomView.setSelectedItemId(AppConstants.SCREEN_ENUMS.TIMETABLE.getValue());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.getBinding().fab.getVisibility());

        home.getBinding().fab.performClick();

        // On the timetable, the FAB starts event creation.
        Intent create = shadowOf(home).getNextStartedActivity();
        assertEquals(CreateEventActivity.class.getName(), create.getComponent().getClassName());
        // The default of true makes the check fail unless the extra marks a new event.
        assertFalse(create.getBooleanExtra("PARAM_IS_UPDATING", true));
    }

    @Test
    public void unrestrictedTutorsAddBatchButtonMakesABatchTheTabLists() {
        // The controller is kept so that home can be paused, stopped and later restarted around
        // the batch screen, as when another activity covers it.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();

        home.getBinding().bottomView.setSelectedItemId(AppConstants.SCREEN_ENUMS.BATCHES.getValue());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.getBinding().fab.getVisibility());
        // Page 1 is the Batches tab; its item count before the new batch is saved.
        RecyclerView list = home.getPagerAdapter().getItem(1).requireView().findViewById(R.id.rv_home_list);
        int before = list.getAdapter().getItemCount();

        home.getBinding().fab.performClick();
        // The batch screen is built from the intent that the FAB started.
        CreateBatchActivity create = Robolectric.buildActivity(CreateBatchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        controller.pause().stop();
        // Saving without a name is refused with a toast.
        create.findViewById(R.id.b_save).performClick();
        assertEquals(app.getString(R.string.please_enter_batch_name), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_batch_name)).setText("Chemistry Class 11");
        create.findViewById(R.id.b_save).performClick();
        // With a name, the save goes through and the batch screen finishes.
        assertTrue(create.isFinishing());

        // Restarting and resuming home is followed by an idle, after which the list holds the new
        // batch at index before, the end.
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, list.getAdapter().getItemCount());
        assertEquals("Chemistry Class 11", ((TextView) list.getChildAt(before).findViewById(R.id.tv_home_row_title)).getText().toString());
    }

    @Test
    public void everyTabGetsItsIconFromTheServer() {
        HomeActivity home = open();
        Menu menu = home.getBinding().bottomView.getMenu();

        // Icons come from the server and arrive later; every item must have one.
        waitFor(() -> {
            for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).getIcon() == null) return false;
            return true;
        });
    }

    /** The server and the chat socket answer on their own threads: waits (boundedly) for the condition. */
    private static void waitFor(BooleanSupplier condition) {
        // Each round checks the condition, fails through the assertion once the deadline passes,
        // idles the main looper and sleeps 20 ms so other threads can progress. An interrupt is
        // re-flagged on the thread rather than dropped.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Test
    public void messageFromAnotherUserSetsTheChatsBadge() {
        // Looks up the other user's id on the server.
        int ravi = server.findUser("919000000002").get("id").getAsInt();
        // Creates a conversation with that user and an opening message, so there is a conversation
        // id for the reply.
        JsonObject chat = JsonParser.parseString("{\"participantIds\":[" + ravi + "],\"conversationType\":1,"
                + "\"message\":{\"messageText\":\"Hello Ravi\",\"messageType\":1}}").getAsJsonObject();
        String conversationId = dataManager.createConversation(chat).blockingGet().getData().getConversation().getConversationId();
        HomeActivity home = open();
        // The badge can only come through the socket, so the test waits until the server sees the
        // tutor online before sending.
        waitFor(() -> server.isChatOnline(asha.getUser().getId()));

        // The message is sent as the other user, so it counts as incoming.
        server.sendChatMessageAs(ravi, conversationId, "Is the test on Monday?");

        waitFor(() -> {
            BadgeDrawable badge = home.getBinding().bottomView.getBadge(AppConstants.SCREEN_ENUMS.CHATS.getValue());
            return badge != null && badge.isVisible();
        });
    }

    @Test
    public void batchRequestNotificationOpensTheBatchsJoinRequests() {
        // A batch request notification carries the batch code as JSON inside a string extra.
        HomeActivity home = open(new Intent(app, HomeActivity.class)
                .putExtra("type", AppConstants.TUTOR_NOTIFICATIONS.BATCH_REQUEST.getValue())
                .putExtra("param_json_object", "{\"batchCode\":\"MATH8B\"}"));

        Intent requests = shadowOf(home).getNextStartedActivity();
        assertEquals(RequestedStudentsActivity.class.getName(), requests.getComponent().getClassName());
        // The requests screen is built from the started intent and idled so that its list loads.
        RequestedStudentsActivity screen = Robolectric.buildActivity(RequestedStudentsActivity.class, requests).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.rv_students);
        assertEquals("Neha Joshi", ((TextView) list.getChildAt(0).findViewById(R.id.tv_request_name)).getText().toString());
        // Accepting the first request empties the batch's request list on the server.
        list.getChildAt(0).findViewById(R.id.tv_accept_request).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, server.batchStudents("MATH8B").getAsJsonArray("requests").size());
    }

    @Test
    public void unreadNotificationsLightTheBellUntilItOpensThePanel() {
        // One unread notification is added on the server before home opens.
        server.addNotification(asha.getUser().getId(), "Ravi paid the April fee");
        HomeActivity home = open();

        assertEquals(1, dataManager.getNotificationCount());
        assertEquals(View.VISIBLE, home.getBinding().ivNotification.getVisibility());
        // Drawables from the same resource share a constant state, so comparing constant states
        // identifies the icon.
        assertEquals(ContextCompat.getDrawable(home, R.drawable.ic_notification_bell_new).getConstantState(),
                home.getBinding().ivNotification.getDrawable().getConstantState());

        // Opening the panel clears the count and switches back to the plain bell.
        home.getBinding().ivNotification.performClick();

        assertEquals(NotificationPanelActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, dataManager.getNotificationCount());
        assertEquals(ContextCompat.getDrawable(home, R.drawable.ic_notification_bell).getConstantState(),
                home.getBinding().ivNotification.getDrawable().getConstantState());
    }

    @Test
    public void chatMessageNotificationOpensTheChatsTab() {
        // The chat message type comes from the student notification values, yet it still routes
        // the tutor home to Chats.
        HomeActivity home = open(new Intent(app, HomeActivity.class)
                .putExtra("type", AppConstants.STUDENT_NOTIFICATIONS.NEW_MESSAGE.getValue()));

        assertEquals(AppConstants.SCREEN_ENUMS.CHATS.getValue(), home.getBinding().bottomView.getSelectedItemId());
        assertEquals(3, home.getBinding().viewPagerHome.getCurrentItem());
    }

    @Test
    public void feePaidNotificationOpensPayments() {
        // A fee payment notification starts the payments screen instead of switching tabs.
        HomeActivity home = open(new Intent(app, HomeActivity.class)
                .putExtra("type", AppConstants.TUTOR_NOTIFICATIONS.FEES_PAID_ONLINE.getValue()));

        assertEquals(PaymentsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabNameExtraOpensThatTab() {
        // The tab name extra selects Timetable, so the FAB is shown.
        HomeActivity home = open(new Intent(app, HomeActivity.class).putExtra("PARAM_TAB_NAME", "SCREEN_TIMETABLE"));

        assertEquals(AppConstants.SCREEN_ENUMS.TIMETABLE.getValue(), home.getBinding().bottomView.getSelectedItemId());
        assertEquals(View.VISIBLE, home.getBinding().fab.getVisibility());
    }

    @Test
    public void currentVersionIsNotAskedToUpdate() {
        // The flag starts as true, so the check below shows that opening home cleared it.
        ValmeraApplication.appActive = true;

        open();

        // The server's release is the app's own version: no prompt, and no further checks.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(ValmeraApplication.appActive);
    }

    @Test
    public void newerForcedReleaseAsksToUpdateAndCannotBeDismissed() {
        HomeActivity home = open();
        // A fake store activity that handles https VIEW intents is registered so that the update
        // button's intent resolves.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
        // The release is parsed from JSON in the form of a server reply; it is forced and has
        // in-app update off.
        ForceUpdateModel.ForceUpdate release = new Gson().fromJson("{\"toUpdate\":1,\"versionName\":\"1.4.40.0\","
                + "\"isEnableInAppUpdate\":false,\"isForceUpdate\":true,\"title\":\"Update available\","
                + "\"message\":\"A new version of vs is available.\"}", ForceUpdateModel.ForceUpdate.class);

        // Called directly, so the prompt does not depend on what the server reports.
        home.handleForceUpdate(release);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update available", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("A new version of vs is available.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = shadowOf(home).getNextStartedActivity();
        // The started link names the app's own package.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), play.getDataString());
    }

    @Test
    public void termsMustBeTickedBeforeTheyAreAccepted() {
        HomeActivity home = open();
        // A forced terms prompt whose checkbox carries the button text.
        PermissionAcceptance terms = new PermissionAcceptance();
        terms.setTitle("Terms of use");
        terms.setMessage("Recordings of classes may not be shared.");
        terms.setButtonText("I agree");
        terms.setForced(true);
        asha.setPermissionAcceptance(terms);

        home.showPermissionDialog(asha);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Terms of use", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        CheckBox accept = dialog.findViewById(R.id.cbAccept);
        assertEquals("I agree", accept.getText().toString());
        // Done with the box unticked only shows a toast; the dialog stays open and nothing is
        // recorded.
        dialog.findViewById(R.id.tvDone).performClick();
        assertEquals(app.getString(R.string.please_accept_the_declaration), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(dataManager.isPermissionAccepted());

        accept.setChecked(true);
        dialog.findViewById(R.id.tvDone).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(dataManager.isPermissionAccepted());
        // Once accepted, it is not asked again.
        home.showPermissionDialog(asha);
        // The latest dialog is still the one shown earlier, so the second call opened no new one.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }
}
