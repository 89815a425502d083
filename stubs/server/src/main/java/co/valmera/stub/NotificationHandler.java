// Stand-in for the app's backend: the notification panel (received, sent and scheduled notifications).
package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import co.valmera.stub.Router.ApiException;
import co.valmera.stub.Router.Request;

/**
 * A tutor with an active panel (a premium plan) sends a notification to the students of batches
 * and courses they own, now or at a later time; each student gets a copy, which they mark read.
 * Scheduled ones go out when their time comes (checked on every call).
 */
final class NotificationHandler {

    private static final String RECEIVED = "RECEIVED";
    private static final String SENT = "SENT";
    private static final String SCHEDULED = "SCHEDULED";

    private final Store store;

    NotificationHandler(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.add("GET", "v1/notifications", this::list);
        router.add("POST", "v1/notifications", this::create);
        router.add("POST", "v1/notifications/{id}/read", this::markRead);
        router.add("GET", "v1/notifications/recipients", this::recipients);
    }

    private Store.User caller(Request request) {
        Store.User user = store.users.get(store.authenticate(request.bearer()).userId);
        store.deliverDueNotifications();
        return user;
    }

    /** ?type=RECEIVED|SENT|SCHEDULED -> {"data": {notifications (newest first), scheduledCount}}. */
    private JsonElement list(Request request) {
        Store.User user = caller(request);
        String type = request.query.get("type");
        JsonArray items = new JsonArray();
        if (RECEIVED.equals(type)) {
            for (JsonObject notification : store.notifications) {
                if (!Integer.valueOf(user.id).equals(Json.integer(notification, "userId"))) continue;
                // Notifications added without an id (by other parts of the backend) get one here.
                if (!notification.has("id")) notification.addProperty("id", store.nextNotificationId());
                String message = Json.str(notification, "message");
                items.add(Json.obj("id", Json.integer(notification, "id"),
                        "message", message != null ? message : Json.str(notification, "title"),
                        "senderName", Json.str(notification, "senderName"),
                        "time", Json.str(notification, "time"),
                        "read", notification.has("read") && notification.get("read").getAsBoolean()));
            }
        } else if (SENT.equals(type) || SCHEDULED.equals(type)) {
            boolean delivered = SENT.equals(type);
            for (Store.SentNotification sent : store.sentNotifications) {
                if (sent.senderUserId != user.id || sent.delivered != delivered) continue;
                items.add(Json.obj("id", sent.id, "message", sent.message, "senderName", user.name,
                        "recipients", recipientsLabel(sent),
                        "time", Instant.ofEpochMilli(sent.sendAt).truncatedTo(ChronoUnit.SECONDS).toString(),
                        "read", true));
            }
        } else {
            throw new ApiException(400, "type must be RECEIVED, SENT or SCHEDULED");
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = items.size() - 1; i >= 0; i--) newestFirst.add(items.get(i));
        return Json.obj("message", "Notifications", "data", Json.obj("notifications", newestFirst, "scheduledCount", scheduledCount(user)));
    }

    private int scheduledCount(Store.User user) {
        int count = 0;
        for (Store.SentNotification sent : store.sentNotifications) {
            if (sent.senderUserId == user.id && !sent.delivered) count++;
        }
        return count;
    }

    private String recipientsLabel(Store.SentNotification sent) {
        List<String> names = new ArrayList<>();
        for (int batchId : sent.batchIds) {
            Store.Batch batch = store.batches.get(batchId);
            if (batch != null) names.add(batch.name);
        }
        for (int courseId : sent.courseIds) {
            Store.Course course = store.courses.get(courseId);
            if (course != null) names.add(course.name);
        }
        return String.join(", ", names);
    }

    /**
     * {message, batchIds, courseIds, allBatches?, allCourses?, scheduledAt? (epoch ms, in the
     * future)}. all* stand for every batch or course the tutor owns.
     */
    private JsonElement create(Request request) {
        Store.User user = caller(request);
        if (user.type != Store.TUTOR) throw new ApiException(403, "Only tutors send notifications");
        if (user.premiumStatus != 1) throw new ApiException(403, "The notification panel is not active for your account");
        String message = Json.str(request.body, "message");
        if (Json.isBlank(message)) throw new ApiException(400, "message is required");

        Store.SentNotification sent = new Store.SentNotification();
        sent.orgId = user.orgId;
        sent.senderUserId = user.id;
        sent.message = message.trim();
        if (isTrue(request.body, "allBatches")) {
            for (Store.Batch batch : store.batches.values()) {
                if (batch.orgId == user.orgId && batch.ownerTutorId == user.roleId) sent.batchIds.add(batch.id);
            }
        } else {
            for (int batchId : ids(request.body, "batchIds")) {
                Store.Batch batch = store.batches.get(batchId);
                if (batch == null || batch.ownerTutorId != user.roleId) throw new ApiException(403, "Batch " + batchId + " is not yours");
                if (!sent.batchIds.contains(batchId)) sent.batchIds.add(batchId);
            }
        }
        if (isTrue(request.body, "allCourses")) {
            for (Store.Course course : store.courses.values()) {
                if (course.orgId == user.orgId && course.ownerTutorId == user.roleId) sent.courseIds.add(course.id);
            }
        } else {
            for (int courseId : ids(request.body, "courseIds")) {
                Store.Course course = store.courses.get(courseId);
                if (course == null || course.ownerTutorId != user.roleId) throw new ApiException(403, "Course " + courseId + " is not yours");
                if (!sent.courseIds.contains(courseId)) sent.courseIds.add(courseId);
            }
        }
        if (sent.batchIds.isEmpty() && sent.courseIds.isEmpty()) throw new ApiException(400, "Choose at least one batch or course");

        long now = System.currentTimeMillis();
        Long scheduledAt = Json.longValue(request.body, "scheduledAt");
        if (scheduledAt != null && scheduledAt <= now) throw new ApiException(400, "The scheduled time has passed");
        sent.sendAt = scheduledAt != null ? scheduledAt : now;
        sent.id = store.nextNotificationId();
        store.sentNotifications.add(sent);
        store.deliverDueNotifications();
        return Json.obj("message", scheduledAt != null ? "Notification scheduled" : "Notification sent",
                "data", Json.obj("id", sent.id, "recipientCount", store.recipientsOf(sent).size()));
    }

    private static boolean isTrue(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() && body.get(key).getAsBoolean();
    }

    private static List<Integer> ids(JsonObject body, String key) {
        List<Integer> ids = new ArrayList<>();
        JsonElement value = body.get(key);
        if (value == null || value.isJsonNull()) return ids;
        if (!value.isJsonArray()) throw new ApiException(400, key + " must be a list");
        for (JsonElement id : value.getAsJsonArray()) ids.add(id.getAsInt());
        return ids;
    }

    /**
     * ?type=batch|course -> {"data": {"responseData": {"batchData" or "courseData": [{value (the
     * id create takes), name}]}}}: the tutor's own batches or courses.
     */
    private JsonElement recipients(Request request) {
        Store.User user = caller(request);
        if (user.type != Store.TUTOR) throw new ApiException(403, "Only tutors send notifications");
        String type = request.query.get("type");
        JsonArray items = new JsonArray();
        if ("batch".equals(type)) {
            for (Store.Batch batch : store.batches.values()) {
                if (batch.orgId == user.orgId && batch.ownerTutorId == user.roleId) items.add(Json.obj("value", batch.id, "name", batch.name));
            }
        } else if ("course".equals(type)) {
            for (Store.Course course : store.courses.values()) {
                if (course.orgId == user.orgId && course.ownerTutorId == user.roleId) items.add(Json.obj("value", course.id, "name", course.name));
            }
        } else {
            throw new ApiException(400, "type must be batch or course");
        }
        return Json.obj("message", "Recipients", "data", Json.obj("responseData", Json.obj(type + "Data", items)));
    }

    /** Marks the caller's copy read. */
    private JsonElement markRead(Request request) {
        Store.User user = caller(request);
        int id = request.intParam("id");
        for (JsonObject notification : store.notifications) {
            if (Integer.valueOf(id).equals(Json.integer(notification, "id"))
                    && Integer.valueOf(user.id).equals(Json.integer(notification, "userId"))) {
                notification.addProperty("read", true);
                return Json.message("Marked read");
            }
        }
        throw new ApiException(404, "No such notification");
    }
}
