// Stand-in for the app's backend: live classes (go live now or schedule) and the courses they can be held for.
package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import co.valmera.stub.Router.ApiException;
import co.valmera.stub.Router.Request;

/**
 * A tutor's live sessions for a batch (type 1), a course (2) or several courses (3). A session
 * sets aside its expected duration from the org's live hours (CreditsHandler) when it is created;
 * one the hours do not cover is refused as not eligible, with the recharge offered to the admin.
 * Rescheduling moves the reservation to the new duration, deleting a class not yet held gives it
 * back. Agora sessions (v1/live/sessions) going live now get a channel and tokens to join;
 * Ant Media sessions (v1/antmedia/sessions) get the session id.
 */
final class LiveClassHandler {

    static final int BATCH = 1;
    static final int COURSE = 2;
    static final int MULTIPLE_COURSE = 3;
    /** The app id the stand-in streaming host is told to use. */
    static final String AGORA_APP_ID = "stub-agora-app";

    static final class Session {
        int id;
        int orgId;
        int tutorUserId;
        /** "agora" or "antmedia". */
        String provider;
        int type;
        int entityId;
        List<Integer> courseIds = new ArrayList<>();
        String title;
        /** 1 scheduled for scheduleTime, 0 live from creation. */
        int isSchedule;
        long scheduleTime;
        /** Seconds. */
        long expectedDuration;
        int expectedStudents;
        int isWeb;
        int showVideoOnWeb;
        boolean sendSms;
        String channelName;
    }

    private final Store store;
    private final CourseStoreHandler courseStore;
    final Map<Integer, Session> sessions = new LinkedHashMap<>();
    private int nextSessionId = 1;
    private final SecureRandom random = new SecureRandom();

    LiveClassHandler(Store store, CourseStoreHandler courseStore) {
        this.store = store;
        this.courseStore = courseStore;
    }

    void register(Router router) {
        router.add("GET", "v1/live/data", this::liveData);
        router.add("GET", "v1/live/courses", this::courses);
        router.add("POST", "v1/live/sessions", request -> save(request, "agora", null));
        router.add("PUT", "v1/live/sessions/{sessionId}", request -> save(request, "agora", request.intParam("sessionId")));
        router.add("GET", "v1/live/sessions/{sessionId}", this::session);
        router.add("DELETE", "v1/live/sessions/{sessionId}", this::delete);
        router.add("POST", "v1/antmedia/sessions", request -> save(request, "antmedia", null));
        router.add("PUT", "v1/antmedia/sessions/{sessionId}", request -> save(request, "antmedia", request.intParam("sessionId")));
        router.add("GET", "v1/antmedia/sessions/{sessionId}", this::session);
    }

    private Store.User tutor(Request request) {
        Store.User user = store.users.get(store.authenticate(request.bearer()).userId);
        if (user.type != Store.TUTOR) throw new ApiException(403, "Only tutors hold live classes");
        return user;
    }

    private static boolean isAdmin(Store.User user) {
        return user.type == Store.TUTOR && !"faculty".equals(user.premiumType);
    }

    // region courses

    /** The org's courses: the store's catalogue, and any other course the org has. Id -> name. */
    private Map<Integer, String> orgCourses(int orgId) {
        Map<Integer, String> names = new LinkedHashMap<>();
        for (CourseStoreHandler.StoreCourse course : courseStore.courses.values()) {
            if (course.orgId == orgId) names.put(course.id, course.name);
        }
        for (Store.Course course : store.courses.values()) {
            if (course.orgId == orgId) names.putIfAbsent(course.id, course.name);
        }
        return names;
    }

    /** The students subscribed to a course (active members). */
    private int subscribers(int courseId) {
        Store.Course course = store.courses.get(courseId);
        if (course == null) return 0;
        int count = 0;
        for (int status : course.members.values()) if (status == 1) count++;
        return count;
    }

    private JsonObject courseJson(int id, String name, boolean selected) {
        return Json.obj("id", id, "name", name, "subscribers", subscribers(id), "isSelected", selected ? 1 : 0);
    }

    /**
     * ?page (from 1)&limit&query&selectedIds=1,2: the courses whose name has the query, the
     * selected ones first in the order given, marked isSelected 1. -> {"data": [...], "hasMore"}.
     */
    private JsonElement courses(Request request) {
        Store.User user = tutor(request);
        Integer page = request.intQuery("page");
        Integer limit = request.intQuery("limit");
        int pageNumber = page == null || page < 1 ? 1 : page;
        int size = limit == null || limit < 1 ? 10 : limit;
        String query = request.query.get("query");
        List<Integer> selected = new ArrayList<>();
        String ids = request.query.get("selectedIds");
        if (!Json.isBlank(ids)) {
            for (String id : ids.split(",")) {
                try {
                    if (!id.trim().isEmpty()) selected.add(Integer.parseInt(id.trim()));
                } catch (NumberFormatException e) {
                    throw new ApiException(400, "Invalid selectedIds");
                }
            }
        }
        Map<Integer, String> names = orgCourses(user.orgId);
        List<JsonObject> matching = new ArrayList<>();
        for (int id : selected) {
            if (names.containsKey(id) && matches(names.get(id), query)) matching.add(courseJson(id, names.get(id), true));
        }
        for (Map.Entry<Integer, String> course : names.entrySet()) {
            if (!selected.contains(course.getKey()) && matches(course.getValue(), query)) {
                matching.add(courseJson(course.getKey(), course.getValue(), false));
            }
        }
        JsonArray list = new JsonArray();
        int from = (pageNumber - 1) * size;
        for (int i = from; i < Math.min(matching.size(), from + size); i++) list.add(matching.get(i));
        return Json.obj("message", "Courses", "data", list, "hasMore", from + size < matching.size());
    }

    private static boolean matches(String name, String query) {
        return Json.isBlank(query) || name.toLowerCase(Locale.US).contains(query.trim().toLowerCase(Locale.US));
    }

    // endregion

    // region credits

    /**
     * ?entityId&type: the org's live hours, and the students of the batch or course.
     * -> {"data": {durationAlloted, durationLeft, prefilledTitle, percentage, rechargeMessage, maxStudents, liveCardPromo}}.
     */
    private JsonElement liveData(Request request) {
        Store.User user = tutor(request);
        Integer type = request.intQuery("type");
        Integer entityId = request.intQuery("entityId");
        if (type == null || entityId == null) throw new ApiException(400, "entityId and type are required");
        String title;
        int students;
        if (type == BATCH) {
            Store.Batch batch = ownBatch(user, entityId);
            title = batch.name;
            students = activeMembers(batch);
        } else {
            String name = orgCourses(user.orgId).get(entityId);
            if (name == null) throw new ApiException(404, "No course " + entityId);
            title = name;
            students = subscribers(entityId);
        }
        Store.Credits credits = store.creditsOf(user.orgId);
        double percentage = credits.liveHoursAllotted <= 0 ? 0
                : Math.round(credits.liveHoursLeft * 1000 / credits.liveHoursAllotted) / 10.0;
        String rechargeMessage = credits.liveHoursLeft < 1 || credits.negativeCredits > 0
                ? "Only " + CreditsHandler.hoursText(credits.liveHoursLeft) + " of live classes left. Recharge to keep going live."
                : "";
        return Json.obj("message", "Live class details", "data", Json.obj(
                "durationAlloted", CreditsHandler.hoursText(credits.liveHoursAllotted),
                "durationLeft", CreditsHandler.hoursText(credits.liveHoursLeft),
                "prefilledTitle", title + " live class",
                "percentage", percentage,
                "rechargeMessage", rechargeMessage,
                "maxStudents", students,
                "liveCardPromo", null));
    }

    // endregion

    // region sessions

    private Store.Batch ownBatch(Store.User user, int batchId) {
        Store.Batch batch = store.batchById(user.orgId, batchId);
        if (batch == null) throw new ApiException(404, "No batch " + batchId);
        if (batch.ownerTutorId != user.roleId) throw new ApiException(403, "Batch " + batchId + " is not yours");
        return batch;
    }

    private static int activeMembers(Store.Batch batch) {
        int count = 0;
        for (int status : batch.members.values()) if (status == 1) count++;
        return count;
    }

    private Session ownSession(Request request) {
        Store.User user = tutor(request);
        Session session = sessions.get(request.intParam("sessionId"));
        if (session == null || session.orgId != user.orgId) throw new ApiException(404, "No live session " + request.params.get("sessionId"));
        if (session.tutorUserId != user.id) throw new ApiException(403, "This live session is not yours");
        return session;
    }

    /**
     * {courseIds, entityId, type, title, scheduleTime, isSchedule, isWeb, showVideoOnWeb, sendSms,
     * expectedDuration (seconds)}: creates the session, or reschedules sessionId.
     */
    private JsonElement save(Request request, String provider, Integer sessionId) {
        Store.User user = tutor(request);
        JsonObject body = request.body;
        Session old = null;
        if (sessionId != null) {
            old = ownSession(request);
        }
        Session session = new Session();
        session.orgId = user.orgId;
        session.tutorUserId = user.id;
        session.provider = provider;
        Integer type = Json.integer(body, "type");
        Integer entityId = Json.integer(body, "entityId");
        if (type == null || entityId == null) throw new ApiException(400, "entityId and type are required");
        session.type = type;
        session.entityId = entityId;
        session.title = Json.str(body, "title");
        if (Json.isBlank(session.title)) throw new ApiException(400, "Give the class a title");
        session.title = session.title.trim();
        Long duration = Json.longValue(body, "expectedDuration");
        if (duration == null || duration < 900 || duration > 4 * 3600) throw new ApiException(400, "The class must last 15 minutes to 4 hours");
        session.expectedDuration = duration;
        Integer isSchedule = Json.integer(body, "isSchedule");
        session.isSchedule = isSchedule != null && isSchedule == 1 ? 1 : 0;
        long now = System.currentTimeMillis();
        Long scheduleTime = Json.longValue(body, "scheduleTime");
        if (session.isSchedule == 1) {
            if (scheduleTime == null || scheduleTime < now - 60_000) throw new ApiException(400, "The class time should be after the current time");
            session.scheduleTime = scheduleTime;
        } else {
            session.scheduleTime = now;
        }
        session.isWeb = flag(body, "isWeb");
        session.showVideoOnWeb = flag(body, "showVideoOnWeb");
        session.sendSms = flag(body, "sendSms") == 1;

        if (type == BATCH) {
            session.expectedStudents = activeMembers(ownBatch(user, entityId));
        } else if (type == COURSE || type == MULTIPLE_COURSE) {
            Map<Integer, String> names = orgCourses(user.orgId);
            if (type == COURSE) {
                session.courseIds.add(entityId);
            } else if (body.has("courseIds") && body.get("courseIds").isJsonArray()) {
                for (JsonElement id : body.getAsJsonArray("courseIds")) {
                    if (!session.courseIds.contains(id.getAsInt())) session.courseIds.add(id.getAsInt());
                }
            }
            if (session.courseIds.isEmpty()) throw new ApiException(400, "Choose at least one course");
            for (int courseId : session.courseIds) {
                if (!names.containsKey(courseId)) throw new ApiException(404, "No course " + courseId);
                session.expectedStudents += subscribers(courseId);
            }
        } else {
            throw new ApiException(400, "Invalid type");
        }

        Store.Credits credits = store.creditsOf(user.orgId);
        if (old != null) CreditsHandler.refundLive(credits, old.expectedDuration);
        if (!CreditsHandler.coversLive(credits, session.expectedDuration)) {
            if (old != null) CreditsHandler.reserveLive(credits, old.expectedDuration);
            String message = CreditsHandler.shortOfLive(credits, session.expectedDuration);
            int recharge = isAdmin(user) ? 1 : 0;
            if ("agora".equals(provider)) {
                return Json.obj("message", message, "data", Json.obj("isLiveClassEliglible", 0, "showRechargeButton", recharge));
            }
            return Json.obj("message", message, "session", Json.obj("isLiveClassEliglible", 0, "showRechargeButton", recharge));
        }
        CreditsHandler.reserveLive(credits, session.expectedDuration);

        if (old != null) {
            session.id = old.id;
            removeFromBatch(old);
        } else {
            session.id = nextSessionId++;
        }
        session.channelName = "live_" + user.orgId + "_" + session.id;
        sessions.put(session.id, session);
        if (type == BATCH) {
            store.batches.get(entityId).liveClasses.add(Json.obj("id", session.id, "title", session.title,
                    "startTime", Instant.ofEpochMilli(session.scheduleTime).truncatedTo(ChronoUnit.SECONDS).toString(),
                    "status", session.isSchedule == 1 ? "scheduled" : "live"));
        }

        String message = session.isSchedule == 1 ? "Live class scheduled" : "Live class started";
        if (!"agora".equals(provider)) {
            return Json.obj("message", message, "session", Json.obj("isLiveClassEliglible", 1, "showRechargeButton", 0,
                    "liveSessionId", session.id));
        }
        JsonObject data = Json.obj("isLiveClassEliglible", 1, "showRechargeButton", 0, "liveSessionId", session.id,
                "title", session.title, "tutorName", user.name, "expectedDuration", session.expectedDuration,
                "entityType", session.type, "entityId", session.entityId,
                "batchCode", type == BATCH ? store.batches.get(entityId).code : null);
        if (session.isSchedule == 0) {
            // Joining details for the streaming host: the channel and fresh tokens for it.
            data.addProperty("uid", user.id);
            data.addProperty("channelName", session.channelName);
            data.addProperty("appId", AGORA_APP_ID);
            data.addProperty("agoraId", token());
            data.addProperty("chatId", token());
            data.addProperty("showVideo", 1);
            data.addProperty("showAspectRatio", 0);
            data.addProperty("showFaceDetection", 0);
            data.addProperty("orientationMode", 0);
            data.addProperty("lowQuality", 0);
            data.addProperty("cameraProfileMobile", 0);
        }
        return Json.obj("message", message, "data", data);
    }

    private static int flag(JsonObject body, String key) {
        JsonElement value = body.get(key);
        if (value == null || value.isJsonNull()) return 0;
        if (value.getAsJsonPrimitive().isBoolean()) return value.getAsBoolean() ? 1 : 0;
        return value.getAsInt() == 1 ? 1 : 0;
    }

    /**
     * Sixteen random bytes as 32 lowercase hex digits, made fresh on each call; a real Agora
     * access token is instead built and signed from the app id, its app certificate, the channel
     * name, the uid and an expiry time, so these values only take the place of tokens and carry no
     * signature.
     */
    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) text.append(String.format("%02x", b));
        return text.toString();
    }

    /** -> {"data": session}. */
    private JsonElement session(Request request) {
        return Json.obj("message", "Live session", "data", sessionJson(ownSession(request)));
    }

    JsonObject sessionJson(Session session) {
        JsonArray courses = new JsonArray();
        Map<Integer, String> names = orgCourses(session.orgId);
        if (session.type == MULTIPLE_COURSE) {
            for (int id : session.courseIds) courses.add(Json.obj("id", id, "name", names.get(id), "subscribers", subscribers(id)));
        }
        return Json.obj("id", session.id, "provider", session.provider, "title", session.title,
                "expectedStudents", session.expectedStudents, "scheduleTime", session.scheduleTime,
                "type", session.type, "entityId", session.entityId, "courseIds", session.courseIds, "courses", courses,
                "isWeb", session.isWeb, "showVideoOnWeb", session.showVideoOnWeb, "isSchedule", session.isSchedule,
                "sendSms", session.sendSms, "expectedDuration", session.expectedDuration);
    }

    /** Deletes the session; the hours of a scheduled class that has not started are given back. */
    private JsonElement delete(Request request) {
        Session session = ownSession(request);
        sessions.remove(session.id);
        removeFromBatch(session);
        if (session.isSchedule == 1 && session.scheduleTime > System.currentTimeMillis()) {
            CreditsHandler.refundLive(store.creditsOf(session.orgId), session.expectedDuration);
        }
        return Json.message("Live class deleted");
    }

    private void removeFromBatch(Session session) {
        if (session.type != BATCH) return;
        Store.Batch batch = store.batches.get(session.entityId);
        if (batch != null) batch.liveClasses.removeIf(live -> Json.integer(live, "id") == session.id);
    }

    // endregion
}
