/*
 * Tests drive the login landing screen under Robolectric, starting it from the intent the splash
 * screen launches, then clicking its views and checking which screen it starts next and with which
 * extras. Each test first seeds state through the inherited dataManager, server and login helpers.
 * It then opens the landing with landingIntent and openLanding and reads what was started with
 * started. idle moves the main looper's clock so that delayed pager turns and sheet work run
 * before the asserts.
 */
package co.valmera.app.ui.common.loginV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity;
import co.valmera.app.ui.common.settings.SettingsActivity;
import co.valmera.app.ui.common.splash.KSplashActivity;
import co.valmera.app.ui.parent.home.ParentHomeActivity;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType.CouponCreateDiscountType;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.vs.R;

/** The login landing as the splash opens it. */
public class LoginLandingActivityTest extends AppTestBase {

    /** The landing intent the splash starts: once the org settings are in, or after 1.5 s for a logged-in user. */
    private Intent landingIntent() {
        // Only create() is run on the splash; the 1500 ms idle that follows lets its scheduled
        // work start the landing before the started-activity queue is read.
        KSplashActivity splash = Robolectric.buildActivity(KSplashActivity.class).create().get();
        idle(Duration.ofMillis(1500));
        // Robolectric removes the intent it returns from the queue, and returns null if the splash
        // started nothing.
        return shadowOf(splash).getNextStartedActivity();
    }

    private LoginLandingActivity openLanding(Intent intent) {
        // setup() runs the full lifecycle up to resume and makes the activity visible, so its
        // views exist and respond to performClick.
        return Robolectric.buildActivity(LoginLandingActivity.class, intent).setup().get();
    }

    /** The next started screen of the given class, skipping others (the credential picker). */
    static Intent started(Activity activity, Class<?> type) {
        Intent intent;
        // Each call removes one intent, so any screen of another class read here is dropped for
        // good, and a second call for the same class finds only a later start.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            // Implicit intents have no component and are skipped rather than compared.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        // Null means the queue ran dry with no match, which the tests use with assertNull to prove
        // that a screen was not started.
        return null;
    }

    private static void idle(Duration duration) {
        // Runs every task on the main looper that falls due within the given time, advancing its
        // clock by that amount.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void savedNumberContinuesToItsOtp() {
        // A mobile-only user logged out on this device (the snapshot logout keeps).
        dataManager.saveUserSnapshot("Kiran Das", "+919000000002", null, "2");

        // The snapshot keeps the number with its +91 prefix, "+919000000002", but the button shows
        // and the OTP is stored under the bare "9000000002".
        LoginLandingActivity landing = openLanding(landingIntent());

        assertEquals("Hello, Kiran Das", ((TextView) landing.findViewById(R.id.tv_title)).getText().toString());
        TextView cont = landing.findViewById(R.id.btn_continue);
        assertEquals(View.VISIBLE, cont.getVisibility());
        assertEquals("Continue with 9000000002", cont.getText().toString());

        // Tapping continue starts the login sheet with "continue_with_prefilled" as the deeplink
        // model's first parameter.
        cont.performClick();
        Intent sheetIntent = started(landing, LoginBottomSheetActivity.class);
        DeeplinkModel model = sheetIntent.getParcelableExtra("DEEPLINK_MODEL");
        assertEquals("continue_with_prefilled", model.getParamOne());

        LoginBottomSheetActivity sheet = Robolectric.buildActivity(LoginBottomSheetActivity.class, sheetIntent).setup().get();
        // The sheet gets 300 ms of looper time before its page and the server's stored OTP are
        // checked, so the code is sent with nothing typed.
        idle(Duration.ofMillis(300));
        assertEquals(2, ((ViewPager) sheet.findViewById(R.id.view_pager)).getCurrentItem());
        assertNotNull(server.lastOtp("9000000002"));
    }

    @Test
    public void loginOrSignUpOpensAnEmptyCredentialsPage() {
        // This snapshot has both a number and an email, yet tapping the login-another link drops
        // it: the title changes and the continue button is hidden.
        dataManager.saveUserSnapshot("Asha Rao", "+919000000001", "tutor@valmera.test", "1");
        LoginLandingActivity landing = openLanding(landingIntent());

        landing.findViewById(R.id.tv_login_another).performClick();

        assertEquals(app.getString(R.string.login_or_signup), ((TextView) landing.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, landing.findViewById(R.id.btn_continue).getVisibility());
        View input = landing.findViewById(R.id.layout_input);
        assertEquals(View.VISIBLE, input.getVisibility());

        input.performClick();
        Intent sheetIntent = started(landing, LoginBottomSheetActivity.class);
        // "level_1" here, rather than "continue_with_prefilled", opens the sheet on page 1 with an
        // empty credentials field instead of on the OTP page 2.
        assertEquals("level_1", ((DeeplinkModel) sheetIntent.getParcelableExtra("DEEPLINK_MODEL")).getParamOne());

        LoginBottomSheetActivity sheet = Robolectric.buildActivity(LoginBottomSheetActivity.class, sheetIntent).setup().get();
        idle(Duration.ofMillis(300));
        assertEquals(1, ((ViewPager) sheet.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("", ((EditText) sheet.findViewById(R.id.et_credentials)).getText().toString());
    }

    @Test
    public void introPagerTurnsEveryThreeSecondsAndWraps() {
        // With no login and no snapshot the landing shows its three-page intro pager with one tab
        // per page.
        LoginLandingActivity landing = openLanding(landingIntent());
        ViewPager2 pager = landing.findViewById(R.id.view_pager);

        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals(3, ((TabLayout) landing.findViewById(R.id.tab_layout)).getTabCount());
        assertEquals(0, pager.getCurrentItem());
        idle(Duration.ofSeconds(3));
        assertEquals(1, pager.getCurrentItem());
        // Six more seconds give two turns: 1 to 2 at 6 s after opening, then 2 back to 0 at 9 s,
        // so the pager wraps after its last page.
        idle(Duration.ofSeconds(6));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void loggedInUserGoesToTheHomeOfTheirRoleWithTheExtras() {
        // The role decides the home: 9000000002 reaches the student home and 9000000003 the parent
        // home, and extras put on the landing intent are copied to it.
        login("9000000002");
        Intent intent = landingIntent().putExtra("PARAM_TAB_NAME", "SCREEN_STORE").putExtra("PARAM_BATCH_CODE", "PHY10A");

        LoginLandingActivity landing = openLanding(intent);

        Intent home = started(landing, StudentHomeActivity.class);
        assertNotNull(home);
        assertEquals("SCREEN_STORE", home.getStringExtra("PARAM_TAB_NAME"));
        assertEquals("PHY10A", home.getStringExtra("PARAM_BATCH_CODE"));
        // The landing finishes after starting the home.
        assertTrue(landing.isFinishing());

        login("9000000003");
        // A new landing is opened, so started reads only that activity's queue.
        landing = openLanding(landingIntent().putExtra("PARAM_TAB_NAME", "SCREEN_CHATS"));
        Intent parentHome = started(landing, ParentHomeActivity.class);
        assertEquals("SCREEN_CHATS", parentHome.getStringExtra("PARAM_TAB_NAME"));
    }

    @Test
    public void guestLoginWithTheOrgIdOpensTheGuestHome() {
        // Nobody is logged in here, and the guest button shows.
        LoginLandingActivity landing = openLanding(landingIntent());
        View guest = landing.findViewById(R.id.tv_guest_login);
        assertEquals(View.VISIBLE, guest.getVisibility());

        guest.performClick();

        assertTrue(dataManager.isLoggedIn());
        // Guest login sets role type 4 both locally and on the server's record for the new user
        // id.
        assertEquals(4, dataManager.getRoleType());
        assertEquals(4, server.userById(dataManager.getUserId()).get("type").getAsInt());
        assertNotNull(started(landing, HomeActivity.class));
        assertTrue(landing.isFinishing());
    }

    private Intent link(String url) {
        // Marks the splash-made landing intent as a VIEW of the given URL, as an app link would
        // arrive.
        return landingIntent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
    }

    @Test
    public void appLinksOpenTheScreenTheyName() {
        login("9000000001");

        // The path /app/batch/PHY10A/videos/77 splits into batch code PHY10A, tab name "videos"
        // and video id "77", under the batches tab.
        LoginLandingActivity landing = openLanding(link("https://vs.valmera.app/app/batch/PHY10A/videos/77"));
        Intent batch = started(landing, HomeActivity.class);
        assertEquals("SCREEN_BATCHES", batch.getStringExtra("PARAM_TAB_NAME"));
        assertEquals("PHY10A", batch.getStringExtra("PARAM_BATCH_CODE"));
        assertEquals("videos", batch.getStringExtra("PARAM_BATCH_TAB_NAME"));
        assertEquals("77", batch.getStringExtra("PARAM_VIDEO_ID"));

        landing = openLanding(link("https://vs.valmera.app/app/store/42"));
        Intent store = started(landing, HomeActivity.class);
        assertEquals("SCREEN_STORE", store.getStringExtra("PARAM_TAB_NAME"));
        assertEquals("42", store.getStringExtra("PARAM_TAB_ID"));

        // A conversation link starts the chat window, not the home, with the last path part as the
        // conversation id.
        landing = openLanding(link("https://vs.valmera.app/app/conversation/c-7"));
        Intent chat = started(landing, ChatWindowActivity.class);
        assertEquals("c-7", chat.getStringExtra("PARAM_CONVERSATION_ID"));
        assertTrue(landing.isFinishing());
    }

    @Test
    public void linkBeforeLoginIsOpenedAfterLogin() {
        // Without a login the landing stays open and starts no home; the link is held until guest
        // login, after which the home gets the batch code.
        LoginLandingActivity landing = openLanding(link("https://vs.valmera.app/app/batch/PHY10A/videos/77"));

        assertFalse(landing.isFinishing());
        assertNull(started(landing, HomeActivity.class));

        landing.findViewById(R.id.tv_guest_login).performClick();

        Intent home = started(landing, HomeActivity.class);
        assertNotNull(home);
        assertEquals("PHY10A", home.getStringExtra("PARAM_BATCH_CODE"));
    }

    @Test
    public void appLinksResolveToTheLanding() {
        // Resolving through the package manager checks the declared intent filter: a browsable
        // https VIEW under /app/ must reach the landing, which must be exported.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vs.valmera.app/app/reports"))
                .addCategory(Intent.CATEGORY_BROWSABLE);

        ResolveInfo resolved = app.getPackageManager().resolveActivity(view, 0);

        assertEquals(LoginLandingActivity.class.getName(), resolved.activityInfo.name);
        assertTrue(resolved.activityInfo.exported);
    }

    @Test
    public void linkBeforeOtpLoginIsOpenedAfterLogin() {
        LoginLandingActivity landing = openLanding(link("https://vs.valmera.app/app/batch/PHY10A/videos/77"));
        // Tapping the input opens the sheet, which is then built from the intent the landing
        // started.
        landing.findViewById(R.id.layout_input).performClick();
        LoginBottomSheetActivity sheet = Robolectric.buildActivity(LoginBottomSheetActivity.class,
                started(landing, LoginBottomSheetActivity.class)).setup().get();
        idle(Duration.ofMillis(300));

        ((EditText) sheet.findViewById(R.id.et_credentials)).setText("9000000001");
        // Continue makes the server store an OTP for the number, which the next line reads back
        // and types in.
        sheet.findViewById(R.id.btn_continue).performClick();
        ((EditText) sheet.findViewById(R.id.et_otp)).setText(server.lastOtp("9000000001"));
        sheet.findViewById(R.id.ll_verify_otp).performClick();

        // After OTP login the sheet, not the landing, starts the home, which still carries the
        // link's batch code and video id.
        Intent home = started(sheet, HomeActivity.class);
        assertEquals("PHY10A", home.getStringExtra("PARAM_BATCH_CODE"));
        assertEquals("77", home.getStringExtra("PARAM_VIDEO_ID"));
    }

    @Test
    public void tabLinkStartsTheHomeOnce() {
        login("9000000001");

        LoginLandingActivity landing = openLanding(link("https://vs.valmera.app/app/reports"));

        assertEquals("SCREEN_REPORTS", started(landing, HomeActivity.class).getStringExtra("PARAM_TAB_NAME"));
        // A second lookup finds nothing, so the reports link started the home just once.
        assertNull(started(landing, HomeActivity.class));
    }

    @Test
    public void createCouponLinkOpensCouponCreationForATutor() {
        login("9000000001");

        // The create_coupon link skips the home and opens coupon creation directly.
        LoginLandingActivity landing = openLanding(link("https://vs.valmera.app/app/create_coupon"));

        assertNotNull(started(landing, CouponCreateDiscountType.class));
        assertTrue(landing.isFinishing());
    }

    @Test
    public void hintLinkSwitchesToEmailAndTheSheetOpensOnEmail() {
        LoginLandingActivity landing = openLanding(landingIntent());
        TextView helper = landing.findViewById(R.id.tv_helper_text);
        // The helper text holds exactly one clickable span; its onClick is called directly, as a
        // click on the TextView would not reach a span.
        ClickableSpan[] links = ((Spanned) helper.getText()).getSpans(0, helper.length(), ClickableSpan.class);
        assertEquals(1, links.length);

        links[0].onClick(helper);

        // After the span is tapped the input's hint asks for an email.
        assertEquals(app.getString(R.string.email_id_hint), ((EditText) landing.findViewById(R.id.et_input)).getHint().toString());

        landing.findViewById(R.id.layout_input).performClick();
        LoginBottomSheetActivity sheet = Robolectric.buildActivity(LoginBottomSheetActivity.class,
                started(landing, LoginBottomSheetActivity.class)).setup().get();
        // The sheet opened from email mode asks for an email, and an email address gets an OTP and
        // moves the pager to page 2 just as a number does.
        assertEquals(app.getString(R.string.enter_your_email_address), ((TextView) sheet.findViewById(R.id.tv_credentials_title)).getText().toString());
        ((EditText) sheet.findViewById(R.id.et_credentials)).setText("parent@valmera.test");
        sheet.findViewById(R.id.btn_continue).performClick();
        assertEquals(2, ((ViewPager) sheet.findViewById(R.id.view_pager)).getCurrentItem());
        assertNotNull(server.lastOtp("parent@valmera.test"));
    }

    @Test
    public void mobileUserWithAnEmailIsOfferedTheirNumberAfterSignOut() {
        login("9000000001");
        // Opening settings with PARAM_LOG_OUT set to true signs the user out during setup, before
        // the landing is opened again.
        Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class).putExtra("PARAM_LOG_OUT", true)).setup();

        LoginLandingActivity landing = openLanding(landingIntent());
        TextView cont = landing.findViewById(R.id.btn_continue);
        assertEquals("Continue with 9000000001", cont.getText().toString());

        cont.performClick();
        DeeplinkModel model = started(landing, LoginBottomSheetActivity.class).getParcelableExtra("DEEPLINK_MODEL");
        // The number reaches the sheet without its prefix as the model's second parameter.
        assertEquals("9000000001", model.getParamTwo());
    }
}
