// Stand-in for the app's backend: protected course video playback (media, hosted URLs, watch reports, blocked packages).
package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import co.valmera.stub.Router.ApiException;
import co.valmera.stub.Router.Request;

/**
 * Media files under /media/NAME (a short silent WAV each, so a player has something real to
 * load), hosted references ("hosted/NAME") resolved to them, the org's blocked screen-recorder
 * packages, and what players report: a user's progress per content (last position, views, watch
 * time) and every subscriber record as sent.
 */
final class PlayerHandler {

    static final String HOSTED_PREFIX = "hosted/";

    /** A user's progress in one content. */
    static final class Progress {
        long lastSeek;
        int views;
        long watchedMs;
    }

    private final Store store;
    private final Supplier<String> baseUrl;
    /** Media name -> file bytes. */
    private final Map<String, byte[]> media = new HashMap<>();
    /** orgId -> blocked package names. */
    private final Map<Integer, List<String>> blockedPackages = new HashMap<>();
    /** "userId/contentId" -> progress. */
    final Map<String, Progress> progress = new LinkedHashMap<>();
    final List<JsonObject> subscriberRecords = new ArrayList<>();

    PlayerHandler(Store store, Supplier<String> baseUrl) {
        this.store = store;
        this.baseUrl = baseUrl;
        media.put("physics-lesson-1.wav", silentWav(20));
        blockedPackages.put(1, new ArrayList<>(List.of("com.screenrec.capture", "com.mirror.recorder.pro")));
    }

    void register(Router router) {
        router.add("GET", "v1/videos/url", this::videoUrl);
        router.add("POST", "v1/videos/{contentId}/progress", this::saveProgress);
        router.add("POST", "v1/videos/subscribers", this::saveSubscriber);
        router.add("GET", "v1/org/blocked-packages", this::blocked);
    }

    private Store.User caller(Request request) {
        return store.users.get(store.authenticate(request.bearer()).userId);
    }

    /** ?url=hosted/NAME -> {"data": {"url": BASE/media/NAME.wav}}; 404 for an unknown reference. */
    private JsonElement videoUrl(Request request) {
        caller(request);
        String reference = request.query.get("url");
        if (reference == null || !reference.startsWith(HOSTED_PREFIX)) throw new ApiException(400, "Not a hosted video");
        String name = reference.substring(HOSTED_PREFIX.length()) + ".wav";
        if (!media.containsKey(name)) throw new ApiException(404, "Video not found");
        return Json.obj("message", "Video URL", "data", Json.obj("url", baseUrl.get() + "media/" + name));
    }

    /** body {duration, count, position, type}: type 1 counts a view, type 2 reports a watch. */
    private JsonElement saveProgress(Request request) {
        Store.User user = caller(request);
        int contentId = request.intParam("contentId");
        Integer type = Json.integer(request.body, "type");
        Long position = Json.longValue(request.body, "position");
        Long duration = Json.longValue(request.body, "duration");
        if (type == null || (type != 1 && type != 2)) throw new ApiException(400, "Invalid type");
        Progress saved = progress.computeIfAbsent(user.id + "/" + contentId, key -> new Progress());
        if (position != null && position >= 0) saved.lastSeek = position;
        if (type == 1) saved.views++;
        if (type == 2 && duration != null && duration > 0) saved.watchedMs += duration;
        return Json.message("Progress saved");
    }

    private JsonElement saveSubscriber(Request request) {
        Store.User user = caller(request);
        JsonObject record = request.body.deepCopy();
        record.addProperty("userId", user.id);
        subscriberRecords.add(record);
        return Json.message("Saved");
    }

    private JsonElement blocked(Request request) {
        Store.User user = caller(request);
        JsonArray list = new JsonArray();
        blockedPackages.getOrDefault(user.orgId, new ArrayList<>()).forEach(list::add);
        return Json.obj("message", "Blocked packages", "data", list);
    }

    /** Serves /media/NAME. */
    HttpHandler mediaFiles() {
        return (HttpExchange exchange) -> {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+media/", "");
            byte[] bytes;
            synchronized (store) {
                bytes = "GET".equals(exchange.getRequestMethod()) ? media.get(path) : null;
            }
            if (bytes == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            } catch (IOException e) {
                exchange.close();
            }
        };
    }

    /** A mono 16-bit 8 kHz PCM WAV of silence. */
    static byte[] silentWav(int seconds) {
        int sampleRate = 8000;
        int dataSize = seconds * sampleRate * 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
        wav.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes()).putInt(dataSize);
        return wav.array();
    }
}
