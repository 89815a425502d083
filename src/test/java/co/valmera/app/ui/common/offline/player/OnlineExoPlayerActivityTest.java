/*
 * Robolectric tests of the online video player. Each test builds the player activity from the
 * intent that the companion's newInstance makes, runs setup and then idles the main looper so
 * posted work finishes, and reads the Player held by the PlayerView. Playback depends on the ADB
 * setting, which is written to both the Global and the Secure tables. After a back press the tests
 * read the fake server's saved progress and watch records. Two tests start from the course content
 * list instead, and check the position carried in the PARAM_CONTENT extra of the intent that opens
 * the player. The position is always read after a pause, so it matches the value the player
 * reports when it exits.
 */
package co.valmera.app.ui.common.offline.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.videostore.content.ContentBaseModel;
import co.valmera.app.ui.common.videostore.batchdetail.ContentActivity;
import co.valmera.vs.R;

/** A course video plays in the protected player from its URL, and where it was left is kept. */
public class OnlineExoPlayerActivityTest extends AppTestBase {

    /**
     * Used both as the content's id and as the key for reading saved progress back from the fake
     * server, so the two must match.
     */
    private static final int CONTENT_ID = 9001;

    /**
     * Runs before every test. Tests that need ADB on set it again after this.
     */
    @Before
    public void loginAsRaviWithAdbOff() {
        // Logs in first, so the progress and watch reports that the player sends belong to this
        // user.
        login("9000000002");
        // As on a student's phone: USB debugging off.
        setAdb(0);
    }

    private void setAdb(int enabled) {
        // Both tables are written, so the value is the same whichever one the screen reads. Here 1
        // means on and 0 means off.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, enabled);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ADB_ENABLED, enabled);
    }

    /**
     * A null lastSeek means no position was kept; a value is a position in milliseconds. The URL
     * points at the fake server's media path, so the player loads from that server.
     */
    private ContentBaseModel lesson(Long lastSeek) {
        ContentBaseModel content = new ContentBaseModel();
        content.setId(CONTENT_ID);
        content.setCourseId(1);
        content.setName("Motion in a straight line");
        content.setType("video");
        content.setUrl(server.baseUrl() + "media/physics-lesson-1.wav");
        content.setLastSeek(lastSeek);
        content.setVideoMaxCount(-1);
        content.setVideoMaxDuration(-1L);
        return content;
    }

    private ActivityController<OnlineExoPlayerActivity> open(ContentBaseModel content) {
        // setup() runs create, start and resume. The idle that follows lets posted work run, so
        // the player exists by the time the controller is returned.
        Intent intent = OnlineExoPlayerActivity.Companion.newInstance(app, content, -1, "mp4", true);
        ActivityController<OnlineExoPlayerActivity> controller = Robolectric.buildActivity(OnlineExoPlayerActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static Player playerOf(Activity screen) {
        // Returns null while no player has been attached to the view; the ADB test relies on this.
        return ((PlayerView) screen.findViewById(R.id.player_view)).getPlayer();
    }

    @Test
    public void playsTheVideoFromItsUrlAndResumesWhereItWasLeft() {
        ContentBaseModel content = lesson(7000L);
        ActivityController<OnlineExoPlayerActivity> controller = open(content);
        OnlineExoPlayerActivity screen = controller.get();

        // Masks the window flags with FLAG_SECURE; a non-zero result means the window is marked
        // secure, which keeps its content out of screenshots and screen capture.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        Player player = playerOf(screen);
        assertEquals(content.getUrl(), player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(player.getPlayWhenReady());
        // The check is >= and not equality, because once playback starts the position can already
        // be past the 7000 ms it resumed from.
        assertTrue(player.getCurrentPosition() >= 7000L);
        assertEquals("Motion in a straight line", ((TextView) screen.findViewById(R.id.tv_video_title)).getText().toString());

        // Pausing the activity stops playback, so the position read next stays fixed and can be
        // compared with what was saved.
        controller.pause();
        assertFalse(player.getPlayWhenReady());
        long leftAt = player.getCurrentPosition();
        // Back press sends progress and finishes the activity with a result; the idle lets those
        // calls reach the server before it is queried.
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The default of true means this passes only if the result carries the extra set to false,
        // not when the extra is missing.
        assertFalse(shadowOf(screen).getResultIntent().getBooleanExtra("PARAM_SAMPLING_ENABLED", true));
        // The server keys users by the number with the 91 prefix added.
        int ravi = server.findUser("919000000002").get("id").getAsInt();
        JsonObject progress = server.videoProgress(ravi, CONTENT_ID);
        assertEquals(leftAt, progress.get("lastSeek").getAsLong());
        List<JsonObject> records = server.subscriberRecords();
        // The newest record is last in the list, so it is the one this exit wrote.
        JsonObject watch = records.get(records.size() - 1);
        assertEquals("view", watch.get("activity").getAsString());
        assertEquals(leftAt, watch.get("position").getAsLong());
        // Stops and destroys the first activity before a second one opens for the same content.
        controller.stop().destroy();

        // Opened again with the position the server kept, it starts there.
        OnlineExoPlayerActivity again = open(lesson(progress.get("lastSeek").getAsLong())).get();
        // The position the server kept is fed back in through lastSeek; again >=, because playback
        // may have moved on.
        assertTrue(playerOf(again).getCurrentPosition() >= leftAt);
        again.exitPlayer();
    }

    @Test
    public void withAdbOnNothingPlaysUntilItIsTurnedOff() {
        // ADB is turned on before the activity opens, so the check made during setup sees it.
        setAdb(1);
        ActivityController<OnlineExoPlayerActivity> controller = open(lesson(null));
        OnlineExoPlayerActivity screen = controller.get();
        // While ADB is on, no player is attached to the view.
        assertNull(playerOf(screen));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.label_content_dialog),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        setAdb(0);
        // Pausing and resuming makes the screen check ADB again. With ADB now off, the dialog
        // closes and a player is built and started.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNotNull(playerOf(screen));
        assertTrue(playerOf(screen).getPlayWhenReady());
        screen.exitPlayer();
    }

    @Test
    public void aHostedVideoOpenedWithAdbOnPlaysOnceItIsTurnedOff() {
        setAdb(1);
        ContentBaseModel content = lesson(null);
        // Host 1 with a relative path: the URL actually played is resolved through the server into
        // the media URL asserted below.
        content.setHost(1);
        content.setUrl("hosted/physics-lesson-1");
        ActivityController<OnlineExoPlayerActivity> controller = open(content);
        OnlineExoPlayerActivity screen = controller.get();

        // The hosted URL is resolved only once ADB is off and the activity has resumed.
        setAdb(0);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(server.baseUrl() + "media/physics-lesson-1.wav",
                playerOf(screen).getCurrentMediaItem().playbackProperties.uri.toString());
        screen.exitPlayer();
    }

    @Test
    public void anInstalledScreenRecorderStopsPlayback() {
        // Registers a package with the shadow package manager, so the player finds it installed
        // when it opens.
        PackageInfo recorder = new PackageInfo();
        recorder.packageName = "com.screenrec.capture";
        shadowOf(app.getPackageManager()).installPackage(recorder);

        OnlineExoPlayerActivity screen = open(lesson(null)).get();
        // A player exists but is not set to play while the warning is showing.
        assertFalse(playerOf(screen).getPlayWhenReady());
        android.app.AlertDialog warning = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The warning's message names the package that was found.
        assertTrue(((TextView) warning.findViewById(android.R.id.message)).getText().toString().contains("com.screenrec.capture"));
        // Confirming the warning finishes the player activity.
        warning.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        screen.exitPlayer();
    }

    /** A video in a bought course's content opens in this player, at the position the server kept. */
    @Test
    public void aCourseVideoOpensHereWhereItWasLeft() {
        // Saves a position of 42000 ms on the server for content "3" before the list opens, so the
        // list can hand it to the player.
        JsonObject report = new JsonObject();
        report.addProperty("type", 2);
        report.addProperty("position", 42000L);
        dataManager.sendVideoProgress("3", report).blockingGet();
        Intent open = new Intent(app, ContentActivity.class)
                .putExtra("PARAM_FOLDER_ID", 1)
                .putExtra("PARAM_AMOUNT", 0L)
                .putExtra("PARAM_COURSE_ID", 1);
        // Opens the content list for folder 1 of course 1, with an amount of 0.
        ContentActivity screen = Robolectric.buildActivity(ContentActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView contents = screen.findViewById(R.id.rv_contents);
        // The row at adapter position 1 is the video under test, as the name asserted below shows.
        contents.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(OnlineExoPlayerActivity.class.getName(), started.getComponent().getClassName());
        ContentBaseModel video = (ContentBaseModel) started.getSerializableExtra("PARAM_CONTENT");
        assertEquals("Newton's laws", video.getName());
        assertEquals(1, video.getCourseId());
        // lastSeek comes from the progress saved above, not from anything the player did.
        assertEquals(Long.valueOf(42000L), video.getLastSeek());
    }

    /** Left where the player stored it, a video tapped again in the same list starts there. */
    @Test
    public void aVideoReplayedFromTheListStartsWhereItWasLeft() {
        ContentActivity screen = Robolectric.buildActivity(ContentActivity.class, new Intent(app, ContentActivity.class)
                .putExtra("PARAM_FOLDER_ID", 1).putExtra("PARAM_AMOUNT", 0L).putExtra("PARAM_COURSE_ID", 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView contents = screen.findViewById(R.id.rv_contents);
        contents.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent first = shadowOf(screen).getNextStartedActivity();
        // Builds the player from the exact intent the list started, as the system would.
        ActivityController<OnlineExoPlayerActivity> controller = Robolectric.buildActivity(OnlineExoPlayerActivity.class, first).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Seeks to 12000 ms and then pauses, so the position saved on exit is at least that.
        playerOf(controller.get()).seekTo(12000L);
        controller.pause();
        long leftAt = playerOf(controller.get()).getCurrentPosition();
        controller.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Hands the player's result code and intent back to the list, which updates the position
        // it holds for that row from them.
        shadowOf(screen).receiveResult(first, shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
        // Runs one second of looper time, so delayed work on the list finishes before the row is
        // tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        contents.findViewHolderForAdapterPosition(1).itemView.performClick();
        ContentBaseModel again = (ContentBaseModel) shadowOf(screen).getNextStartedActivity().getSerializableExtra("PARAM_CONTENT");
        assertTrue(leftAt >= 12000L);
        // The second tap carries exactly the position the player reported when it was paused.
        assertEquals(Long.valueOf(leftAt), again.getLastSeek());
        controller.stop().destroy();
    }
}
