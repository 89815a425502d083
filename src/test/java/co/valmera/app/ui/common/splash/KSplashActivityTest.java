/*
 * Checks the splash screen's start-up gates and how it hands off to login. Each test sets one
 * condition in the shared test app: the data directory, the secure ANDROID_ID, the configured org
 * id or a logged-in session. It then builds KSplashActivity and inspects the toast, dialog,
 * snackbar or started intent. The first two tests build with setup(), and the rest with create()
 * only.
 */
package co.valmera.app.ui.common.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.AppTestBase;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.vs.R;

/** The splash's device checks stay in force; org settings decide how login opens. */
public class KSplashActivityTest extends AppTestBase {

    @Test
    public void cloningCheckRefusesAnInstallUnderAnotherPackageDir() {
        // A clone's data dir, "co.valmera.vs.clone": the check reads the suffix "clone", not the
        // org code, so the app is taken for a clone and stops here.
        useDataDir(app.getPackageName() + ".clone");
        // Once the check fails, the activity is finishing and no other screen is started.
        KSplashActivity splash = Robolectric.buildActivity(KSplashActivity.class).setup().get();

        assertTrue(splash.isFinishing());
        assertEquals(app.getString(R.string.cloning_is_restricted), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void emulatorGetsTheWarningAndNoLogin() {
        // A null ANDROID_ID is the condition under which this test expects the emulator warning.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);

        KSplashActivity splash = Robolectric.buildActivity(KSplashActivity.class).setup().get();

        // The warning text is read from the dialog's standard message view.
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(app.getString(R.string.this_app_dont_work_on_emulator_rootes_device),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void orgSettingsFromTheServerOpenLogin() {
        // No looper idle happens before the started intent is read in this test.
        KSplashActivity splash = Robolectric.buildActivity(KSplashActivity.class).create().get();

        Intent login = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginLandingActivity.class.getName(), login.getComponent().getClassName());
        // Both flags come back as 1 from the test server's org settings for the default org.
        assertEquals(1, login.getIntExtra("param_guest_login_enabled", -1));
        assertEquals(1, login.getIntExtra("param_otp_mandate", -1));
        // The country code extra is the device's ISO country as the splash itself reports it.
        assertEquals(splash.getDeviceCountryIso(), login.getStringExtra("param_country_code"));
    }

    @Test
    public void serverErrorIsShownAndLoginOpensWithDefaults() {
        // Org id "99" sends the org settings request down its error path on the test server.
        app.initializer.config.setOrgId("99");
        KSplashActivity splash = Robolectric.buildActivity(KSplashActivity.class).create().get();
        // Idling lets the error response reach the main thread, where it shows the snackbar and
        // opens login.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(splash.snackbar);
        Intent login = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginLandingActivity.class.getName(), login.getComponent().getClassName());
        // Without org settings, guest login falls back to 0.
        assertEquals(0, login.getIntExtra("param_guest_login_enabled", -1));
        // Login opens as it does with org settings skipped: by mobile, not with the HTTP status as its type.
        assertEquals(0, login.getIntExtra("param_login_type", -1));
    }

    @Test
    public void loggedInUserSkipsOrgSettings() {
        KSplashActivity splash = Robolectric.buildActivity(KSplashActivity.class).create().get();
        // Before any login, the presenter reports that org settings must be fetched.
        assertEquals(false, splash.presenter.shouldSkipOrgSettings());

        // login() from the base class starts a session for this mobile, after which the same
        // presenter skips org settings.
        login("9000000001");

        assertTrue(splash.presenter.shouldSkipOrgSettings());
    }
}
