/*
 * Opens UserProfileActivity for seeded users and checks its header, role-dependent tabs and admin
 * actions against the test server. open() builds the intent from a user id and idles the main
 * looper so the data loads. texts() flattens the visible text of a view tree in layout order, and
 * the tests use it to find a label and read the value after it. Tab contents are reached through
 * the pager's BatchDetailPagerAdapter, and option sheets through the BottomSheetManager tag.
 * Mobile 9000000001 gets chat, photo editing and the info tab's actions, while 9000000002 gets
 * none of these on a parent's profile.
 */
package co.valmera.app.ui.common.userprofile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.chat.DbParticipant;
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity;
import co.valmera.app.ui.common.optionsheet.BottomSheetManager;
import co.valmera.app.ui.common.utils.adapters.BatchDetailPagerAdapter;
import co.valmera.vs.R;
import droidninja.filepicker.FilePickerActivity;
import droidninja.filepicker.FilePickerConst;

/** A user's profile: the tabs of their role, the photo, and a tutor admin's actions on it. */
// A phone tall enough to show every row, at a density where the header's edit badge shows (72dp > 120px).
@Config(qualifiers = "w360dp-h1000dp-xxhdpi")
public class UserProfileActivityTest extends AppTestBase {

    // User ids of the seed: Ravi 3, Priya 4 (students), Meena 5 (parent), Kiran 7 (student).
    private static final int RAVI = 3;
    private static final int PRIYA = 4;
    private static final int MEENA = 5;
    /**
     * User 8 is used inline by the photo-deletion test.
     */
    private static final int KIRAN = 7;

    /**
     * Builds the intent the way the app does, from the id as a string; other tests in the package
     * reuse this helper.
     */
    static UserProfileActivity open(int userId) {
        Intent intent = UserProfileActivity.Companion.createIntent(
                org.robolectric.RuntimeEnvironment.getApplication(), String.valueOf(userId));
        UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        // Idling lets the profile's requests finish and the tabs fill before the caller checks
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Depth-first walk in which each TextView's text comes before its siblings that follow. Only a
     * view's own visibility is checked, so the children of a hidden group are still visited.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private static String[] tabTitles(UserProfileActivity screen) {
        TabLayout tabs = screen.findViewById(R.id.profileTabs);
        // Titles are read in tab order; a tab with null text yields "null" through String.valueOf.
        String[] titles = new String[tabs.getTabCount()];
        for (int i = 0; i < titles.length; i++) titles[i] = String.valueOf(tabs.getTabAt(i).getText());
        return titles;
    }

    private static View infoTab(UserProfileActivity screen) {
        ViewPager pager = screen.findViewById(R.id.viewPagerProfileTabs);
        // The assertion fails the test if the info fragment the adapter returns has no view yet.
        Fragment info = ((BatchDetailPagerAdapter) pager.getAdapter()).getItem(0);
        assertNotNull(info.getView());
        return info.getView();
    }

    private static void clickOption(UserProfileActivity screen, String title) {
        // A null fragment means the options sheet never opened.
        DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(BottomSheetManager.TAG);
        assertNotNull("no options sheet", sheet);
        ViewGroup options = sheet.getView().findViewById(R.id.ll_options);
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView row = (TextView) options.getChildAt(i);
            // Every option row is cast to TextView, and contentEquals compares the title with its
            // CharSequence text.
            if (title.contentEquals(row.getText())) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The failure message lists the sheet's visible texts to show which options it held.
        throw new AssertionError("No option " + title + " in " + texts(options));
    }

    @Test
    public void tabsFollowTheRoleAndInfoShowsTheFamily() {
        login("9000000001");

        UserProfileActivity student = open(RAVI);
        assertEquals("Ravi Kumar", ((TextView) student.findViewById(R.id.userName)).getText().toString());
        // A student has six tabs, a parent only two.
        assertArrayEquals(new String[]{"info", "batches", "courses", "performance", "assignments", "payments"}, tabTitles(student));
        List<String> rows = texts(infoTab(student));
        // The info tab shows a student's parents joined by ", " after a "Parents" label.
        assertTrue(rows.toString(), rows.contains("Parents") && rows.contains("Meena Kumar, Arjun Kumar"));

        UserProfileActivity parent = open(MEENA);
        assertArrayEquals(new String[]{"info", "payments"}, tabTitles(parent));
        assertTrue(texts(infoTab(parent)).contains("Ravi Kumar, Priya Kumar"));
    }

    private static List<String> tabTexts(UserProfileActivity screen, int position) {
        ViewPager pager = screen.findViewById(R.id.viewPagerProfileTabs);
        // Selecting the page makes the pager create that fragment, and idling lets its data arrive
        // before its texts are read.
        pager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        return texts(((BatchDetailPagerAdapter) pager.getAdapter()).getItem(position).getView());
    }

    @Test
    public void performanceAssignmentsAndPaymentsListTheUsersOwnRows() {
        login("9000000001");
        JsonObject quiz = new JsonObject();
        quiz.addProperty("testName", "Optics quiz");
        quiz.addProperty("testType", 1);
        quiz.addProperty("maxMarks", 50);
        // The quiz is added to batch PHY10A with 50 maximum marks, and its returned id is used to
        // upload marks.
        int quizId = server.addBatchTest("PHY10A", quiz);
        dataManager.uploadTestMarks(quizId, new com.google.gson.Gson().fromJson(
                "{\"studentMarks\":[{\"studentId\":201,\"marks\":42,\"isPresent\":1}]}", JsonObject.class)).blockingGet();

        UserProfileActivity ravi = open(RAVI);
        List<String> performance = tabTexts(ravi, 3);
        // In a student's tab order, 3 is performance, 4 assignments and 5 payments; the score
        // follows the quiz name as "42 / 50".
        assertEquals("42 / 50", performance.get(performance.indexOf("Optics quiz") + 1));
        assertTrue(tabTexts(ravi, 4).contains("Numericals on speed"));
        List<String> payments = tabTexts(ravi, 5);
        // The line after the fee name starts with the amount and "paid on", and the date after it
        // is not checked.
        assertTrue(payments.get(payments.indexOf("Physics Class 10 Fee") + 1).startsWith("₹5900.00 paid on"));

        // For a parent, payments is tab 1, and it lists the child's fee.
        assertTrue(tabTexts(open(MEENA), 1).contains("Physics Class 10 Fee"));
    }

    @Test
    public void assignmentsShowTheHandedInWorkOfTheBatchesTheStudentIsActiveIn() {
        login("9000000001");

        List<String> ravis = tabTexts(open(RAVI), 4);
        // The line after the assignment title combines the due date and the submission state.
        assertEquals("Due 2024-03-08, submitted", ravis.get(ravis.indexOf("Numericals on speed") + 1));
        // Priya is an inactive member of Physics Class 10.
        assertFalse(tabTexts(open(PRIYA), 4).contains("Numericals on speed"));
    }

    @Test
    public void aProfileLinkOpensTheTabItNames() {
        login("9000000001");
        // The last path segment names the tab, and "course" selects the "courses" tab.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://valmera.co/app/profile/" + RAVI + "/course"));

        UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class, link).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Ravi Kumar", ((TextView) screen.findViewById(R.id.userName)).getText().toString());
        ViewPager pager = screen.findViewById(R.id.viewPagerProfileTabs);
        assertEquals("courses", String.valueOf(pager.getAdapter().getPageTitle(pager.getCurrentItem())));
    }

    @Test
    public void changingThePhotoUploadsItAndSavesItForTheUser() throws IOException {
        login("9000000001");
        // Permissions are granted up front so that choosing Upload Photo goes straight to the
        // picker.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        UserProfileActivity screen = open(RAVI);
        // Under this class's density, the edit badge is visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ediProfilePicture).getVisibility());

        screen.findViewById(R.id.ediProfilePicture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickOption(screen, "Upload Photo");

        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        // 2 KB: uploads are from 1 KB to 40 MB
        byte[] photo = java.util.Arrays.copyOf(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4}, 2048);
        File file = new File(app.getCacheDir(), "ravi.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(photo);
        }
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(Uri.fromFile(file));
        // The photo comes back as selected media rather than as a document.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA, picked));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.profile_image_updated), ShadowToast.getTextOfLatestToast());
        String url = server.user(RAVI).get("imageUrl").getAsString();
        // The file id is the digits between "/files/" and the next "/".
        int fileId = Integer.parseInt(url.replaceAll(".*/files/([0-9]+)/.*", "$1"));
        assertArrayEquals(photo, server.uploadedFile(fileId));

        // Back hands the new picture to the screen that opened the profile.
        screen.onBackPressed();
        // The result is set while handling back, so it is read after onBackPressed.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(url, shadowOf(screen).getResultIntent().getStringExtra("img_url"));
    }

    @Test
    public void deletingThePhotoClearsIt() {
        login("9000000001");
        // User 8 is given a picture first, so there is one to delete.
        int neha = 8;
        JsonObject body = new JsonObject();
        body.addProperty("imageUrl", server.baseUrl() + "files/1/neha.png");
        dataManager.updateProfilePicture(neha, body).blockingGet();
        UserProfileActivity screen = open(neha);

        screen.findViewById(R.id.ediProfilePicture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickOption(screen, "Delete Photo");

        // Deletion leaves the user's imageUrl as JSON null on the server.
        assertTrue(server.user(neha).get("imageUrl").isJsonNull());
        assertEquals(app.getString(R.string.profile_image_removed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageOpensTheChatWithTheUser() {
        login("9000000001");
        UserProfileActivity screen = open(RAVI);

        View chat = screen.findViewById(R.id.iv_chat);
        assertEquals(View.VISIBLE, chat.getVisibility());
        chat.performClick();

        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatWindowActivity.class.getName(), intent.getComponent().getClassName());
        // The chat window receives the user as a DbParticipant parcel under "Participant_Parcel".
        DbParticipant participant = intent.getParcelableExtra("Participant_Parcel");
        assertEquals(RAVI, participant.getUserId());
        assertEquals("Ravi Kumar", participant.getName());
    }

    @Test
    public void tutorMakesAStudentInactive() {
        login("9000000001");
        UserProfileActivity screen = open(PRIYA);
        TextView status = infoTab(screen).findViewById(R.id.tv_profile_status_action);
        // An active student shows the make-inactive action.
        assertEquals(app.getString(R.string.make_inactive), status.getText().toString());

        status.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The change is sent only after the dialog's positive button is clicked.
        confirm.findViewById(R.id.tv_confirm_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, server.userById(PRIYA).get("isStudentActive").getAsInt());
        // The same label view flips to make-active, so the tab updates in place without reopening.
        assertEquals(app.getString(R.string.make_active), status.getText().toString());
        assertTrue(texts(infoTab(screen)).contains("Inactive"));
    }

    @Test
    public void tutorRemovesAUserAndTheScreenCloses() {
        login("9000000001");
        UserProfileActivity screen = open(KIRAN);

        infoTab(screen).findViewById(R.id.tv_profile_remove_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The description is the formatted remove string with the user's name filled in.
        assertEquals(app.getString(R.string.you_are_about_to_remove_name, "Kiran Das"),
                ((TextView) confirm.findViewById(R.id.tv_confirm_description)).getText().toString());
        confirm.findViewById(R.id.tv_confirm_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The user is gone from the server, and the profile closes itself.
        assertNull(server.user(KIRAN));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aStudentGetsNoAdminActionsOnAnotherProfile() {
        login("9000000002");
        // Logged in with the second mobile, the user views a parent's profile.
        UserProfileActivity screen = open(MEENA);

        assertEquals(View.GONE, screen.findViewById(R.id.iv_chat).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ediProfilePicture).getVisibility());
        assertEquals(View.GONE, infoTab(screen).findViewById(R.id.ll_profile_actions).getVisibility());
    }
}
