// Stand-in for the app's backend: tests — the link a student takes a batch test by, and the attempts it records.
package co.valmera.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;
import java.util.function.Supplier;

import co.valmera.stub.Router.ApiException;
import co.valmera.stub.Router.Request;

/**
 * A batch test (by batchTestId) is opened by its batch's members while they have attempts left:
 * the server records the attempt in the test's "attempts" (user ids) and answers where it is
 * taken: a ProProfs page for onlineTestType 2, else the in-app (native) test with a CMS access
 * token for it.
 */
final class TestHandler {

    private static final int PRO_PROFS = 2;

    private final Store store;
    private final Supplier<String> baseUrl;

    TestHandler(Store store, Supplier<String> baseUrl) {
        this.store = store;
        this.baseUrl = baseUrl;
    }

    void register(Router router) {
        router.add("GET", "v1/tests/batch-tests/{batchTestId}/link", this::testLink);
        router.add("GET", "v1/tests/{testId}/questions", this::questions);
        router.add("POST", "v1/tests/{testId}/submissions", this::submit);
    }

    /** The test (by testId) in a batch the caller belongs to. */
    private JsonObject memberTest(Request request, Store.User user) {
        int testId = Integer.parseInt(request.params.get("testId"));
        for (Store.Batch batch : store.batches.values()) {
            for (JsonObject test : batch.tests) {
                Integer id = Json.integer(test, "testId");
                if (id == null || id != testId) continue;
                if (!batch.members.containsKey(user.id)) throw new ApiException(403, "You are not a student of this batch");
                return test;
            }
        }
        throw new ApiException(404, "Test not found");
    }

    /** {"data": {durationSeconds, questions: [{id, section, text, options}]}}: the answers stay on the server. */
    private JsonElement questions(Request request) {
        Store.User user = store.users.get(store.authenticate(request.bearer()).userId);
        JsonObject test = memberTest(request, user);
        JsonArray questions = new JsonArray();
        if (test.has("questions")) {
            for (JsonElement element : test.getAsJsonArray("questions")) {
                JsonObject question = element.getAsJsonObject().deepCopy();
                question.remove("answer");
                questions.add(question);
            }
        }
        Integer duration = Json.integer(test, "durationSeconds");
        return Json.obj("data", Json.obj("durationSeconds", duration == null ? 0 : duration, "questions", questions));
    }

    /**
     * {answers: {questionId: optionIndex}} -> {"data": {score, total}}: one mark per right answer;
     * the submission is kept in the test's "submissions".
     */
    private JsonElement submit(Request request) {
        Store.User user = store.users.get(store.authenticate(request.bearer()).userId);
        JsonObject test = memberTest(request, user);
        JsonObject answers = request.body != null && request.body.has("answers") ? request.body.getAsJsonObject("answers") : new JsonObject();
        int score = 0;
        int total = 0;
        if (test.has("questions")) {
            for (JsonElement element : test.getAsJsonArray("questions")) {
                JsonObject question = element.getAsJsonObject();
                total++;
                String id = question.get("id").getAsString();
                if (answers.has(id) && !answers.get(id).isJsonNull()
                        && answers.get(id).getAsInt() == question.get("answer").getAsInt()) score++;
            }
        }
        JsonArray submissions = test.has("submissions") ? test.getAsJsonArray("submissions") : new JsonArray();
        submissions.add(Json.obj("userId", user.id, "answers", answers, "score", score, "total", total));
        test.add("submissions", submissions);
        return Json.obj("message", "Test submitted", "data", Json.obj("score", score, "total", total));
    }

    /** The attempts allowed (numberOfAttempts) less those the user made; -1 (unlimited) and null (none set) stay. */
    static Integer attemptsLeft(JsonObject test, int userId) {
        Integer allowed = Json.integer(test, "numberOfAttempts");
        if (allowed == null || allowed == -1) return allowed;
        int made = 0;
        if (test.has("attempts")) for (JsonElement id : test.getAsJsonArray("attempts")) if (id.getAsInt() == userId) made++;
        return Math.max(0, allowed - made);
    }

    private JsonElement testLink(Request request) {
        Store.User user = store.users.get(store.authenticate(request.bearer()).userId);
        int batchTestId = Integer.parseInt(request.params.get("batchTestId"));
        for (Store.Batch batch : store.batches.values()) {
            for (JsonObject test : batch.tests) {
                Integer id = Json.integer(test, "batchTestId");
                if (id == null || id != batchTestId) continue;
                if (!batch.members.containsKey(user.id)) {
                    throw new ApiException(403, "You are not a student of this batch");
                }
                Integer left = attemptsLeft(test, user.id);
                if (left != null && left == 0) throw new ApiException(403, "You have no attempts left");
                JsonArray attempts = test.has("attempts") ? test.getAsJsonArray("attempts") : new JsonArray();
                attempts.add(user.id);
                test.add("attempts", attempts);
                int testId = Json.integer(test, "testId");
                Integer type = Json.integer(test, "onlineTestType");
                boolean proProfs = type != null && type == PRO_PROFS;
                JsonObject link = Json.obj("onlineTestType", type == null ? 0 : type,
                        "url", baseUrl.get() + "tests/" + testId,
                        "isNative", proProfs ? 0 : 1,
                        "testId", testId,
                        "cmsAccessToken", proProfs ? null : UUID.randomUUID().toString());
                return Json.obj("data", link);
            }
        }
        throw new ApiException(404, "Test not found");
    }
}
