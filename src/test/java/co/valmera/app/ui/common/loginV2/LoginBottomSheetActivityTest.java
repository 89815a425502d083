/*
 * Robolectric tests for the login sheet step through its ViewPager pages: 0 for email, 1 for
 * credentials and 2 for the OTP. Codes are read from the test server with lastOtp, and the results
 * are checked in the data manager, the server's token state and the next started activity. The OTP
 * tests check the resend countdown, the difference between a too-short code and a wrong full code,
 * and input rejected before any server call. The org-settings tests show that saved settings shape
 * the credentials page and that the splash screen's fetch replaces them.
 */
package co.valmera.app.ui.common.loginV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.ui.common.splash.KSplashActivity;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.vs.R;

/** The login sheet's credentials, email and OTP pages. */
public class LoginBottomSheetActivityTest extends AppTestBase {

    /**
     * The most recently opened sheet; open reassigns it, so after a second open all the helpers
     * read the new sheet.
     */
    private LoginBottomSheetActivity sheet;

    private LoginBottomSheetActivity open(Intent intent) {
        sheet = Robolectric.buildActivity(LoginBottomSheetActivity.class, intent).setup().get();
        return sheet;
    }

    /**
     * Builds a login deeplink whose first parameter sets the starting page; "level_0" opens on the
     * email page.
     */
    private Intent withLevel(String level) {
        DeeplinkModel model = new DeeplinkModel();
        model.setScreen("UTIL_LOGIN_REGISTRATION");
        model.setParamOne(level);
        return new Intent(app, LoginBottomSheetActivity.class).putExtra("DEEPLINK_MODEL", model);
    }

    private int page() {
        return ((ViewPager) sheet.findViewById(R.id.view_pager)).getCurrentItem();
    }

    private void type(int id, String text) {
        ((EditText) sheet.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) sheet.findViewById(id)).getText().toString();
    }

    private void submitCredentials(String credentials) {
        type(R.id.et_credentials, credentials);
        sheet.findViewById(R.id.btn_continue).performClick();
    }

    private void submitOtp(String otp) {
        type(R.id.et_otp, otp);
        sheet.findViewById(R.id.ll_verify_otp).performClick();
    }

    /**
     * Advances the main looper's clock, so that timers and delayed posts due within the duration
     * run.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void mobileOtpLoginSavesTheSessionAndOpensTheRoleHome() {
        open(new Intent(app, LoginBottomSheetActivity.class));
        // Without a deeplink the sheet starts on the credentials page.
        assertEquals(1, page());

        submitCredentials("9000000002");
        assertEquals(2, page());
        String otp = server.lastOtp("9000000002");
        assertNotNull(otp);

        submitOtp(otp);

        Intent home = shadowOf(sheet).getNextStartedActivity();
        // The role decides the home screen: this number logs in with role 2 and reaches
        // StudentHomeActivity, while 9000000001 reaches HomeActivity.
        assertEquals(StudentHomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(sheet.isFinishing());
        assertTrue(dataManager.isLoggedIn());
        assertEquals(2, dataManager.getRoleType());
        assertTrue(server.isTokenActive(dataManager.getAccessToken()));
    }

    @Test
    public void resendAfterTheCountdownIssuesACodeThatLogsIn() {
        open(new Intent(app, LoginBottomSheetActivity.class));
        submitCredentials("9000000001");
        View resend = sheet.findViewById(R.id.ll_resend_otp);
        // The resend option stays hidden while the countdown runs. It is still hidden at 2 seconds
        // and visible by 17 seconds in total.
        assertNotEquals(View.VISIBLE, resend.getVisibility());

        idle(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.tv_resend_timer).getVisibility());
        assertNotEquals(View.VISIBLE, resend.getVisibility());
        idle(Duration.ofSeconds(15));
        assertEquals(View.VISIBLE, resend.getVisibility());

        resend.performClick();
        String second = server.lastOtp("9000000001");
        assertNotNull(second);
        // A resend hides the option again, which restarts the countdown.
        assertNotEquals(View.VISIBLE, resend.getVisibility());

        submitOtp(second);
        assertEquals(HomeActivity.class.getName(), shadowOf(sheet).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dataManager.isLoggedIn());
    }

    @Test
    public void wrongCodeShowsTheErrorAndLogsNobodyIn() {
        open(new Intent(app, LoginBottomSheetActivity.class));
        submitCredentials("9000000003");
        String otp = server.lastOtp("9000000003");

        // A two-digit code is rejected on the device with the inline error. A full-length wrong
        // code then goes to the server and comes back as the "Wrong OTP" snackbar.
        submitOtp("12");
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.tv_error_info).getVisibility());
        assertEquals(app.getString(R.string.wrong_otp), text(R.id.tv_error_info));

        // The code is chosen to differ from the real one: if the server issued "1234", "4321" is
        // sent.
        submitOtp("1234".equals(otp) ? "4321" : "1234");
        assertNotNull(sheet.snackbar);
        assertEquals("Wrong OTP", ((TextView) sheet.snackbar.getView()
                .findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        assertNull(shadowOf(sheet).getNextStartedActivity());
        assertFalse(dataManager.isLoggedIn());
        assertFalse(sheet.isFinishing());
    }

    @Test
    public void emptyOrMalformedNumberIsRefusedBeforeAnyCall() {
        open(new Intent(app, LoginBottomSheetActivity.class));

        submitCredentials("");
        assertEquals(app.getString(R.string.please_enter_your_mobile), text(R.id.tv_credentials_error));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.tv_credentials_error).getVisibility());

        // Letters in the number are rejected locally, so the sheet stays on page 1 and the server
        // never issues a code for it.
        submitCredentials("90000abc01");
        assertEquals(app.getString(R.string.enter_valid_mobile), text(R.id.tv_credentials_error));
        assertEquals(1, page());
        assertNull(server.lastOtp("90000abc01"));
    }

    @Test
    public void credentialsPageFollowsTheOrgSettings() {
        // The org's settings (fetched): mobile login, email offered instead, guest login on.
        open(new Intent(app, LoginBottomSheetActivity.class));
        assertEquals(app.getString(R.string.enter_your_mobile_number), text(R.id.tv_credentials_title));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.tv_guest_login).getVisibility());
        View alternate = sheet.findViewById(R.id.tv_alternate_option);
        assertEquals(View.VISIBLE, alternate.getVisibility());

        alternate.performClick();
        assertEquals(app.getString(R.string.enter_your_email_address), text(R.id.tv_credentials_title));
        submitCredentials("parent@valmera.test");
        assertEquals(2, page());
        assertNotNull(server.lastOtp("parent@valmera.test"));
        assertEquals(app.getString(R.string.verify_your_email_address), text(R.id.tv_verify_title));

        // An org that logs in by email only, without guests.
        dataManager.setOrgSettingsJson("{\"loginType\":1,\"toShowAlternateOption\":0,\"guestLoginEnabled\":0}");
        open(new Intent(app, LoginBottomSheetActivity.class));
        assertEquals(app.getString(R.string.enter_your_email_address), text(R.id.tv_credentials_title));
        assertEquals(View.GONE, sheet.findViewById(R.id.tv_alternate_option).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.tv_guest_login).getVisibility());
    }

    @Test
    public void theSplashsFetchReplacesSavedOrgSettings() {
        // Saved earlier: email only, no guests. The org's settings now: mobile, with guests.
        dataManager.setOrgSettingsJson("{\"loginType\":1,\"toShowAlternateOption\":0,\"guestLoginEnabled\":0}");
        // Setting up the splash screen fetches the org's settings and overwrites the saved ones,
        // so the sheet goes back to mobile login with guests.
        Robolectric.buildActivity(KSplashActivity.class).setup();

        open(new Intent(app, LoginBottomSheetActivity.class));

        assertEquals(app.getString(R.string.enter_your_mobile_number), text(R.id.tv_credentials_title));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.tv_guest_login).getVisibility());
    }

    @Test
    public void emailPageLeadsToTheCredentialsPagePrefilled() {
        open(withLevel("level_0"));
        assertEquals(0, page());

        type(R.id.et_email, "not-an-email");
        sheet.findViewById(R.id.btn_continue_email).performClick();
        assertEquals(0, page());
        assertEquals(app.getString(R.string.enter_valid_email), text(R.id.tv_email_error));

        type(R.id.et_email, "student@valmera.test");
        sheet.findViewById(R.id.btn_continue_email).performClick();
        // The move to page 1 is checked only after 300 ms have passed on the main looper.
        idle(Duration.ofMillis(300));

        assertEquals(1, page());
        // The email entered on page 0 is carried into the credentials field, and that page
        // switches to email mode.
        assertEquals("student@valmera.test", text(R.id.et_credentials));
        assertEquals(app.getString(R.string.enter_your_email_address), text(R.id.tv_credentials_title));
    }
}
