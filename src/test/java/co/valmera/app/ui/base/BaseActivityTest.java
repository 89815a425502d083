/*
 * Checks behaviour that screens inherit from BaseActivity, using the build-info screen as host. It
 * covers events sent on the app's primary and secondary stores, the permission explanation dialog,
 * view-model messages shown as toasts, and the error snackbar. Each test opens a fresh screen in
 * @Before. Where the screen's work is posted, the test idles the main looper before asserting.
 */
package co.valmera.app.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.AppTestBase;
import co.valmera.app.ValmeraBuildInfo;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.events.bus.DeeplinkEvent;
import co.valmera.app.events.bus.LogoutEvent;
import co.valmera.app.ui.common.settings.SettingsActivity;
import co.valmera.vs.R;
import rebus.permissionutils.PermissionEnum;

/** What every screen inherits from BaseActivity (here through the build-info screen). */
public class BaseActivityTest extends AppTestBase {

    private ValmeraBuildInfo screen;

    @Before
    public void openScreen() {
        screen = Robolectric.buildActivity(ValmeraBuildInfo.class).setup().get();
    }

    @Test
    public void logoutEventOpensSettingsToLogOutOnce() {
        // Two logout events in a row must open settings only once; the second
        // getNextStartedActivity returning null shows the duplicate was ignored.
        app.getPrimaryStore().send(new LogoutEvent());
        app.getPrimaryStore().send(new LogoutEvent());

        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Settings receives the PARAM_LOG_OUT extra, so the logout happens there rather than on
        // this screen.
        assertTrue(settings.hasExtra("PARAM_LOG_OUT"));
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void deeplinkEventIsLoggedOnTheServer() {
        login("9000000002");
        DeeplinkModel link = new DeeplinkModel();
        link.setScreen("SCREEN_STORE");
        link.setParamOne("42");

        // The deeplink goes through the secondary store, unlike the logout event on the primary
        // one; the newest log on the server must name its screen.
        app.getSecondaryStore().send(new DeeplinkEvent(link));

        assertEquals("SCREEN_STORE", server.deeplinkLogs().get(server.deeplinkLogs().size() - 1)
                .getAsJsonObject("deeplink").get("screen").getAsString());
    }

    @Test
    public void permissionExplanationLeadsToTheSystemRequest() {
        // Asks for the camera permission; before the system prompt, the test expects an
        // explanation dialog with the app's title and a per-permission heading.
        screen.requestPermissions(1006, PermissionEnum.CAMERA);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView dialogTitle = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(app.getString(R.string.enable_permissions), dialogTitle.getText().toString());
        TextView title = dialog.findViewById(R.id.tv_permission_title);
        assertEquals("Camera Permission", title.getText().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any work posted by the click run before the recorded
        // permission request is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void viewModelMessagesReachTheScreen() {
        // The message action is not shown at once; idling the main looper delivers it, so the
        // toast exists before the assertion.
        screen.viewModel.sendAction(new ActivityComponent.Event.Action.Message("Saved", null));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverErrorShowsADismissableSnackbar() {
        // A null error makes the screen fall back to the default API error text in the snackbar.
        screen.onError(null);

        assertNotNull(screen.snackbar);
        // The snackbar's text view is found by the Material library's own id.
        TextView text = screen.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(app.getString(R.string.api_default_error), text.getText().toString());
    }
}
