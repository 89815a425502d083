package co.valmera.app.ui.tutor.grow.videos;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.grow.videos.MyVideoTemplateModel;

/** What the grow video tests share: making a video through the app's API, and waiting on a download. */
final class GrowVideos {

    private GrowVideos() {
    }

    /** The logged-in tutor makes a video of the "About our institute" template. */
    static MyVideoTemplateModel make(DataManager dataManager, String instituteName) {
        JsonObject variables = new JsonObject();
        variables.addProperty("instituteName", instituteName);
        JsonObject body = new JsonObject();
        body.addProperty("templateId", "institute-intro");
        body.addProperty("categoryType", "branding");
        body.add("variables", variables);
        return dataManager.createGrowVideo(body).blockingGet().getVideo();
    }

    /**
     * Runs the main looper until done holds: a download runs on the downloader's own thread and
     * reports back through the main looper. Gives up after 10 s.
     */
    static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
