// Stand-in for the app's backend: what the student and parent homes ask for besides the shared home data.
package co.valmera.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import co.valmera.stub.Router.ApiException;
import co.valmera.stub.Router.Request;

/**
 * A student joining a batch by its code, the org's remote settings (such as the survey the
 * student home asks), and the feedback users give on the app.
 */
final class StudentHomeHandler {

    private final Store store;

    /** {userId, rating, comment, createdAt} per feedback given, oldest first. */
    final List<JsonObject> feedback = new ArrayList<>();

    /** orgId -> setting name -> value. Nothing is set until an org sets it. */
    final Map<Integer, Map<String, String>> remoteSettings = new HashMap<>();

    StudentHomeHandler(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.add("POST", "v1/batches/join", this::joinBatch);
        router.add("GET", "v1/config/{key}", this::remoteSetting);
        router.add("POST", "v1/feedback", this::feedback);
    }

    private Store.User caller(Request request) {
        return store.users.get(store.authenticate(request.bearer()).userId);
    }

    /**
     * {batchCode}: the calling student becomes an active member of the org's batch with that code
     * (any case); a join request they had for it is settled by this.
     */
    private JsonElement joinBatch(Request request) {
        Store.User student = caller(request);
        if (student.type != Store.STUDENT) throw new ApiException(403, "Only a student can join a batch");
        String code = Json.str(request.body, "batchCode");
        if (Json.isBlank(code)) throw new ApiException(400, "Please enter a batch code");
        Store.Batch batch = store.batchByCode(student.orgId, code.trim());
        if (batch == null) throw new ApiException(404, "No batch has the code " + code.trim());
        if (batch.members.containsKey(student.id)) {
            throw new ApiException(409, "You are already in " + batch.name);
        }
        batch.members.put(student.id, 1);
        batch.requests.remove(Integer.valueOf(student.id));
        return Json.message("You have joined " + batch.name);
    }

    /** -> {"data": {key, value}}; value is null when the caller's org has not set it. */
    private JsonElement remoteSetting(Request request) {
        Store.User user = caller(request);
        String key = request.params.get("key");
        Map<String, String> settings = remoteSettings.get(user.orgId);
        JsonObject data = new JsonObject();
        data.addProperty("key", key);
        data.addProperty("value", settings == null ? null : settings.get(key));
        return Json.obj("data", data);
    }

    /** {rating (1-5), comment}: kept with the caller's id. */
    private JsonElement feedback(Request request) {
        Store.User user = caller(request);
        Integer rating = Json.integer(request.body, "rating");
        if (rating == null || rating < 1 || rating > 5) throw new ApiException(400, "Please pick a rating from 1 to 5");
        String comment = Json.str(request.body, "comment");
        feedback.add(Json.obj("userId", user.id, "rating", rating, "comment", comment == null ? "" : comment.trim(),
                "createdAt", Store.now()));
        return Json.message("Thanks for your feedback");
    }
}
