// Stand-in for the app's backend: assigning a test to a batch — subjects, the chapter and topic bank, and creating online, offline and practice tests.
package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import co.valmera.stub.Router.ApiException;
import co.valmera.stub.Router.Request;

/**
 * Tests go into Store.Batch.tests as TestBaseModel JSON (testType 1 offline, 2 online, 3
 * practice). Subjects are numbered by their place in the batch's list, from 1. The question bank
 * holds chapters per subject name and topics (ready test papers) per chapter; an online test is
 * made from one topic, which the app sends in "batchTestId". Only the batch owner assigns tests.
 */
final class CreateTestHandler {

    static final int OFFLINE = 1;
    static final int ONLINE = 2;
    static final int PRACTICE = 3;
    static final int CLP_CMS = 1;
    static final int PRO_PROFS = 2;

    /** A chapter of the bank: {id, name} plus its topics {id, name, previewUrl, onlineTestType, createdBy (tutor role id, 0 the library)}. */
    static final class Chapter {
        int id;
        String subject;
        String name;
        final List<JsonObject> topics = new ArrayList<>();
    }

    private final Store store;
    private final java.util.function.Supplier<String> baseUrl;
    final Map<Integer, Chapter> chapters = new LinkedHashMap<>();
    private int nextBankId = 5001;

    CreateTestHandler(Store store, java.util.function.Supplier<String> baseUrl) {
        this.store = store;
        this.baseUrl = baseUrl;
        Chapter motion = chapter("Physics", "Motion");
        topic(motion, "Speed and velocity", CLP_CMS, 0);
        topic(motion, "Equations of motion", PRO_PROFS, 0);
        topic(motion, "Asha's motion drill", CLP_CMS, 101);
        Chapter force = chapter("Physics", "Force and laws of motion");
        topic(force, "Newton's laws", CLP_CMS, 0);
        Chapter fractions = chapter("Mathematics", "Fractions");
        topic(fractions, "Adding fractions", CLP_CMS, 0);
    }

    private Chapter chapter(String subject, String name) {
        Chapter chapter = new Chapter();
        chapter.id = nextBankId++;
        chapter.subject = subject;
        chapter.name = name;
        chapters.put(chapter.id, chapter);
        return chapter;
    }

    private void topic(Chapter chapter, String name, int onlineTestType, int createdBy) {
        int id = nextBankId++;
        chapter.topics.add(Json.obj("id", id, "name", name, "onlineTestType", onlineTestType,
                "createdBy", createdBy, "previewUrl", baseUrl.get() + "tests/preview/" + id));
    }

    void register(Router router) {
        router.add("GET", "v1/tests/setup", this::subjects);
        router.add("GET", "v1/tests/batches/{batchId}/settings", this::settings);
        router.add("GET", "v1/tests/chapters", this::chapters);
        router.add("GET", "v1/tests/topics", this::topics);
        router.add("POST", "v1/tests/batch-tests", this::create);
        router.add("POST", "v1/tests/batch-tests/practice-paper", this::createPractice);
        router.add("POST", "v1/tests/batches/{batchId}/subjects", this::addSubject);
    }

    // region lookups

    private Store.User tutor(Request request) {
        Store.User user = store.users.get(store.authenticate(request.bearer()).userId);
        if (user.type != Store.TUTOR) throw new ApiException(403, "Only tutors assign tests");
        return user;
    }

    private Store.Batch ownedBatch(Store.User tutor, Integer batchId) {
        Store.Batch batch = batchId == null ? null : store.batchById(tutor.orgId, batchId);
        if (batch == null) throw new ApiException(404, "Batch not found");
        if (batch.ownerTutorId != tutor.roleId) throw new ApiException(403, "Only the batch owner can assign tests");
        return batch;
    }

    private static JsonArray subjectsOf(Store.Batch batch) {
        JsonArray subjects = new JsonArray();
        for (int i = 0; i < batch.subjects.size(); i++) subjects.add(Json.obj("id", i + 1, "name", batch.subjects.get(i)));
        return subjects;
    }

    private Chapter chapterOf(Store.Batch batch, int chapterId) {
        Chapter chapter = chapters.get(chapterId);
        if (chapter == null || !batch.subjects.contains(chapter.subject)) throw new ApiException(404, "Chapter not found");
        return chapter;
    }

    private static Instant instant(String time, String what) {
        if (Json.isBlank(time)) return null;
        try {
            return Instant.parse(time);
        } catch (DateTimeParseException e) {
            throw new ApiException(400, "Invalid " + what + " " + time);
        }
    }

    // endregion

    /** {name}: the owner adds a subject to the batch. */
    private JsonElement addSubject(Request request) {
        Store.User tutor = tutor(request);
        Store.Batch batch = ownedBatch(tutor, request.intParam("batchId"));
        String name = Json.str(request.body, "name");
        if (Json.isBlank(name)) throw new ApiException(400, "Enter a subject");
        for (String subject : batch.subjects) {
            if (subject.equalsIgnoreCase(name.trim())) throw new ApiException(409, name.trim() + " is already a subject of " + batch.name);
        }
        batch.subjects.add(name.trim());
        return Json.obj("message", "Subject added", "data", Json.obj("subjects", subjectsOf(batch)));
    }

    /** {"data": {subjects: [{id, name}]}}: what a test of this batch (by code) can be about. */
    private JsonElement subjects(Request request) {
        Store.User tutor = tutor(request);
        Store.Batch batch = store.batchByCode(tutor.orgId, request.query.get("batchCode"));
        if (batch == null) throw new ApiException(404, "Batch not found");
        return Json.obj("data", Json.obj("subjects", subjectsOf(batch)));
    }

    /** {"data": {owner: [{id (user id), name}], batchCoownerSettings: [{type}], subjects}}. */
    private JsonElement settings(Request request) {
        Store.User tutor = tutor(request);
        Store.Batch batch = store.batchById(tutor.orgId, request.intParam("batchId"));
        if (batch == null) throw new ApiException(404, "Batch not found");
        Store.User owner = store.userByRoleId(Store.TUTOR, batch.ownerTutorId);
        JsonArray owners = new JsonArray();
        if (owner != null) owners.add(Json.obj("id", owner.id, "name", owner.name));
        return Json.obj("data", Json.obj("owner", owners, "batchCoownerSettings", new JsonArray(), "subjects", subjectsOf(batch)));
    }

    /** ?subjectId&batchId -> {"data": [{id, name}]}: the bank's chapters of that batch subject. */
    private JsonElement chapters(Request request) {
        Store.User tutor = tutor(request);
        Store.Batch batch = store.batchById(tutor.orgId, request.intQuery("batchId") == null ? -1 : request.intQuery("batchId"));
        if (batch == null) throw new ApiException(404, "Batch not found");
        Integer subjectId = request.intQuery("subjectId");
        if (subjectId == null || subjectId < 1 || subjectId > batch.subjects.size()) throw new ApiException(400, "Select a subject of " + batch.name);
        String subject = batch.subjects.get(subjectId - 1);
        JsonArray list = new JsonArray();
        for (Chapter chapter : chapters.values()) {
            if (chapter.subject.equals(subject)) list.add(Json.obj("id", chapter.id, "name", chapter.name));
        }
        return Json.obj("data", list);
    }

    /** ?chapterId&batchId -> {"data": {tutorTopics (the caller's own), allTopics}}. */
    private JsonElement topics(Request request) {
        Store.User tutor = tutor(request);
        Store.Batch batch = store.batchById(tutor.orgId, request.intQuery("batchId") == null ? -1 : request.intQuery("batchId"));
        if (batch == null) throw new ApiException(404, "Batch not found");
        Integer chapterId = request.intQuery("chapterId");
        Chapter chapter = chapterOf(batch, chapterId == null ? -1 : chapterId);
        JsonArray mine = new JsonArray();
        JsonArray all = new JsonArray();
        for (JsonObject topic : chapter.topics) {
            all.add(topic);
            if (Json.integer(topic, "createdBy") == tutor.roleId) mine.add(topic);
        }
        return Json.obj("data", Json.obj("tutorTopics", mine, "allTopics", all));
    }

    private int nextBatchTestId() {
        int max = 0;
        for (Store.Batch batch : store.batches.values()) {
            for (JsonObject test : batch.tests) {
                Integer id = Json.integer(test, "batchTestId");
                if (id != null && id > max) max = id;
            }
        }
        return max + 1;
    }

    JsonObject topicById(int topicId) {
        for (Chapter chapter : chapters.values()) {
            for (JsonObject topic : chapter.topics) {
                if (Json.integer(topic, "id") == topicId) return topic;
            }
        }
        return null;
    }

    /**
     * A TestBaseModel: online from a topic (CMS: start before end, end in the future, a result
     * time not before the end, attempts -1 or at least 1; ProProfs: a future deadline in
     * endTime), offline with a start time. With sendSMS the batch's students are texted.
     */
    private JsonElement create(Request request) {
        Store.User tutor = tutor(request);
        JsonObject body = request.body;
        Store.Batch batch = ownedBatch(tutor, Json.integer(body, "batchId"));
        Integer type = Json.integer(body, "testType");
        if (type == null || (type != OFFLINE && type != ONLINE)) throw new ApiException(400, "Choose online or offline");
        JsonObject test = body.deepCopy();
        Instant now = Instant.now();
        if (type == ONLINE) {
            Integer topicId = Json.integer(body, "batchTestId");
            JsonObject topic = topicId == null ? null : topicById(topicId);
            if (topic == null) throw new ApiException(400, "Select a topic");
            int onlineType = Json.integer(topic, "onlineTestType");
            test.addProperty("testId", topicId);
            test.addProperty("testName", Json.str(topic, "name"));
            test.addProperty("onlineTestType", onlineType);
            Instant end = instant(Json.str(body, "endTime"), "end time");
            if (end == null) throw new ApiException(400, "Select the end time");
            if (!end.isAfter(now)) throw new ApiException(400, "The test must end in the future");
            if (onlineType == CLP_CMS) {
                Instant start = instant(Json.str(body, "startTime"), "start time");
                if (start == null) throw new ApiException(400, "Select the start time");
                if (!end.isAfter(start)) throw new ApiException(400, "The test must end after it starts");
                Instant result = instant(Json.str(body, "resultTime"), "result time");
                if (result != null && result.isBefore(end)) throw new ApiException(400, "Results can't be out before the test ends");
                Long attempts = Json.longValue(body, "numberOfAttempts");
                if (attempts == null || attempts == 0 || attempts < -1) throw new ApiException(400, "Invalid number of attempts");
            } else {
                test.add("startTime", null);
            }
        } else {
            if (instant(Json.str(body, "startTime"), "test time") == null) throw new ApiException(400, "Select the test time");
            if (Json.isBlank(Json.str(body, "testName"))) test.addProperty("testName", batch.name + " test");
            test.addProperty("testId", store.nextContentId());
        }
        test.addProperty("batchTestId", nextBatchTestId());
        test.addProperty("batchCode", batch.code);
        test.addProperty("createdAt", Store.now());
        batch.tests.add(test);
        textStudents(batch, test);
        return Json.obj("message", "Test assigned", "data", test);
    }

    /**
     * {test, attachments [{url, ...}], maxScore, passingScore, negativeMarks, resultCheck, width,
     * height}: a practice paper with its marking scheme.
     */
    private JsonElement createPractice(Request request) {
        Store.User tutor = tutor(request);
        JsonObject body = request.body;
        JsonObject sent = body.has("test") && body.get("test").isJsonObject() ? body.getAsJsonObject("test") : new JsonObject();
        Store.Batch batch = ownedBatch(tutor, Json.integer(sent, "batchId"));
        if (!body.has("attachments") || !body.get("attachments").isJsonArray() || body.getAsJsonArray("attachments").size() == 0) {
            throw new ApiException(400, "Upload the question paper");
        }
        double maxScore = body.has("maxScore") ? body.get("maxScore").getAsDouble() : 0;
        double passing = body.has("passingScore") ? body.get("passingScore").getAsDouble() : 0;
        double negative = body.has("negativeMarks") ? body.get("negativeMarks").getAsDouble() : 0;
        if (maxScore <= 0) throw new ApiException(400, "Maximum marks must be more than 0");
        if (passing < 0 || passing > maxScore) throw new ApiException(400, "Passing marks must be between 0 and the maximum");
        if (negative < 0) throw new ApiException(400, "Negative marks can't be below 0");
        JsonObject test = sent.deepCopy();
        test.addProperty("testType", PRACTICE);
        if (Json.isBlank(Json.str(test, "testName"))) test.addProperty("testName", batch.name + " practice paper");
        test.addProperty("testId", store.nextContentId());
        test.addProperty("batchTestId", nextBatchTestId());
        test.addProperty("batchCode", batch.code);
        test.addProperty("resultCheck", Json.integer(body, "resultCheck") == null ? 0 : Json.integer(body, "resultCheck"));
        test.addProperty("maxMarks", maxScore);
        test.add("practice", Json.obj("attachments", body.get("attachments"), "maxScore", maxScore,
                "passingScore", passing, "negativeMarks", negative,
                "width", body.get("width"), "height", body.get("height")));
        test.addProperty("createdAt", Store.now());
        batch.tests.add(test);
        textStudents(batch, test);
        return Json.obj("message", "Test assigned", "data", test);
    }

    private void textStudents(Store.Batch batch, JsonObject test) {
        if (!test.has("sendSMS") || test.get("sendSMS").isJsonNull() || !test.get("sendSMS").getAsBoolean()) return;
        for (Integer userId : batch.members.keySet()) {
            Store.User student = store.users.get(userId);
            if (student == null) continue;
            store.sentSms.add(Json.obj("to", student.mobile,
                    "message", "New test in " + batch.name + ": " + Json.str(test, "testName"), "at", Store.now()));
        }
    }

    /** The tests of a batch as the server holds them (for tests). */
    List<JsonObject> testsOf(int batchId) {
        Store.Batch batch = store.batches.get(batchId);
        return batch == null ? new ArrayList<>() : batch.tests;
    }
}
