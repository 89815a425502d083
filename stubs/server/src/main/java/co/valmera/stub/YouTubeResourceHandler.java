// Stand-in for the app's backend: YouTube videos added as batch or free resources, the video lookup behind "check link", and watch time.
package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import co.valmera.stub.Router.ApiException;
import co.valmera.stub.Router.Request;

/**
 * The server answers the video lookup itself (in the YouTube Data API's shape) from the videos it
 * knows, so nothing leaves the machine. Tutors add a known video as a resource of one of their
 * batches (it joins the batch's resources) or as a free resource of the org, with study-material
 * tags; anyone signed in reports how long they watched a video.
 */
final class YouTubeResourceHandler {

    /** A video the lookup knows: id (11 characters), title, ISO-8601 duration, live or not. */
    static final class Video {
        final String id;
        final String title;
        final String duration;
        final boolean live;

        Video(String id, String title, String duration, boolean live) {
            this.id = id;
            this.title = title;
            this.duration = duration;
            this.live = live;
        }
    }

    private final Store store;
    private final Map<String, Video> videos = new LinkedHashMap<>();
    /** {id, orgId, batchId (null: free), folderId, title, url, youtubeKey, tags: [id], createdByUserId}. */
    final List<JsonObject> resources = new ArrayList<>();
    /** {userId, videoId, source, sourceId, duration (seconds)}. */
    final List<JsonObject> watchTimes = new ArrayList<>();

    YouTubeResourceHandler(Store store) {
        this.store = store;
        add(new Video("kinematic01", "Kinematics in one dimension", "PT1H2M5S", false));
        add(new Video("newtonlaws2", "Newton's three laws", "PT12M40S", false));
        add(new Video("livephysics", "Physics doubt session", "P0D", true));
    }

    private void add(Video video) {
        videos.put(video.id, video);
    }

    void register(Router router) {
        router.add("GET", "v1/youtube/videos", this::lookup);
        router.add("POST", "v1/resources/youtube", this::addVideo);
        router.add("POST", "v1/resources/youtube/watch-time", this::watchTime);
    }

    /** ?id=...: {items: [{id, snippet{title, thumbnails{medium{url}}, liveBroadcastContent}, contentDetails{duration}}]}; no items for an unknown id. */
    private JsonElement lookup(Request request) {
        store.authenticate(request.bearer());
        JsonArray items = new JsonArray();
        Video video = videos.get(request.query.get("id"));
        if (video != null) {
            JsonObject thumbnails = Json.obj("medium", Json.obj("url", "thumbnails/" + video.id + "/mqdefault.jpg"));
            items.add(Json.obj("id", video.id,
                    "snippet", Json.obj("title", video.title, "thumbnails", thumbnails,
                            "liveBroadcastContent", video.live ? "live" : "none"),
                    "contentDetails", Json.obj("duration", video.duration)));
        }
        return Json.obj("kind", "youtube#videoListResponse", "items", items);
    }

    /** {link, videoId, title, tags: [id], folderId, batchId (absent for a free resource)} -> the sharing card. */
    private JsonElement addVideo(Request request) {
        Store.User tutor = store.users.get(store.authenticate(request.bearer()).userId);
        if (tutor.type != Store.TUTOR) throw new ApiException(403, "Only tutors can add resources");
        String videoId = Json.str(request.body, "videoId");
        Video video = videoId == null ? null : videos.get(videoId);
        String link = Json.str(request.body, "link");
        if (video == null || link == null || !link.contains(videoId)) throw new ApiException(400, "Invalid video link");
        String title = Json.str(request.body, "title");
        if (title == null || title.trim().length() < 5) throw new ApiException(400, "A title of at least 5 characters is required");
        JsonArray tags = new JsonArray();
        if (request.body.has("tags") && request.body.get("tags").isJsonArray()) {
            for (JsonElement tag : request.body.getAsJsonArray("tags")) {
                Store.StudyTag known = store.studyTags.get(tag.getAsInt());
                if (known == null || known.orgId != tutor.orgId) throw new ApiException(400, "Unknown tag " + tag);
                tags.add(known.id);
            }
        }
        Integer batchId = Json.integer(request.body, "batchId");
        Store.Batch batch = null;
        if (batchId != null) {
            batch = store.batchById(tutor.orgId, batchId);
            if (batch == null) throw new ApiException(404, "No batch " + batchId);
        }
        Integer folderId = Json.integer(request.body, "folderId");
        int id = store.nextContentId();
        JsonObject resource = Json.obj("id", id, "orgId", tutor.orgId, "batchId", batchId,
                "folderId", folderId == null ? 0 : folderId, "title", title.trim(), "url", link,
                "youtubeKey", video.id, "tags", tags, "createdByUserId", tutor.id);
        resources.add(resource);
        if (batch != null) {
            batch.resources.add(Json.obj("id", id, "title", title.trim(), "url", link, "youtubeKey", video.id,
                    "videoStatus", "READY"));
        }
        String where = batch != null ? batch.name : "our free resources";
        return Json.obj("data", Json.obj("featureName", "RESOURCE", "eventName", "Resource share",
                "shareText", "Watch \"" + title.trim() + "\" in " + where + ": " + link,
                "themeColor", "#2962FF",
                "template", Json.obj("title1", "New video", "title2", title.trim(), "orgName", where,
                        "footerSubtitle", "Watch it now", "textColor", "#FFFFFF")));
    }

    /** {videoId, source, sourceId, duration (seconds, as text)}. */
    private JsonElement watchTime(Request request) {
        int userId = store.authenticate(request.bearer()).userId;
        String videoId = Json.str(request.body, "videoId");
        if (Json.isBlank(videoId)) throw new ApiException(400, "videoId is required");
        int seconds;
        try {
            seconds = Integer.parseInt(Json.str(request.body, "duration"));
        } catch (RuntimeException e) {
            throw new ApiException(400, "Invalid duration");
        }
        if (seconds <= 0) throw new ApiException(400, "Invalid duration");
        watchTimes.add(Json.obj("userId", userId, "videoId", videoId, "source", Json.str(request.body, "source"),
                "sourceId", Json.str(request.body, "sourceId"), "duration", seconds));
        return Json.message("Saved");
    }
}
