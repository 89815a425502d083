/*
 * Starts the preview screen under Robolectric with the URL and title carried as intent extras,
 * then checks that the web view's last loaded URL and the action bar title match them. A second
 * case starts it with neither extra and expects the screen to finish itself and show the
 * invalid-link toast.
 */
package co.valmera.app.ui.tutor.createtest.selecttopic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.AppTestBase;
import co.valmera.vs.R;

/** The tutor's test preview shows the topic's page, and closes without one. */
public class PreviewTestActivityTest extends AppTestBase {

    @Test
    public void previewLoadsTheTopicPage() {
        String url = server.baseUrl() + "/tests/preview/12";
        Intent intent = new Intent(app, PreviewTestActivity.class).putExtra("PARAM_URL", url).putExtra("PARAM_TITLE", "Kinematics");
        PreviewTestActivity activity = Robolectric.buildActivity(PreviewTestActivity.class, intent).setup().get();

        assertEquals(url, shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals("Kinematics", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void previewWithoutPageCloses() {
        PreviewTestActivity activity = Robolectric.buildActivity(PreviewTestActivity.class,
                new Intent(app, PreviewTestActivity.class)).setup().get();

        assertTrue(activity.isFinishing());
        // The toast text is compared with the app's own string resource, so the check holds in
        // whatever locale the tests run in.
        assertEquals(app.getString(R.string.invalid_link_message), ShadowToast.getTextOfLatestToast());
    }
}
