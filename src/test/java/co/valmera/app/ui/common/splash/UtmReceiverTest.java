/*
 * Follows an install referrer from the broadcast receiver to the saved UTM fields, and from there
 * to the server. The receiver only starts UtmUpdateService with a save action. The test builds
 * that service itself from the captured intent, so parsing and saving run synchronously. A post
 * action for a logged-in user sends the saved record, and a second start does not send it again.
 */
package co.valmera.app.ui.common.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.utm.UtmModel;
import co.valmera.app.ui.common.splash.updateUtm.UtmUpdateService;

/** The install referrer reaches UtmUpdateService, which saves it; a logged-in user's is posted once. */
public class UtmReceiverTest extends AppTestBase {

    /**
     * Three key=value pairs plus a trailing "broken" token with no "=" that parsing must tolerate;
     * no utm_term is given.
     */
    private static final String REFERRER = "utm_source=google&utm_medium=cpc&utm_campaign=spring&broken";

    @Test
    public void referrerBroadcastIsSavedByTheService() {
        Intent broadcast = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", REFERRER);
        new UtmReceiver().onReceive(app, broadcast);

        // Robolectric records the started service intent instead of running the service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("ACTION_SAVE_UTM", started.getAction());
        Robolectric.buildService(UtmUpdateService.class, started).create().startCommand(0, 1);

        UtmModel saved = dataManager.getUtmDetails();
        assertEquals("google", saved.getUtmSource());
        assertEquals("cpc", saved.getUtmMedium());
        assertEquals("spring", saved.getUtmCampaign());
        // utm_term is absent from the referrer, and the "broken" token adds no field, so this
        // stays null.
        assertEquals(null, saved.getUtmTerm());
        // The raw referrer string is kept alongside the parsed fields.
        assertEquals(REFERRER, dataManager.getUtmReferrer());
    }

    @Test
    public void savedUtmIsPostedOnceForALoggedInUser() {
        login("9000000002");
        // The saved state is put in place directly through the service's parser, bypassing the
        // receiver.
        dataManager.saveUtmDetails(UtmUpdateService.Companion.parseReferrer(REFERRER), REFERRER);
        Intent post = new Intent(app, UtmUpdateService.class).setAction("ACTION_POST_UTM");

        Robolectric.buildService(UtmUpdateService.class, post).create().startCommand(0, 1);
        // A second start with a new start id must not post again, because the first post sets the
        // tracked flag.
        Robolectric.buildService(UtmUpdateService.class, post).create().startCommand(0, 2);

        assertTrue(dataManager.isUtmTracked());
        // A single record shows that the second command posted nothing.
        assertEquals(1, server.utmRecords().size());
        JsonObject record = server.utmRecords().get(0);
        assertEquals("google", record.get("utm_source").getAsString());
        assertEquals(REFERRER, record.get("referrer").getAsString());
    }
}
