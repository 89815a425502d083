/*
 * Tests for the settings screen, run as a user who is already logged in. Each test opens a new
 * SettingsActivity and reads its view fields directly. Clicking the SMS and email switches writes
 * the sms and emails flags to the fake server, and a screen opened later shows them. Share and
 * rate start activities only when a handler is registered with the shadow package manager.
 * Sign-out goes through a confirm dialog fragment, and the PARAM_LOG_OUT extra signs out as soon
 * as the screen opens. The version label starts the build-info screen only when the application's
 * debuggable flag is set.
 */
package co.valmera.app.ui.common.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.AppTestBase;
import co.valmera.app.ValmeraBuildInfo;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.common.utils.dialogs.ConfirmDeleteDialog;
import co.valmera.vs.R;

/** Settings saved to the server, sharing and rating, signing out, and the debug build-info link. */
public class SettingsActivityTest extends AppTestBase {

    /**
     * The id from login, used as the key for reading the user's settings back from the server.
     */
    private int userId;

    @Before
    public void logInRavi() throws Exception {
        userId = login("9000000002").getUser().getId();
    }

    /** A tap, then the looper runs what it posted (and ButterKnife's debounce resets). */
    private static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SettingsActivity open(Intent intent) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Idles after setup, so settings loaded from the server are applied before the switches
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private SettingsActivity open() {
        return open(new Intent(app, SettingsActivity.class));
    }

    /** A handler for the action, so the screen's resolveActivity check finds one. */
    private void installHandler(String action, String scheme, String type) {
        // The class name comes from the action with dots replaced by underscores, so each action
        // gets its own handler: android.intent.action.SEND becomes
        // com.example.handler.android_intent_action_SEND.
        ComponentName handler = new ComponentName("com.example.handler", "com.example.handler." + action.replace('.', '_'));
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(action);
        // startActivity and resolveActivity add CATEGORY_DEFAULT to implicit intents, so a filter
        // without it would not match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A null scheme or type leaves that part out of the filter, so the intent needs only the
        // action plus whatever was given.
        if (scheme != null) filter.addDataScheme(scheme);
        if (type != null) {
            try {
                filter.addDataType(type);
            } catch (IntentFilter.MalformedMimeTypeException e) {
                // A malformed MIME type is rethrown unchecked, so callers need no throws clause.
                throw new IllegalArgumentException(e);
            }
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    @Test
    public void smsAndEmailChoicesAreSavedOnTheServer() {
        SettingsActivity settings = open();
        assertTrue(settings.sw_notification_sms.isChecked());
        assertTrue(settings.sw_notification_email.isChecked());

        settings.sw_notification_sms.performClick();

        // Turning SMS off changes only sms; emails stays at 1.
        assertEquals(0, server.userSettings(userId).get("sms").getAsInt());
        assertEquals(1, server.userSettings(userId).get("emails").getAsInt());
        assertFalse(settings.sw_notification_sms.isChecked());

        settings.sw_notification_email.performClick();

        assertEquals(0, server.userSettings(userId).get("emails").getAsInt());
        assertFalse(settings.sw_notification_email.isChecked());
        // A settings screen opened later shows what the server now holds.
        SettingsActivity again = open();
        assertFalse(again.sw_notification_sms.isChecked());
        assertFalse(again.sw_notification_email.isChecked());
        // Clicking both switches on the new screen turns both back on, and the server holds 1 for
        // each again.
        again.sw_notification_sms.performClick();
        again.sw_notification_email.performClick();
        assertEquals(1, server.userSettings(userId).get("sms").getAsInt());
        assertEquals(1, server.userSettings(userId).get("emails").getAsInt());
    }

    @Test
    public void notificationSettingsLeadToTheSystemChannelSettings() {
        SettingsActivity settings = open();
        // On Android 8+ sound and vibration live in the notification channel, not in the app.
        assertEquals(View.VISIBLE, settings.rl_notification_settings.getVisibility());
        // Sound is not offered as an in-app switch; the notification settings row shows instead.
        assertEquals(View.GONE, settings.sw_notification_sound.getVisibility());

        tap(settings.rl_notification_settings);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the dialog's positive button goes on to the system screen.
        tap(dialog.findViewById(R.id.tv_confirm_positive));

        Intent channel = shadowOf(settings).getNextStartedActivity();
        assertEquals("android.settings.CHANNEL_NOTIFICATION_SETTINGS", channel.getAction());
        assertEquals(app.getPackageName(), channel.getStringExtra("android.provider.extra.APP_PACKAGE"));
        // The channel id extra picks the app's default notification channel.
        assertEquals("co.valmera.vs.notifications_default", channel.getStringExtra("android.provider.extra.CHANNEL_ID"));
    }

    @Test
    public void shareSendsTheStoreLink() {
        // Registers a text/plain handler; without one the screen starts nothing.
        installHandler(Intent.ACTION_SEND, null, "text/plain");
        SettingsActivity settings = open();

        tap(settings.ll_share);

        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Download our Valmera app from play store: https://play.google.com/store/apps/details?id="
                + app.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensTheStoreListing() {
        // Registers an https VIEW handler, so the store link resolves.
        installHandler(Intent.ACTION_VIEW, "https", null);
        SettingsActivity settings = open();

        tap(settings.ll_rate_us);

        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), rate.getDataString());
    }

    @Test
    public void signOutAfterConfirmingEndsTheSessionAndOpensLogin() {
        String token = dataManager.getAccessToken();
        SettingsActivity settings = open();
        assertEquals(View.VISIBLE, settings.tv_sign_out.getVisibility());

        tap(settings.tv_sign_out);
        ConfirmDeleteDialog confirm = (ConfirmDeleteDialog) settings.getSupportFragmentManager().findFragmentByTag(ConfirmDeleteDialog.TAG);
        assertNotNull(confirm);
        // The token is still active before the confirm, so the tap on sign-out alone ends nothing.
        assertTrue(server.isTokenActive(token));
        // Confirming shows a toast, clears the local login, revokes the token on the server, opens
        // login and finishes the screen.
        tap(confirm.requireView().findViewById(R.id.tv_dialog_positive));

        assertEquals(app.getString(R.string.signing_out), ShadowToast.getTextOfLatestToast());
        assertFalse(dataManager.isLoggedIn());
        assertFalse(server.isTokenActive(token));
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginLandingActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void termsAreALinkAndSignOutNamesTheApp() {
        SettingsActivity settings = open();
        CharSequence terms = settings.tv_terms_conditions.getText();
        // Exactly one clickable span covers the terms text.
        assertEquals(1, ((Spanned) terms).getSpans(0, terms.length(), ClickableSpan.class).length);

        tap(settings.tv_sign_out);
        ConfirmDeleteDialog confirm = (ConfirmDeleteDialog) settings.getSupportFragmentManager().findFragmentByTag(ConfirmDeleteDialog.TAG);
        assertEquals("Sign out from Valmera ?",
                ((TextView) confirm.requireView().findViewById(R.id.tv_dialog_title)).getText().toString());
    }

    @Test
    public void logOutExtraLogsOutAndOpensLogin() {
        String token = dataManager.getAccessToken();

        // The extra alone causes the sign-out; nothing is tapped.
        SettingsActivity settings = open(new Intent(app, SettingsActivity.class).putExtra("PARAM_LOG_OUT", true));

        // The loader stays visible while the screen signs out and hands over to login.
        assertEquals(View.VISIBLE, settings.rlLoader.getVisibility());
        assertFalse(dataManager.isLoggedIn());
        assertFalse(server.isTokenActive(token));
        assertEquals(LoginLandingActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void versionLabelOpensBuildInfoOnlyInADebugBuild() {
        // Clears the debuggable bit on the app's ApplicationInfo before the screen opens, so it is
        // built as a release build.
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        SettingsActivity release = open();
        assertEquals("Version 1.4.37.1", release.tv_app_version.getText().toString());
        tap(release.tv_app_version);
        // In that build a tap on the version starts nothing.
        assertNull(shadowOf(release).getNextStartedActivity());

        // Sets the bit again for the second screen, whose tap starts build info.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        SettingsActivity debug = open();
        tap(debug.tv_app_version);

        assertEquals(ValmeraBuildInfo.class.getName(), shadowOf(debug).getNextStartedActivity().getComponent().getClassName());
    }
}
