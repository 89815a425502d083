package co.valmera.app.ui.student.peerchallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.Collections;

import co.valmera.app.AppTestBase;
import co.valmera.app.ui.student.cms.instructions.InstructionsActivity;
import co.valmera.vs.R;

/** E6: the peer-challenge web app's bridge call starts the student's attempt of a batch test. */
public class PeerChallengeWebViewActivityTest extends AppTestBase {

    @Test
    public void attemptFromTheWebAppOpensTheInAppTest() throws Exception {
        int raviUserId = login("9000000002").getUser().getId();
        Intent intent = new Intent(app, PeerChallengeWebViewActivity.class)
                .putExtra("PARAM_URL", server.baseUrl() + "/peer-challenge")
                .putExtra("PARAM_TITLE", "Challenge")
                .putExtra("PARAM_TEST_NAME", "Motion unit test");
        PeerChallengeWebViewActivity activity = Robolectric.buildActivity(PeerChallengeWebViewActivity.class, intent).setup().get();

        WebView webView = activity.findViewById(R.id.wvPeerChallenge);
        Object bridge = shadowOf(webView).getJavascriptInterface("mobile");
        Method attempt = bridge.getClass().getMethod("attemptTestCallback", String.class);
        attempt.setAccessible(true);
        attempt.invoke(bridge, "{\"batchTestId\":1}");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList(raviUserId), server.testAttempts(1));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstructionsActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getIntExtra("PARAM_TEST_ID", -1) > 0);
        assertTrue(activity.isFinishing());
    }
}
