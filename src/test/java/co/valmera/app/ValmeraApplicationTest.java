/*
 * Exercises the application object against the test server. One test writes a small file and reads
 * it through the app's caching data source, so the cache keeps a copy. It then checks that the
 * stored .exo copy does not begin with the plain bytes, deletes the source and reads the data
 * again through the read-only factory. The other test fires a push-click event through the
 * analytics SDK and checks the newest tracking event the server recorded. The static helpers
 * readAll and findFile serve the first test.
 */
package co.valmera.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** The application builds its graph, starts its SDKs and the encrypted offline download stack. */
public class ValmeraApplicationTest extends AppTestBase {

    @Test
    public void downloadsAreCachedEncryptedAndReadBackOffline() throws Exception {
        // The 21 bytes of this text play the video; readAll is later told to read exactly
        // video.length, so both reads compare all 21 bytes.
        byte[] video = "offline lecture bytes".getBytes(StandardCharsets.UTF_8);
        File original = new File(app.getCacheDir(), "lecture.mp4");
        Files.write(original.toPath(), video);
        // The fixed cache key "lecture" ties both reads to one cached entry, so the second read
        // can find what the first stored even after the file at the URI is gone.
        DataSpec spec = new DataSpec.Builder().setUri(Uri.fromFile(original)).setKey("lecture").build();

        // fetched through the download cache: stored encrypted with the key material
        assertArrayEquals(video, readAll(app.buildCacheDataSourceFactory().createDataSource(), spec, video.length));
        // findFile searches the storage directory recursively for the first file ending in .exo;
        // the assertion needs at least one.
        File cached = findFile(app.getStorageDir(), ".exo");
        assertNotNull(cached);
        // Only the first video.length bytes of the stored file are compared, so extra bytes after
        // them do not matter; equality here would mean the plain bytes were stored as they are.
        assertFalse(Arrays.equals(video, Arrays.copyOf(Files.readAllBytes(cached.toPath()), video.length)));

        // read back offline (the source is gone) through the decrypting read-only factory
        assertTrue(original.delete());
        // The original was deleted just before, so this read can only succeed from the cache.
        assertArrayEquals(video, readAll(app.buildReadOnlyDataSourceFactory().createDataSource(), spec, video.length));
    }

    /**
     * Reads until length bytes arrive or the source reports end of input; on an early end the rest
     * of the array stays zero, which makes the caller's array comparison fail instead of throwing.
     */
    private static byte[] readAll(DataSource source, DataSpec spec, int length) throws Exception {
        byte[] read = new byte[length];
        source.open(spec);
        int total = 0;
        while (total < length) {
            int n = source.read(read, total, length - total);
            // C.RESULT_END_OF_INPUT is negative, so it must be caught before being added to total.
            if (n == C.RESULT_END_OF_INPUT) break;
            total += n;
        }
        source.close();
        return read;
    }

    @Test
    public void pushClickIsTrackedOnTheServer() {
        // The extras stand for a push payload; the test expects the source field of the
        // eventMetadata JSON to reach the server's tracking event.
        Bundle extras = new Bundle();
        extras.putString("wzrk_pn", "true");
        extras.putString("eventMetadata", "{\"source\":\"campaign\"}");

        CleverTapAPI.getDefaultInstance(app).pushNotificationClickedEvent(extras);

        // Takes the newest recorded event, so any earlier events do not interfere; an empty list
        // would throw here.
        JsonObject event = server.trackingEvents().get(server.trackingEvents().size() - 1);
        assertEquals("notifications", event.get("index").getAsString());
        assertEquals("campaign", event.get("source").getAsString());
        assertEquals("1", event.getAsJsonObject("payload").get("orgId").getAsString());
    }

    /**
     * Depth-first search that returns the first regular file whose name ends with suffix, or null;
     * listFiles gives null for a missing or unreadable directory, which counts as no match.
     */
    private static File findFile(File dir, String suffix) {
        File[] files = dir.listFiles();
        if (files == null) return null;
        for (File file : files) {
            if (file.isDirectory()) {
                File found = findFile(file, suffix);
                if (found != null) return found;
            } else if (file.getName().endsWith(suffix)) {
                return file;
            }
        }
        return null;
    }
}
