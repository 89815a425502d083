/*
 * Drives the peer-challenge web screen under Robolectric against the test server. challengeLink
 * logs in, submits answers for batch test 1 and reads the challenge link from the student's test
 * stats. openDeepLink wraps any link in a Base64 deep link and starts the screen with it. The
 * tests then check which URL the WebView loaded, that the pages served by the server answer, and
 * that the JavaScript bridge's attempt callback records an attempt and hands over to the
 * instructions screen.
 */
package co.valmera.app.ui.student.peerchallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import co.valmera.app.AppTestBase;
import co.valmera.app.ui.student.cms.instructions.InstructionsActivity;
import co.valmera.vs.R;

/** The peer-challenge web app opened from a shared link, and its bridge call starting the student's attempt of a batch test. */
public class PeerChallengeWebViewActivityTest extends AppTestBase {

    /** The "Challenge more friends" link the server gives with a student's result, "{hash}" and all. */
    private String challengeLink() {
        // The login comes first because the submit and stats calls below run as this student, and
        // the link is read from that student's result.
        login("9000000002");
        JsonObject body = new JsonObject();
        // No question is answered, since the score plays no part in these tests; only a submission
        // is needed.
        body.add("answers", new JsonObject());
        dataManager.submitTest(server.batchTest(1).get("testId").getAsInt(), body).blockingGet();
        return dataManager.fetchStudentTestStats(1, "PHY10A").blockingGet().getData().getChallengeFriendCTA().getDeeplink().getParamOne();
    }

    /** Opened from a shared deep link, whose third path segment is the page's link in Base64. */
    private PeerChallengeWebViewActivity openDeepLink(String link) {
        // NO_WRAP keeps the Base64 text on one line, so it stays a single path segment and no line
        // break ends up inside the URI.
        Uri uri = new Uri.Builder().scheme("https").authority("valmera.app").appendPath("deeplink").appendPath("peer")
                .appendPath(Base64.encodeToString(link.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)).build();
        // setup() takes the activity through create, start and resume, so by the time it returns
        // the WebView has already been asked to load the decoded link.
        return Robolectric.buildActivity(PeerChallengeWebViewActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
    }

    @Test
    public void sharedLinkCarriesTheUserHash() {
        String link = challengeLink();
        PeerChallengeWebViewActivity activity = openDeepLink(link);

        String opened = shadowOf((WebView) activity.findViewById(R.id.wvPeerChallenge)).getLastLoadedUrl();
        // The expected address is the server's link with its placeholder replaced by the user
        // hash, and the access token must not appear anywhere in it.
        assertEquals(link.replace("{hash}", dataManager.getUserHash()), opened);
        assertFalse(opened.contains(dataManager.getAccessToken()));
    }

    @Test
    public void aSharedLinkToAnotherSiteIsNotLoaded() {
        login("9000000002");
        // The link decoded from this deep link points at a host other than the app's server, so it
        // must not be loaded as given.
        String opened = shadowOf((WebView) openDeepLink("https://pages.example.org/peer-challenge/1?u={hash}")
                .findViewById(R.id.wvPeerChallenge)).getLastLoadedUrl();
        // The loaded URL is used as the assertion message, so a failure shows what was opened.
        assertFalse(opened, opened.contains("example.org"));
    }

    @Test
    public void pagesTheServerLinksToAreServed() throws Exception {
        String opened = shadowOf((WebView) openDeepLink(challengeLink()).findViewById(R.id.wvPeerChallenge)).getLastLoadedUrl();
        // The batch test's web page on the test server is built from the base URL and the test id.
        String webTest = server.baseUrl() + "tests/" + server.batchTest(1).get("testId").getAsInt();

        for (String url : new String[]{opened, webTest}) {
            // These are real HTTP requests, and each page must answer 200 and contain the seeded
            // test's name.
            HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(url, 200, page.getResponseCode());
            assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("Motion unit test"));
        }
    }

    @Test
    public void attemptFromTheWebAppOpensTheInAppTest() throws Exception {
        int raviUserId = login("9000000002").getUser().getId();
        // Here the screen is started directly with its extras, passed by key, instead of through a
        // deep link.
        Intent intent = new Intent(app, PeerChallengeWebViewActivity.class)
                .putExtra("PARAM_URL", server.baseUrl() + "/peer-challenge")
                .putExtra("PARAM_TITLE", "Challenge")
                .putExtra("PARAM_TEST_NAME", "Motion unit test");
        PeerChallengeWebViewActivity activity = Robolectric.buildActivity(PeerChallengeWebViewActivity.class, intent).setup().get();

        WebView webView = activity.findViewById(R.id.wvPeerChallenge);
        // The page's script reaches the bridge registered under the name "mobile", and reflection
        // finds attemptTestCallback on whatever class backs that bridge.
        Object bridge = shadowOf(webView).getJavascriptInterface("mobile");
        Method attempt = bridge.getClass().getMethod("attemptTestCallback", String.class);
        // setAccessible lets invoke succeed even when the bridge's class is not public.
        attempt.setAccessible(true);
        // The JSON argument names the batch test to attempt, which is the seeded test 1.
        attempt.invoke(bridge, "{\"batchTestId\":1}");
        // The attempt is carried out asynchronously and reports back on the main thread, so the
        // looper is drained before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // The server holds exactly one attempt, made by the logged-in student.
        assertEquals(Collections.singletonList(raviUserId), server.testAttempts(1));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstructionsActivity.class.getName(), started.getComponent().getClassName());
        // Any positive test id passes; -1 is the value returned when the extra is missing.
        assertTrue(started.getIntExtra("PARAM_TEST_ID", -1) > 0);
        // The web screen finishes itself once it hands over.
        assertTrue(activity.isFinishing());
    }
}
