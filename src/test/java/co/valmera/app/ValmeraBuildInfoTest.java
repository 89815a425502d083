/*
 * Tests the build-info activity, which shows the current organisation and environment config and
 * lets it be changed in an editor that starts hidden. On save or restore the screen persists the
 * config, logs the user out and restarts at the splash screen. Each test opens the screen fresh
 * after marking the app debuggable. Persisted results are checked by building a new
 * BuildEnvironment and calling initialize on it, so values held only in memory would not pass.
 */
package co.valmera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import co.valmera.app.data.network.env.BuildEnvironment;
import co.valmera.app.ui.common.splash.KSplashActivity;

/** The build-info screen shows the config and saves or restores it, logging out and restarting. */
public class ValmeraBuildInfoTest extends AppTestBase {

    private ValmeraBuildInfo screen;

    @Before
    public void openInADebugBuild() {
        // The flag is raised before buildActivity, so the screen sees a debug build from onCreate
        // on.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        screen = Robolectric.buildActivity(ValmeraBuildInfo.class).setup().get();
    }

    @Test
    public void showsTheCurrentConfig() {
        // The summary "1 - vs | local" and the api label built from server.baseUrl() pin the
        // defaults this test setup starts with.
        assertEquals("1 - vs | local", screen.binding.tvCurrentConfig.getText().toString());
        assertEquals("api: " + server.baseUrl(), screen.binding.tvPrimaryLabel.getText().toString());
        screen.binding.btShowEditor.performClick();
        assertEquals(View.VISIBLE, screen.binding.layoutEditor.getVisibility());
        assertEquals("1", screen.binding.etOrgId.getText().toString());
        // With the default config only one environment row is listed.
        assertEquals(1, screen.binding.llEnvContainer.getChildCount());
    }

    @Test
    public void saveLogsOutAndRestartsWithTheNewConfig() {
        login("9000000001");
        // The token is read before saving, so the test can check afterwards that the server
        // revoked it, not only that the app forgot it.
        String token = dataManager.getAccessToken();
        screen.binding.btShowEditor.performClick();
        screen.binding.etOrgId.setText("2");
        screen.binding.etOrgCode.setText("vs2");

        screen.binding.btSave.performClick();

        assertFalse(dataManager.isLoggedIn());
        assertFalse(server.isTokenActive(token));
        // A fresh BuildEnvironment reads from storage, which proves the new org id and code were
        // saved.
        BuildEnvironment reloaded = new BuildEnvironment(app);
        reloaded.initialize();
        assertEquals("2", reloaded.config.getOrgId());
        assertEquals("vs2", reloaded.config.getOrgCode());
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(KSplashActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK on the restart intent drops the old screens, so the app starts
        // over at the splash screen.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void invalidOrgIdIsRefused() {
        screen.binding.btShowEditor.performClick();
        // "12a" is not all digits, so save must put an error on the field and start no activity.
        screen.binding.etOrgId.setText("12a");

        screen.binding.btSave.performClick();

        assertNotNull(screen.binding.etOrgId.getError());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void restoreBringsTheDefaultsBack() {
        // Calls the confirm handler directly, as a dialog confirm would, with null as its
        // argument.
        screen.onRestoreConfirmed(null);

        BuildEnvironment reloaded = new BuildEnvironment(app);
        reloaded.initialize();
        assertEquals(BuildEnvironment.DEFAULT_ORG_ID, reloaded.config.getOrgId());
        assertEquals("production", reloaded.getSelectedEnv().getName());
        assertNotNull(shadowOf(screen).getNextStartedActivity());
        // The running app, not only its next process, is back on the defaults.
        assertEquals("production", app.initializer.getSelectedEnv().getName());
    }
}
