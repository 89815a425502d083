// Stand-in for the app's backend: test results — a test's statistics and marks for its tutor, its timings and practice paper, its deletion, and a student's own result.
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
import java.util.function.Supplier;

import co.valmera.stub.Router.ApiException;
import co.valmera.stub.Router.Request;

/**
 * Works on the tests kept in Store.Batch.tests (TestBaseModel JSON). testType: 1 offline (the
 * tutor enters marks), 2 online (the students' "submissions" are its marks), 3 practice (a
 * question paper with marking scheme). Offline marks are kept in the test's "marks"
 * [{studentId (role id), marks, isPresent}]. Only the batch owner manages a test.
 */
final class TestPerformanceHandler {

    static final int OFFLINE = 1;
    static final int ONLINE = 2;
    static final int PRACTICE = 3;
    /** onlineTestType of a test made in the CMS. */
    static final int CLP_CMS = 1;
    /** Points a student wins, loses and gets for a peer challenge (won, lost, not attempted). */
    static final int CHALLENGE_WON = 10;
    static final int CHALLENGE_LOST = 2;
    static final int CHALLENGE_NOT_ATTEMPTED = 0;
    static final int LEADERBOARD_LIMIT = 10;

    private final Store store;
    private final Supplier<String> baseUrl;

    TestPerformanceHandler(Store store, Supplier<String> baseUrl) {
        this.store = store;
        this.baseUrl = baseUrl;
    }

    void register(Router router) {
        router.add("GET", "v1/tests/batch-tests/{batchTestId}/stats", this::stats);
        router.add("POST", "v1/tests/batch-tests/{batchTestId}/marks", this::uploadMarks);
        router.add("POST", "v1/tests/batch-tests/{batchTestId}/section-marks", this::uploadSectionMarks);
        router.add("DELETE", "v1/tests/batch-tests/{batchTestId}", this::delete);
        router.add("PUT", "v1/tests/batch-tests/{batchTestId}", this::update);
        router.add("PUT", "v1/tests/batch-tests/{batchTestId}/practice", this::updatePractice);
        router.add("GET", "v1/tests/batch-tests/{batchTestId}/performance", this::performance);
        router.add("GET", "v1/tests/batch-tests/{batchTestId}/leaderboard", this::leaderboard);
    }

    // region lookups

    private static final class Found {
        Store.Batch batch;
        JsonObject test;
    }

    private Found find(Request request) {
        int batchTestId = request.intParam("batchTestId");
        for (Store.Batch batch : store.batches.values()) {
            for (JsonObject test : batch.tests) {
                Integer id = Json.integer(test, "batchTestId");
                if (id != null && id == batchTestId) {
                    Found found = new Found();
                    found.batch = batch;
                    found.test = test;
                    return found;
                }
            }
        }
        throw new ApiException(404, "Test not found");
    }

    private Store.User caller(Request request) {
        return store.users.get(store.authenticate(request.bearer()).userId);
    }

    /** The test, for the tutor who owns its batch. */
    private Found owned(Request request) {
        Store.User user = caller(request);
        Found found = find(request);
        if (user.type != Store.TUTOR || user.orgId != found.batch.orgId || user.roleId != found.batch.ownerTutorId) {
            throw new ApiException(403, "Only the batch owner can manage this test");
        }
        return found;
    }

    private static int type(JsonObject test) {
        Integer type = Json.integer(test, "testType");
        return type == null ? OFFLINE : type;
    }

    private static List<Integer> ids(JsonObject test, String key) {
        List<Integer> ids = new ArrayList<>();
        if (test.has(key) && test.get(key).isJsonArray()) {
            for (JsonElement element : test.getAsJsonArray(key)) ids.add(element.getAsInt());
        }
        return ids;
    }

    /** The students (users) the test is for: the selected ones, or all active members but the unselected. */
    private List<Store.User> students(Store.Batch batch, JsonObject test) {
        List<Integer> selected = ids(test, "selectedIds");
        List<Integer> unselected = ids(test, "unselectedIds");
        List<Store.User> students = new ArrayList<>();
        for (Map.Entry<Integer, Integer> member : batch.members.entrySet()) {
            Store.User student = store.users.get(member.getKey());
            if (student == null || member.getValue() != 1) continue;
            if (!selected.isEmpty() && !selected.contains(student.roleId)) continue;
            if (unselected.contains(student.roleId)) continue;
            students.add(student);
        }
        return students;
    }

    static Double maxMarks(JsonObject test) {
        if (test.has("maxMarks") && !test.get("maxMarks").isJsonNull()) return test.get("maxMarks").getAsDouble();
        if (test.has("questions")) return (double) test.getAsJsonArray("questions").size();
        return null;
    }

    /** Each student's (user id) attempts in order, as scores: offline marks, or online submissions. */
    Map<Integer, List<Double>> attempts(Store.Batch batch, JsonObject test) {
        Map<Integer, List<Double>> attempts = new LinkedHashMap<>();
        if (type(test) == OFFLINE) {
            if (test.has("marks")) {
                for (JsonElement element : test.getAsJsonArray("marks")) {
                    JsonObject mark = element.getAsJsonObject();
                    Integer present = Json.integer(mark, "isPresent");
                    if (present == null || present != 1 || mark.get("marks").isJsonNull()) continue;
                    Store.User student = store.userByRoleId(Store.STUDENT, mark.get("studentId").getAsInt());
                    if (student == null) continue;
                    List<Double> list = new ArrayList<>();
                    list.add(mark.get("marks").getAsDouble());
                    attempts.put(student.id, list);
                }
            }
        } else if (test.has("submissions")) {
            for (JsonElement element : test.getAsJsonArray("submissions")) {
                JsonObject submission = element.getAsJsonObject();
                attempts.computeIfAbsent(submission.get("userId").getAsInt(), k -> new ArrayList<>())
                        .add(submission.get("score").getAsDouble());
            }
        }
        return attempts;
    }

    // endregion

    // region tutor

    /** BatchStats: counts, marks of each student, averages, selection and the practice details. */
    private JsonElement stats(Request request) {
        Found found = owned(request);
        JsonObject test = found.test;
        List<Store.User> students = students(found.batch, test);
        Map<Integer, List<Double>> attempts = attempts(found.batch, test);
        JsonArray rows = new JsonArray();
        double sum = 0;
        Double highest = null;
        int appeared = 0;
        for (Store.User student : students) {
            List<Double> scores = attempts.get(student.id);
            Double score = scores == null ? null : scores.get(0);
            if (score != null) {
                appeared++;
                sum += score;
                highest = highest == null ? score : Math.max(highest, score);
            }
            rows.add(Json.obj("studentId", student.roleId, "name", student.name, "marks", score,
                    "isPresent", score == null ? 0 : 1));
        }
        List<Integer> selected = ids(test, "selectedIds");
        JsonArray selectedIds = new JsonArray();
        if (selected.isEmpty()) {
            for (Store.User student : students) selectedIds.add(student.roleId);
        } else {
            for (Integer id : selected) selectedIds.add(id);
        }
        JsonObject practice = test.has("practice") ? test.getAsJsonObject("practice") : null;
        JsonObject details = Json.obj("testId", Json.integer(test, "testId"), "batchId", found.batch.id,
                "numberOfQuestions", practice != null ? (Object) Json.integer(practice, "totalQuestions")
                        : (test.has("questions") ? test.getAsJsonArray("questions").size() : 0),
                "marks", practice == null ? null : Json.obj("positive", practice.get("correctMarks"), "negative", practice.get("incorrectMarks")),
                "practiceTestUrls", practice == null ? null : practice.get("attachments"));
        // a practice paper stays editable until a student has submitted it
        boolean submitted = test.has("submissions") && test.getAsJsonArray("submissions").size() > 0;
        return Json.obj("data", Json.obj(
                "testName", Json.str(test, "testName"),
                "totalStudents", students.size(),
                "appearedStudents", appeared,
                "averageMarks", appeared == 0 ? null : Math.round(sum / appeared * 100) / 100.0,
                "highestMarks", highest,
                "maxMarks", maxMarks(test),
                "isEditable", type(test) == PRACTICE && submitted ? 0 : 1,
                "isAllSelected", selected.isEmpty() ? 1 : 0,
                "selectedStudentsIds", selectedIds,
                "unselectedStudentsIds", Json.GSON.toJsonTree(ids(test, "unselectedIds")),
                "students", rows,
                "sectionMarks", test.get("sectionMarks"),
                "testDetails", details));
    }

    /**
     * {maxMarks, sendSms, paidIds, studentMarks: [{studentId, marks, isPresent}]}: the offline
     * marks, replacing what was there; marks run from 0 to maxMarks. With sendSms the present
     * students among paidIds are texted their marks ("smsSentTo").
     */
    private JsonElement uploadMarks(Request request) {
        Found found = owned(request);
        JsonObject test = found.test;
        if (type(test) != OFFLINE) throw new ApiException(400, "Marks of an online test come from its attempts");
        JsonObject body = request.body;
        if (!body.has("studentMarks") || !body.get("studentMarks").isJsonArray() || body.getAsJsonArray("studentMarks").size() == 0) {
            throw new ApiException(400, "Enter the marks of at least one student");
        }
        Double max = body.has("maxMarks") && !body.get("maxMarks").isJsonNull() ? Double.valueOf(body.get("maxMarks").getAsDouble()) : maxMarks(test);
        List<Integer> allowed = new ArrayList<>();
        for (Store.User student : students(found.batch, test)) allowed.add(student.roleId);
        JsonArray marks = new JsonArray();
        List<Integer> present = new ArrayList<>();
        for (JsonElement element : body.getAsJsonArray("studentMarks")) {
            JsonObject item = element.getAsJsonObject();
            Integer studentId = Json.integer(item, "studentId");
            if (studentId == null || !allowed.contains(studentId)) throw new ApiException(404, "No student " + studentId + " in this test");
            Integer isPresent = Json.integer(item, "isPresent");
            Double value = item.has("marks") && !item.get("marks").isJsonNull() ? item.get("marks").getAsDouble() : null;
            boolean here = isPresent != null && isPresent == 1 && value != null;
            if (here && (value < 0 || (max != null && value > max))) {
                throw new ApiException(400, "Marks must be between 0 and " + (max == null ? "the maximum" : max));
            }
            if (here) present.add(studentId);
            marks.add(Json.obj("studentId", studentId, "marks", here ? value : null, "isPresent", here ? 1 : 0));
        }
        test.add("marks", marks);
        if (max != null) test.addProperty("maxMarks", max);
        JsonArray smsSentTo = new JsonArray();
        if (body.has("sendSms") && body.get("sendSms").getAsBoolean()) {
            for (Integer id : ids(body, "paidIds")) if (present.contains(id)) smsSentTo.add(id);
        }
        test.add("smsSentTo", smsSentTo);
        return Json.obj("message", "Marks uploaded", "data", Json.obj("appearedStudents", present.size(), "smsSent", smsSentTo.size()));
    }

    /** {totalStudents, attendees, sections: [TestSections]}: section-wise marks of the test as a whole. */
    private JsonElement uploadSectionMarks(Request request) {
        Found found = owned(request);
        JsonObject body = request.body;
        if (!body.has("sections") || body.getAsJsonArray("sections").size() == 0) throw new ApiException(400, "Enter the marks of at least one section");
        Integer attendees = Json.integer(body, "attendees");
        Integer total = Json.integer(body, "totalStudents");
        if (attendees == null || total == null || attendees < 0 || attendees > total) throw new ApiException(400, "Attendees must be between 0 and the number of students");
        found.test.add("sectionMarks", body.get("sections"));
        found.test.addProperty("sectionAttendees", attendees);
        return Json.message("Section marks uploaded");
    }

    private JsonElement delete(Request request) {
        Found found = owned(request);
        String batchCode = request.query.get("batchCode");
        if (batchCode != null && !batchCode.equalsIgnoreCase(found.batch.code)) throw new ApiException(404, "Test not found in " + batchCode);
        found.batch.tests.remove(found.test);
        return Json.message("Test deleted");
    }

    private static Instant instant(String time) {
        if (Json.isBlank(time)) return null;
        try {
            return Instant.parse(time);
        } catch (DateTimeParseException e) {
            throw new ApiException(400, "Invalid time " + time);
        }
    }

    /**
     * {startTime, endTime, resultTime, numberOfAttempts, sendSMS, resultSMS, resultCheck} (only
     * the keys sent): a test's timings and settings. A start must come before the end, and a
     * result time may not come before the end.
     */
    private JsonElement update(Request request) {
        Found found = owned(request);
        JsonObject test = found.test;
        JsonObject body = request.body;
        String start = body.has("startTime") ? Json.str(body, "startTime") : Json.str(test, "startTime");
        String end = body.has("endTime") ? Json.str(body, "endTime") : Json.str(test, "endTime");
        Instant startAt = instant(start);
        Instant endAt = instant(end);
        if (type(test) != OFFLINE && startAt != null && endAt != null && !endAt.isAfter(startAt)) {
            throw new ApiException(400, "The test must end after it starts");
        }
        Instant resultAt = instant(Json.str(body, "resultTime"));
        if (resultAt != null && endAt != null && resultAt.isBefore(endAt)) throw new ApiException(400, "Results can't be out before the test ends");
        Integer attempts = Json.integer(body, "numberOfAttempts");
        if (attempts != null && attempts < -1) throw new ApiException(400, "Invalid number of attempts");
        for (String key : new String[]{"startTime", "endTime", "resultTime", "numberOfAttempts", "sendSMS", "resultSMS", "resultCheck"}) {
            if (body.has(key)) test.add(key, body.get(key));
        }
        JsonObject data = test.deepCopy();
        Integer onlineType = Json.integer(test, "onlineTestType");
        // a CMS test's questions are edited next, in the CMS editor
        if (type(test) == ONLINE && onlineType != null && onlineType == CLP_CMS) {
            data.addProperty("cmsUrl", baseUrl.get() + "cms/tests/" + Json.integer(test, "testId") + "/edit");
        }
        return Json.obj("message", "Test updated", "data", data);
    }

    /**
     * {attachments|null, correctMarks, incorrectMarks, unattemptedMarks, totalQuestions}: a
     * practice paper's marking scheme, and its paper while no student has submitted it (null
     * attachments keep the paper).
     */
    private JsonElement updatePractice(Request request) {
        Found found = owned(request);
        JsonObject test = found.test;
        if (type(test) != PRACTICE) throw new ApiException(400, "Not a practice test");
        JsonObject body = request.body;
        Integer total = Json.integer(body, "totalQuestions");
        if (total == null || total <= 0) throw new ApiException(400, "Enter the number of questions");
        if (!body.has("correctMarks") || body.get("correctMarks").getAsDouble() <= 0) throw new ApiException(400, "Marks for a correct answer must be more than 0");
        JsonObject practice = test.has("practice") ? test.getAsJsonObject("practice") : new JsonObject();
        boolean submitted = test.has("submissions") && test.getAsJsonArray("submissions").size() > 0;
        if (body.has("attachments") && !body.get("attachments").isJsonNull()) {
            if (submitted) throw new ApiException(409, "Students have already attempted this paper");
            practice.add("attachments", body.get("attachments"));
        }
        practice.addProperty("totalQuestions", total);
        practice.add("correctMarks", body.get("correctMarks"));
        practice.add("incorrectMarks", body.get("incorrectMarks"));
        practice.add("unattemptedMarks", body.get("unattemptedMarks"));
        test.add("practice", practice);
        test.addProperty("maxMarks", total * body.get("correctMarks").getAsDouble());
        return Json.obj("message", "Practice test updated", "data", test);
    }

    // endregion

    // region student

    private static String grade(Double score, Double max) {
        if (score == null || max == null || max <= 0) return null;
        double percent = score * 100 / max;
        if (percent >= 90) return "a+";
        if (percent >= 75) return "a";
        if (percent >= 60) return "b";
        if (percent >= 40) return "c";
        return "d";
    }

    /** 1 + the number of students whose first score beats this one (0 with no score). */
    private static int rank(Double score, Map<Integer, List<Double>> attempts) {
        if (score == null) return 0;
        int rank = 1;
        for (List<Double> scores : attempts.values()) if (scores.get(0) > score) rank++;
        return rank;
    }

    /** Right answers per section of the submission, with each section's question count. */
    private static JsonArray sections(JsonObject test, JsonObject submission) {
        JsonArray sections = new JsonArray();
        if (!test.has("questions") || submission == null) return sections;
        Map<String, int[]> bySection = new LinkedHashMap<>();
        JsonObject answers = submission.getAsJsonObject("answers");
        for (JsonElement element : test.getAsJsonArray("questions")) {
            JsonObject question = element.getAsJsonObject();
            int[] counts = bySection.computeIfAbsent(Json.str(question, "section"), k -> new int[2]);
            counts[1]++;
            String id = question.get("id").getAsString();
            if (answers != null && answers.has(id) && !answers.get(id).isJsonNull()
                    && answers.get(id).getAsInt() == question.get("answer").getAsInt()) counts[0]++;
        }
        for (Map.Entry<String, int[]> section : bySection.entrySet()) {
            sections.add(Json.obj("sectionName", section.getKey(), "scoredMarks", (double) section.getValue()[0],
                    "maxMarks", (double) section.getValue()[1]));
        }
        return sections;
    }

    private JsonObject attempt(JsonObject test, Double score, Double max, int rank, Double highest, Double average,
                               JsonObject submission) {
        return Json.obj("scoredMarks", score, "maxMarks", max, "rank", rank, "maxScoredMarks", highest,
                "studentObtainedGrade", grade(score, max), "avgGrade", grade(average, max),
                "studentTimeTaken", submission == null ? null : Json.str(submission, "timeTaken"),
                "avgTimeTaken", null,
                "solutionUrl", type(test) == OFFLINE ? null : baseUrl.get() + "tests/" + Json.integer(test, "testId") + "/solutions",
                "sectionsList", sections(test, submission));
    }

    /**
     * StudentTestStatsv2 of the caller: the first and (with two or more) the last attempt, rank
     * and highest among the first attempts, the peer-challenge cards of an online test, and the
     * score card to share.
     */
    private JsonElement performance(Request request) {
        Store.User user = caller(request);
        Found found = find(request);
        if (!found.batch.members.containsKey(user.id)) throw new ApiException(403, "You are not a student of this batch");
        JsonObject test = found.test;
        Map<Integer, List<Double>> attempts = attempts(found.batch, test);
        List<Double> mine = attempts.get(user.id);
        Double max = maxMarks(test);
        Double highest = null;
        double sum = 0;
        for (List<Double> scores : attempts.values()) {
            highest = highest == null ? scores.get(0) : Math.max(highest, scores.get(0));
            sum += scores.get(0);
        }
        Double average = attempts.isEmpty() ? null : sum / attempts.size();
        List<JsonObject> submissions = new ArrayList<>();
        if (test.has("submissions")) {
            for (JsonElement element : test.getAsJsonArray("submissions")) {
                if (element.getAsJsonObject().get("userId").getAsInt() == user.id) submissions.add(element.getAsJsonObject());
            }
        }
        JsonObject first = null;
        JsonObject last = null;
        if (mine != null) {
            first = attempt(test, mine.get(0), max, rank(mine.get(0), attempts), highest, average, submissions.isEmpty() ? null : submissions.get(0));
            if (mine.size() > 1) {
                Double score = mine.get(mine.size() - 1);
                last = attempt(test, score, max, rank(score, attempts), highest, average, submissions.get(submissions.size() - 1));
            }
        } else if (type(test) == OFFLINE && test.has("marks")) {
            // marks are out and the student was absent
            first = attempt(test, null, max, 0, highest, average, null);
        }
        Instant end = instant(Json.str(test, "endTime"));
        boolean ended = end != null && end.isBefore(Instant.now());
        JsonObject challengesCard = null;
        JsonObject canWinCard = null;
        JsonObject challengeCta = null;
        if (type(test) == ONLINE && mine != null) {
            String scoreboard = baseUrl.get() + "peer-challenge/" + Json.integer(test, "batchTestId") + "/scoreboard";
            challengesCard = Json.obj("title", "Peer challenges",
                    "scoreboardCard", Json.obj("heading", "You're missing out on points", "headingColor", "#009AE0",
                            "backgroundUrl", null, "info", null, "info2", null, "footer", null,
                            "cta", Json.obj("text", "View scoreboard", "textColor", "#009AE0",
                                    "deeplink", Json.obj("screen", "UTIL_BROWSER", "paramOne", scoreboard))));
            canWinCard = Json.obj("text", "Win " + CHALLENGE_WON + " points for every challenge you win", "textColor", "#000000",
                    "leftIcon", null, "how", Json.obj("ifWon", CHALLENGE_WON, "ifLost", CHALLENGE_LOST, "whenNotAttempted", CHALLENGE_NOT_ATTEMPTED));
            challengeCta = Json.obj("text", "Challenge more friends",
                    "deeplink", Json.obj("screen", "PEER_CHALLENGE",
                            "paramOne", baseUrl.get() + "peer-challenge/" + Json.integer(test, "batchTestId") + "?u={hash}"));
        }
        JsonObject share = mine == null ? null : Json.obj("shareText", "I scored in " + Json.str(test, "testName") + "!",
                "footerTextColor", "#FFFFFF",
                "templateData", Json.obj("titleColor", "#222222", "footerTitle", null, "footerSubtitle", "Practise with me"));
        return Json.obj("data", Json.obj(
                "testId", mine == null && type(test) != OFFLINE ? -1 : Json.integer(test, "testId"),
                "limit", LEADERBOARD_LIMIT,
                "resultLabel", mine == null ? null : (ended ? "Final result" : "Result till now"),
                "isReattemptDisabled", ended ? 1 : 0,
                "firstAttempt", first,
                "lastAttempt", last,
                "challengesCard", challengesCard,
                "canWinCard", canWinCard,
                "challengeFriendCTA", challengeCta,
                "shareabilityData", share));
    }

    /** The batch's students by their first score, best first, at most ?limit of them: {rank, name, marks}. */
    private JsonElement leaderboard(Request request) {
        Store.User user = caller(request);
        Found found = find(request);
        boolean owner = user.type == Store.TUTOR && user.roleId == found.batch.ownerTutorId;
        if (!owner && !found.batch.members.containsKey(user.id)) throw new ApiException(403, "You are not a student of this batch");
        Integer limit = request.intQuery("limit");
        Map<Integer, List<Double>> attempts = attempts(found.batch, found.test);
        List<Map.Entry<Integer, List<Double>>> sorted = new ArrayList<>(attempts.entrySet());
        sorted.sort((a, b) -> Double.compare(b.getValue().get(0), a.getValue().get(0)));
        JsonArray rows = new JsonArray();
        for (Map.Entry<Integer, List<Double>> entry : sorted) {
            if (limit != null && rows.size() >= limit) break;
            Store.User student = store.users.get(entry.getKey());
            rows.add(Json.obj("rank", rank(entry.getValue().get(0), attempts), "name", student == null ? null : student.name,
                    "marks", entry.getValue().get(0), "isMe", entry.getKey() == user.id ? 1 : 0));
        }
        return Json.obj("data", Json.obj("maxMarks", maxMarks(found.test), "leaderboard", rows));
    }

    // endregion
}
