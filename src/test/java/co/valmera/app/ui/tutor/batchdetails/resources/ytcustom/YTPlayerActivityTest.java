/*
 * Robolectric tests for the YouTube player screen, driven by a fake clock that stands in for
 * RxJava's computation scheduler, so the activity's timers move only when the test advances the
 * clock. Each test sets the device's debugging flags in device(), logs in and opens the screen
 * through open(). The first test then checks the secure window flag, the share bar, the watch-time
 * report handed to YoutubeAnalyticsService, and what that service posts to the test server. The
 * other two tests check that turning on USB debugging blocks playback and reporting, and that an
 * installed package on the blocked list raises a warning that finishes the screen.
 */
package co.valmera.app.ui.tutor.batchdetails.resources.ytcustom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.TimeUnit;

import co.valmera.app.AppTestBase;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;
import co.valmera.app.ui.tutor.batchdetails.resources.playvideo.youtubeanalytics.YoutubeAnalyticsService;
import co.valmera.vs.R;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** Ravi plays a batch's YouTube resource: the seconds it plays go to the server and the share bar comes up after 3 minutes. */
public class YTPlayerActivityTest extends AppTestBase {

    /**
     * A TestScheduler runs nothing until it is advanced, so every second the tests count is a
     * second advanced by hand below.
     */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void device() {
        // a phone with USB debugging off, as a real student's would be
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        // Both the Global and the Secure setting are written, so the screen sees debugging off
        // whichever one it reads.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ADB_ENABLED, 0);
        // The handler must be installed before open() builds the activity; otherwise the
        // activity's timers would be created on the real computation scheduler and run on wall
        // time.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
    }

    private ActivityController<YTPlayerActivity> open() {
        // The screen receives this sharing data, and tvTitle2 later shows the template's title2
        // value from it.
        AppSharingData share = new Gson().fromJson("{\"shareText\":\"Watch Newton's three laws\",\"themeColor\":\"#2962FF\","
                + "\"template\":{\"title1\":\"New video\",\"title2\":\"Newton's three laws\",\"orgName\":\"Physics 10 A\"}}", AppSharingData.class);
        // The video id, the source id and the source type given here are the values the server
        // record must carry at the end of the first test.
        Intent intent = YTPlayerActivity.Companion.newIntent(app, false, true, "newtonlaws2", "1", "BATCH", 7, share);
        ActivityController<YTPlayerActivity> controller = Robolectric.buildActivity(YTPlayerActivity.class, intent).setup();
        // Idling runs the work posted during setup, so the player and any dialog exist before the
        // test looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void countsPlayingSecondsSendsThemAndOffersTheShareBar() {
        login("9000000002");
        ActivityController<YTPlayerActivity> controller = open();
        YTPlayerActivity screen = controller.get();
        // With FLAG_SECURE on the window, Android keeps the content out of screenshots and screen
        // recordings.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        // it plays once opened, here in portrait: the seconds count
        clock.advanceTimeBy(180, TimeUnit.SECONDS);
        View shareBar = screen.findViewById(R.id.whatsAppShareBar);
        // Exactly 180 counted seconds still leave the bar hidden, so only a later second crosses
        // the threshold.
        assertEquals(View.GONE, shareBar.getVisibility());
        // paused in fullscreen with the player's own button: they don't
        screen.findViewById(R.id.ivFullscreen).performClick();
        View playPause = screen.findViewById(R.id.ivPlayPause);
        // While the player is paused, the next 60 clock seconds are not counted, and the total
        // stays at 180.
        playPause.performClick();
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        assertEquals(View.GONE, shareBar.getVisibility());
        // Resuming and advancing one second brings the count to 181, which is past 180, so the
        // share bar shows.
        playPause.performClick();
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, shareBar.getVisibility());
        assertEquals("Newton's three laws", ((android.widget.TextView) screen.findViewById(R.id.tvTitle2)).getText().toString());

        // Tearing the activity down starts the report service. With 180 + 1 played seconds and the
        // 60 paused seconds left out, the duration extra is "181".
        controller.pause().stop().destroy();
        Intent report = shadowOf(app).getNextStartedService();
        assertEquals(YoutubeAnalyticsService.class.getName(), report.getComponent().getClassName());
        assertEquals("181", report.getStringExtra("PARAM_DURATION"));
        // Robolectric only records the start intent, so the service is built and started here to
        // run the upload to the test server.
        Robolectric.buildService(YoutubeAnalyticsService.class, report).create().startCommand(0, 1);

        List<JsonObject> watched = server.youTubeWatchTimes();
        // The server holds exactly one record, and it echoes the id, the source and the source id
        // passed to newIntent.
        assertEquals(1, watched.size());
        assertEquals("newtonlaws2", watched.get(0).get("videoId").getAsString());
        assertEquals(181, watched.get(0).get("duration").getAsInt());
        assertEquals("BATCH", watched.get(0).get("source").getAsString());
        assertEquals("1", watched.get(0).get("sourceId").getAsString());
    }

    @Test
    public void withUsbDebuggingOnNothingPlaysOrIsCounted() {
        // These lines override device() for this test only, so the screen opens with debugging
        // detected.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ADB_ENABLED, 1);
        login("9000000002");
        ActivityController<YTPlayerActivity> controller = open();
        YTPlayerActivity screen = controller.get();
        // contentDialog is shown in place of playback, and no player controls are created.
        assertTrue(screen.contentDialog.isShowing());
        assertNull(screen.getPlayerControls());
        // Even after 200 clock seconds and a full teardown, no report service starts, so nothing
        // is counted.
        clock.advanceTimeBy(200, TimeUnit.SECONDS);
        controller.pause().stop().destroy();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void anInstalledBlockedRecorderEndsPlayback() {
        login("9000000002");
        // The blocked list is stored as a JSON array under the key packages; commit() writes it
        // synchronously, so it is in place before open().
        app.getSharedPreferences("blocked_packages", android.content.Context.MODE_PRIVATE).edit()
                .putString("packages", "[\"com.example.screenrecorder\"]").commit();
        android.content.pm.PackageInfo recorder = new android.content.pm.PackageInfo();
        recorder.packageName = "com.example.screenrecorder";
        // Installing the package makes the shadow PackageManager report it as present.
        shadowOf(app.getPackageManager()).installPackage(recorder);

        YTPlayerActivity screen = open().get();
        android.app.AlertDialog warning = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        // The warning's message ends with the name of the blocked package that was found.
        assertTrue(shadowOf(warning).getMessage().toString().endsWith("com.example.screenrecorder"));
        // Confirming the warning and then idling lets the queued finish run.
        warning.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
