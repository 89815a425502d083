/*
 * Exercises the video player screen in two modes: one of the tutor's own videos, made through
 * GrowVideos.make, and a stock template fetched from the test server. For an own video it checks
 * that playback starts and that download writes the server's file to the download location. It
 * also checks that share sends that file through the app's file provider, and that delete removes
 * the video on the server and returns to the video list. For a template it checks where the edit
 * button leads: straight to the edit form for a plain template, or first to a course picker.
 * Downloads finish on another thread, so the tests wait on the toast that reports the outcome.
 */
package co.valmera.app.ui.tutor.grow.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.grow.videos.MyVideoTemplateModel;
import co.valmera.app.data.model.grow.videos.TemplateForm;
import co.valmera.app.data.model.grow.videos.VideoTemplate;
import co.valmera.app.utils.FileStorageHelper;
import co.valmera.vs.R;

/** A grow video: played, downloaded, shared, deleted; a template's edit. */
public class GrowVideoPlayActivityTest extends AppTestBase {

    @Before
    public void logInAsAsha() {
        login("9000000001");
        // as on Android 13 and later, no storage permission is granted: downloads need none
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void myVideoPlaysIsDownloadedFromTheServerAndSharedFromTheFile() throws Exception {
        // The video is made on the server with this institute name, and the downloaded file is
        // later checked to contain it.
        MyVideoTemplateModel video = GrowVideos.make(dataManager, "Asha Academy");
        // The companion's factory builds the intent; the source screen value marks it as opened
        // from the tutor's own videos.
        GrowVideoPlayActivity screen = open(GrowVideoPlayActivity.Companion.createMyVideoIntent(app, video, "SOURCE_SCREEN_MY_VIDEOS"));
        PlayerView player = screen.findViewById(R.id.player_view);
        assertNotNull(player.getPlayer());
        // Playback is requested at once, without a tap.
        assertTrue(player.getPlayer().getPlayWhenReady());
        // Own videos have no edit button.
        assertEquals(View.GONE, screen.findViewById(R.id.edit_button).getVisibility());
        assertEquals("Download", ((TextView) screen.findViewById(R.id.download).findViewById(R.id.item_text)).getText().toString());

        screen.findViewById(R.id.download).performClick();
        // The toast is the only signal the test has that the background download finished.
        GrowVideos.idleUntil(() -> "Video downloaded".equals(ShadowToast.getTextOfLatestToast()));

        // The expected path comes from the video title through FileStorageHelper.
        File file = FileStorageHelper.getDownloadFile(app, video.getVideoTitle());
        assertTrue(file.exists());
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("Asha Academy"));

        screen.findViewById(R.id.share_now).performClick();

        // Share starts a SEND intent carrying the video's share text and a content URI.
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(video.getShareText(), share.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI uses the app's file provider authority, and its path ends with the downloaded
        // file's name, so the shared stream is the downloaded file.
        assertEquals("co.valmera.vs.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(file.getName()));
    }

    @Test
    public void aVideoTheServerNoLongerHasIsNotDownloaded() {
        MyVideoTemplateModel video = GrowVideos.make(dataManager, "Asha Academy");
        // Deleting the video on the server first leaves the screen holding a video that the
        // download cannot fetch.
        dataManager.deleteGrowVideo(video.getVideoId()).blockingGet();
        GrowVideoPlayActivity screen = open(GrowVideoPlayActivity.Companion.createMyVideoIntent(app, video, "SOURCE_SCREEN_MY_VIDEOS"));

        screen.findViewById(R.id.download).performClick();
        GrowVideos.idleUntil(() -> "The video could not be downloaded".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("The video could not be downloaded", ShadowToast.getTextOfLatestToast());
        // No file is left at the download path after the failure.
        assertFalse(FileStorageHelper.getDownloadFile(app, video.getVideoTitle()).exists());
    }

    @Test
    public void deletingMyVideoRemovesItFromTheServerAndReturnsToMyVideos() {
        MyVideoTemplateModel video = GrowVideos.make(dataManager, "Asha Academy");
        GrowVideoPlayActivity screen = open(GrowVideoPlayActivity.Companion.createMyVideoIntent(app, video, "SOURCE_SCREEN_MY_VIDEOS"));

        screen.findViewById(R.id.delete).performClick();
        // The delete confirmation is a plain Dialog, not a fragment, so it is found through
        // ShadowDialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(server.growVideos().stream().anyMatch(v -> v.get("videoId").getAsString().equals(video.getVideoId())));
        assertEquals("Video deleted", ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyVideosActivity.class.getName(), back.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP returns to an existing video list instead of stacking a new one
        // on top.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void editingAPlainTemplateOpensItsFormPrefilledWithTheInstitute() {
        // The first branding template on the test server is a plain one, the institute intro.
        VideoTemplate template = dataManager.fetchVideoTemplates("branding").blockingGet().getTemplates().get(0);
        GrowVideoPlayActivity screen = open(GrowVideoPlayActivity.Companion.createTemplateIntent(app, template, "SOURCE_SCREEN_TEMPLATE", "branding"));
        // Templates hide the download, share and delete options.
        assertEquals(View.GONE, screen.findViewById(R.id.options_layout).getVisibility());

        screen.findViewById(R.id.edit_button).performClick();
        // Idling runs whatever the edit click posted; after it, the edit form has been started.
        shadowOf(Looper.getMainLooper()).idle();

        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoEditFormActivity.class.getName(), edit.getComponent().getClassName());
        // The default of true makes the check fail if the extra is missing.
        assertFalse(edit.getBooleanExtra("IS_SOURCE_COURSE_OR_BATCH", true));
        assertEquals("branding", edit.getStringExtra("PARAM_CATEGORY_TYPE"));
        TemplateForm form = edit.getParcelableExtra("VIDEO_EDIT_FORM_DATA");
        assertEquals("institute-intro", form.getTemplateId());
        assertEquals("instituteName", form.getVariables().get(0).getVariableName());
        // The institute variable arrives prefilled with the organization's name.
        assertEquals("Valmera Classes", form.getVariables().get(0).getPreFilledText());
    }

    @Test
    public void editingACourseTemplateFirstAsksForTheCourse() {
        VideoTemplate template = dataManager.fetchVideoTemplates("admissions").blockingGet().getTemplates().get(0);
        GrowVideoPlayActivity screen = open(GrowVideoPlayActivity.Companion.createTemplateIntent(app, template, "SOURCE_SCREEN_TEMPLATE", "admissions"));

        screen.findViewById(R.id.edit_button).performClick();

        // No idle is needed here, because the picker is started directly by the click.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals("course", pick.getStringExtra("PARAM_RECIPIENT_TYPE"));
        assertEquals("course-promo", pick.getStringExtra("PARAM_TEMPLATE_ID"));
        // The default of false makes the check fail if the picker flag is absent.
        assertTrue(pick.getBooleanExtra("IS_USED_AS_PICKER", false));
    }

    private GrowVideoPlayActivity open(Intent intent) {
        // Idling after setup delivers the screen's first server replies before the caller's
        // checks.
        GrowVideoPlayActivity screen = Robolectric.buildActivity(GrowVideoPlayActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }
}
