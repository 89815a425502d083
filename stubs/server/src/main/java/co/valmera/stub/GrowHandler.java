// Stand-in for the app's backend: the edit forms of the grow (marketing) video templates.
package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import co.valmera.stub.Router.ApiException;
import co.valmera.stub.Router.Request;

/**
 * A tutor opens a video template's form, prefilled with their institute's name and, for a course
 * or batch template, the name of the course or batch of theirs they chose. Tutors browse the
 * marketing posters and video templates by category, make personalised videos from a template's
 * form, and list and delete the videos they made.
 */
final class GrowHandler {

    /** A video a tutor made: the template, the values it was made with, and its file. */
    static final class GrowVideo {
        String id;
        int ownerUserId;
        String templateId;
        String title;
        String categoryType;
        JsonObject variables;
        int fileId;
        String fileName;
    }

    private final Store store;
    private final Supplier<String> baseUrl;
    /** Template id -> category; a template of no category is listed under every category. */
    private final Map<String, String> templateCategories = new LinkedHashMap<>();
    /** Template id -> the stored file of its preview. */
    private final Map<String, Integer> previewFiles = new LinkedHashMap<>();
    /** Template id -> the stored file of its stock scene image, the one a tutor may replace. */
    private final Map<String, Integer> sceneImageFiles = new LinkedHashMap<>();
    private final List<JsonObject> posters = new ArrayList<>();
    /** Newest last. */
    final List<GrowVideo> videos = new ArrayList<>();
    private int nextVideoId = 1;

    GrowHandler(Store store, Supplier<String> baseUrl) {
        this.store = store;
        this.baseUrl = baseUrl;
        templateCategories.put("course-promo", "admissions");
        templateCategories.put("batch-admissions", "admissions");
        templateCategories.put("institute-intro", "branding");
        for (Store.VideoTemplate template : store.videoTemplates.values()) {
            previewFiles.put(template.id, storeFile(0, template.id + "-preview.mp4",
                    ("preview of " + template.title).getBytes(StandardCharsets.UTF_8)));
            int imageId = storeFile(0, template.id + "-scene.png", java.util.Base64.getDecoder().decode(BLANK_PNG));
            store.files.get(imageId).fileType = "image/png";
            sceneImageFiles.put(template.id, imageId);
        }
        addPoster("p1", "Admissions open", "admissions");
        addPoster("p2", "Results we are proud of", "branding");
        addPoster("p3", "New batch starting", "admissions");
    }

    /** A 1x1 PNG: posters are images, and the stand-in has no artwork. */
    private static final String BLANK_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    private void addPoster(String id, String title, String category) {
        int fileId = storeFile(0, id + ".png", java.util.Base64.getDecoder().decode(BLANK_PNG));
        store.files.get(fileId).fileType = "image/png";
        posters.add(Json.obj("posterId", id, "title", title, "category", category, "fileId", fileId));
    }

    void register(Router router) {
        router.add("GET", "v1/grow/templates/{templateId}/form", this::templateForm);
        router.add("GET", "v1/grow/templates", this::templates);
        router.add("GET", "v1/grow/posters", this::posters);
        router.add("POST", "v1/grow/videos", this::createVideo);
        router.add("GET", "v1/grow/videos", this::myVideos);
        router.add("DELETE", "v1/grow/videos/{videoId}", this::deleteVideo);
    }

    private Store.User tutor(Request request) {
        Store.User user = store.users.get(store.authenticate(request.bearer()).userId);
        if (user.type != Store.TUTOR) throw new ApiException(403, "Only tutors make videos");
        return user;
    }

    private int storeFile(int ownerUserId, String fileName, byte[] bytes) {
        Store.StoredFile file = new Store.StoredFile();
        file.id = store.nextFileId();
        file.ownerUserId = ownerUserId;
        file.fileName = fileName;
        file.fileType = "video/mp4";
        file.bytes = bytes;
        store.files.put(file.id, file);
        return file.id;
    }

    private String fileUrl(int fileId) {
        Store.StoredFile file = store.files.get(fileId);
        return baseUrl.get() + "files/" + file.id + "/" + file.fileName;
    }

    private static boolean inCategory(String category, String wanted) {
        return Json.isBlank(wanted) || category == null || category.equalsIgnoreCase(wanted);
    }

    /** ?category= -> {"data": [{templateId, title, previewURL, templateFormScreen, categoryType}]}. */
    private JsonElement templates(Request request) {
        tutor(request);
        String wanted = request.query.get("category");
        JsonArray list = new JsonArray();
        for (Store.VideoTemplate template : store.videoTemplates.values()) {
            String category = templateCategories.get(template.id);
            if (!inCategory(category, wanted)) continue;
            list.add(Json.obj("templateId", template.id, "title", template.title,
                    "previewURL", fileUrl(previewFiles.get(template.id)),
                    "templateFormScreen", template.templateFormScreen, "categoryType", category));
        }
        return Json.obj("data", list);
    }

    /** ?category= -> {"data": [{posterId, title, imageUrl}]}. */
    private JsonElement posters(Request request) {
        tutor(request);
        String wanted = request.query.get("category");
        JsonArray list = new JsonArray();
        for (JsonObject poster : posters) {
            if (!inCategory(Json.str(poster, "category"), wanted)) continue;
            list.add(Json.obj("posterId", Json.str(poster, "posterId"), "title", Json.str(poster, "title"),
                    "imageUrl", fileUrl(Json.integer(poster, "fileId"))));
        }
        return Json.obj("data", list);
    }

    /**
     * {templateId, categoryType, variables: {name: value}} -> {"data": the video}. Every variable the
     * template's form names must have a value; an image variable's value is the url of a file
     * uploaded to this server. The stand-in renders no frames: the video file it keeps is the
     * edit list (template and values) the video was made from.
     */
    private JsonElement createVideo(Request request) {
        Store.User user = tutor(request);
        JsonObject body = request.body;
        Store.VideoTemplate template = store.videoTemplates.get(Json.str(body, "templateId"));
        if (template == null) throw new ApiException(404, "No such template");
        JsonObject values = body.has("variables") && body.get("variables").isJsonObject() ? body.getAsJsonObject("variables") : null;
        if (values == null) throw new ApiException(400, "variables are required");
        JsonObject kept = new JsonObject();
        for (JsonElement element : template.form.getAsJsonArray("variables")) {
            String name = Json.str(element.getAsJsonObject(), "variableName");
            String value = Json.str(values, name);
            // The form wraps texts in their tags: an emptied field is the tags alone.
            if (Json.isBlank(value) || value.replaceAll("<[^>]*>", "").trim().isEmpty()) throw new ApiException(400, "A value for " + name + " is required");
            kept.addProperty(name, value);
        }
        for (JsonElement scene : template.form.getAsJsonArray("scenes")) {
            for (JsonElement element : scene.getAsJsonObject().getAsJsonArray("sceneElements")) {
                String name = Json.str(element.getAsJsonObject(), "variableName");
                String value = Json.str(values, name);
                if (value == null) continue;
                if (!value.startsWith(baseUrl.get() + "files/")) throw new ApiException(400, "The image for " + name + " is not an uploaded file");
                kept.addProperty(name, value);
            }
        }
        GrowVideo video = new GrowVideo();
        video.id = "v" + nextVideoId++;
        video.ownerUserId = user.id;
        video.templateId = template.id;
        video.title = template.title + " " + video.id;
        video.categoryType = Json.str(body, "categoryType");
        video.variables = kept;
        video.fileName = video.id + ".mp4";
        video.fileId = storeFile(user.id, video.fileName,
                Json.obj("templateId", template.id, "variables", kept).toString().getBytes(StandardCharsets.UTF_8));
        videos.add(video);
        return Json.obj("message", "Your video is ready", "data", videoJson(video));
    }

    private JsonObject videoJson(GrowVideo video) {
        String institute = Json.str(video.variables, "instituteName");
        return Json.obj("videoId", video.id, "videoTitle", video.title, "videoUrl", fileUrl(video.fileId),
                "shareText", "Watch " + video.title + (institute == null ? "" : " by " + institute.replaceAll("<[^>]*>", "")),
                "categoryType", video.categoryType, "templateId", video.templateId);
    }

    /** ?page= (from 1)&limit= -> {"data": {videos: [...], hasMore}}, newest first. */
    private JsonElement myVideos(Request request) {
        Store.User user = tutor(request);
        Integer page = request.intQuery("page");
        Integer limit = request.intQuery("limit");
        int size = limit == null || limit < 1 ? 20 : limit;
        int from = ((page == null || page < 1) ? 0 : page - 1) * size;
        List<GrowVideo> mine = new ArrayList<>();
        for (int i = videos.size() - 1; i >= 0; i--) {
            if (videos.get(i).ownerUserId == user.id) mine.add(videos.get(i));
        }
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(mine.size(), from + size); i++) list.add(videoJson(mine.get(i)));
        return Json.obj("data", Json.obj("videos", list, "hasMore", from + size < mine.size()));
    }

    private JsonElement deleteVideo(Request request) {
        Store.User user = tutor(request);
        String id = request.params.get("videoId");
        for (GrowVideo video : videos) {
            if (video.id.equals(id)) {
                if (video.ownerUserId != user.id) throw new ApiException(403, "Not your video");
                videos.remove(video);
                store.files.remove(video.fileId);
                return Json.message("Video deleted");
            }
        }
        throw new ApiException(404, "No such video");
    }

    /** ?courseId=&batchId= (at most one) -> {"data": the template's form}. */
    private JsonElement templateForm(Request request) {
        Store.User user = store.users.get(store.authenticate(request.bearer()).userId);
        if (user.type != Store.TUTOR) throw new ApiException(403, "Only tutors make videos");
        Store.VideoTemplate template = store.videoTemplates.get(request.params.get("templateId"));
        if (template == null) throw new ApiException(404, "No such template");
        Integer courseId = request.intQuery("courseId");
        Integer batchId = request.intQuery("batchId");
        if (courseId != null && batchId != null) throw new ApiException(400, "Choose a course or a batch, not both");

        String subjectName = null;
        if (courseId != null) {
            Store.Course course = store.courses.get(courseId);
            if (course == null || course.orgId != user.orgId || course.ownerTutorId != user.roleId) throw new ApiException(403, "Course " + courseId + " is not yours");
            subjectName = course.name;
        } else if (batchId != null) {
            Store.Batch batch = store.batches.get(batchId);
            if (batch == null || batch.orgId != user.orgId || batch.ownerTutorId != user.roleId) throw new ApiException(403, "Batch " + batchId + " is not yours");
            subjectName = batch.name;
        }
        if ("courseScreen".equals(template.templateFormScreen) && courseId == null) throw new ApiException(400, "Choose a course for this template");
        if ("batchScreen".equals(template.templateFormScreen) && batchId == null) throw new ApiException(400, "Choose a batch for this template");

        JsonObject form = template.form.deepCopy();
        for (JsonElement scene : form.getAsJsonArray("scenes")) {
            for (JsonElement element : scene.getAsJsonObject().getAsJsonArray("sceneElements")) {
                JsonObject sceneElement = element.getAsJsonObject();
                if (Json.str(sceneElement, "url") == null) sceneElement.addProperty("url", fileUrl(sceneImageFiles.get(template.id)));
            }
        }
        for (JsonElement element : form.getAsJsonArray("variables")) {
            JsonObject variable = element.getAsJsonObject();
            String name = Json.str(variable, "variableName");
            if ("instituteName".equals(name)) {
                variable.addProperty("preFilledText", store.orgs.get(user.orgId).name);
            } else if ("courseName".equals(name) || "batchName".equals(name)) {
                variable.addProperty("preFilledText", subjectName);
            }
        }
        return Json.obj("message", template.title, "data", form);
    }
}
