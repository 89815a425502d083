/*
 * Fetches the tutor's fee settings from the test server, passes them to the reminder-days screen
 * in PARAM_FEE_SETTINGS, and checks that the three boxes match them. Then 1 day is unticked, 7 is
 * ticked and the change is saved through option_1. After that, the server's notifications map,
 * keyed by day count, holds 1 or 0 for each box. The screen finishes with RESULT_OK and returns
 * the changed settings.
 */
package co.valmera.app.ui.tutor.feemanagement.structures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import co.valmera.app.data.model.payments.settings.FeeSettings;
import co.valmera.app.AppTestBase;
import co.valmera.app.ui.tutor.feemanagement.settings.notifications.PaymentNotificationsActivity;
import co.valmera.vs.R;

/** The tutor's payment reminder days are shown from the fee settings and saved on the server. */
public class PaymentNotificationsActivityTest extends AppTestBase {

    @Before
    public void logInAsAsha() {
        login("9000000001");
    }

    @Test
    public void changedReminderDaysAreSavedAndReturned() {
        // blockingGet waits for the fetch, so the settings are loaded before the activity is built
        // with them.
        FeeSettings settings = dataManager.fetchFeeSettingsRemote(dataManager.getAuthorization(), null).blockingGet().getFeeSettings();
        PaymentNotificationsActivity screen = Robolectric.buildActivity(PaymentNotificationsActivity.class,
                new Intent(app, PaymentNotificationsActivity.class).putExtra("PARAM_FEE_SETTINGS", settings)).setup().get();
        // Seeded: reminders 1 and 3 days before, not 7.
        assertTrue(screen.checkbox_one_day.isChecked());
        assertTrue(screen.checkbox_three_day.isChecked());
        assertFalse(screen.checkbox_seven_day.isChecked());

        screen.checkbox_one_day.setChecked(false);
        screen.checkbox_seven_day.setChecked(true);
        shadowOf(screen).clickMenuItem(R.id.option_1);
        // Idling delivers the save's response before the server and the result are checked.
        shadowOf(Looper.getMainLooper()).idle();

        JsonObject notifications = server.feeSettings(101).getAsJsonObject("notifications");
        // Each day count is stored as 1 when ticked and 0 when not, so the untouched 3-day box
        // stays 1.
        assertEquals(0, notifications.get("1").getAsInt());
        assertEquals(1, notifications.get("3").getAsInt());
        assertEquals(1, notifications.get("7").getAsInt());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        FeeSettings returned = shadowOf(screen).getResultIntent().getParcelableExtra("PARAM_FEE_SETTINGS");
        // The returned settings carry the new 7-day value, not the seeded one passed in.
        assertEquals(1, returned.getNotifications().get7());
    }
}
