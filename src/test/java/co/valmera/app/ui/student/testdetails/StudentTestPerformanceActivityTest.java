/*
 * Exercises the student's test-result screen against the seeded test server. Each test logs in and
 * creates a result through the data manager by submitting answers, fetching a test link or
 * uploading offline marks. It then opens the screen through open, which packs the test and a fixed
 * batch as extras and drains the main looper so loaded data is bound before any view is read. The
 * assertions cover the finished and ongoing layouts, the peer-challenge and how-it-works actions,
 * score-card sharing, the count of reattempts and the offline leaderboard.
 */
package co.valmera.app.ui.student.testdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.ui.common.leaderboard.LeaderBoardActivity;
import co.valmera.app.ui.student.cms.instructions.InstructionsActivity;
import co.valmera.app.ui.student.peerchallenge.PeerChallengeWebViewActivity;
import co.valmera.vs.R;

/** A student's result in a test, its reattempt, leaderboard, peer-challenge cards and score card. */
public class StudentTestPerformanceActivityTest extends AppTestBase {

    /**
     * This is the batch test id of the seeded three-question test, used by the first two tests.
     */
    private static final int SEEDED_TEST = 1;

    /**
     * Only the id, code and name are filled in, and the code matches the batch that the server
     * calls in this class use.
     */
    private JsonObject batch() {
        JsonObject batch = new JsonObject();
        batch.addProperty("batchId", 1);
        batch.addProperty("batchCode", "PHY10A");
        batch.addProperty("name", "Physics Class 10");
        return batch;
    }

    /**
     * ongoing sets EXTRA_IS_ONGOING, and the reattempt tests pass true to get the ongoing layout
     * with its reattempt button.
     */
    private StudentTestPerformanceActivity open(JsonObject test, boolean ongoing) {
        Intent intent = new Intent(app, StudentTestPerformanceActivity.class)
                .putExtra("param_test", new Gson().fromJson(test, TestBaseModel.class))
                .putExtra("param_batch_details", new Gson().fromJson(batch(), BatchBaseModel.class))
                .putExtra(StudentTestPerformanceActivity.EXTRA_IS_ONGOING, ongoing);
        StudentTestPerformanceActivity activity = Robolectric.buildActivity(StudentTestPerformanceActivity.class, intent).setup().get();
        // Results load asynchronously and are delivered on the main thread, so the looper is
        // drained before the caller reads any view.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The test as the batch's test list gives it to this student. */
    private JsonObject listed(int batchTestId) {
        for (TestBaseModel each : dataManager.fetchBatchTests("PHY10A").blockingGet().getTests()) {
            if (each.getBatchTestId() == batchTestId) return new Gson().toJsonTree(each).getAsJsonObject();
        }
        return null;
    }

    /** Answers the seeded 3-question test with two right. */
    private void attemptSeededTest() {
        // Keys are question ids and values are chosen option indices; two of the three are right,
        // which yields the 2.00 out of 3.00 checked below.
        JsonObject answers = new JsonObject();
        answers.addProperty("1", 0);
        answers.addProperty("2", 1);
        answers.addProperty("3", 0);
        JsonObject body = new JsonObject();
        body.add("answers", answers);
        dataManager.submitTest(server.batchTest(SEEDED_TEST).get("testId").getAsInt(), body).blockingGet();
    }

    @Test
    public void resultShowsScoreRankSectionsAndChallengesFriends() {
        login("9000000002");
        attemptSeededTest();
        StudentTestPerformanceActivity activity = open(server.batchTest(SEEDED_TEST), false);

        assertEquals(View.VISIBLE, activity.ll_done_test.getVisibility());
        // Marks are shown with two decimals, and the maximum is shown with a leading " /".
        assertEquals("2.00", activity.firstObtainedMarks.getText().toString());
        assertEquals(" /3.00", activity.firstMaxMarks.getText().toString());
        assertEquals("1", activity.firstObtainedRank.getText().toString());
        // The adapter holds one row per section of the seeded test, which is two here.
        assertEquals(2, activity.rv_sections_done_first_attempt.getAdapter().getItemCount());
        assertEquals("Final result", activity.tv_label_result.getText().toString());

        // button is the challenge-friends action, and its intent must already have the user hash
        // in place of the placeholder.
        activity.button.performClick();
        Intent challenge = shadowOf(activity).getNextStartedActivity();
        assertEquals(PeerChallengeWebViewActivity.class.getName(), challenge.getComponent().getClassName());
        assertEquals(server.baseUrl() + "peer-challenge/" + SEEDED_TEST + "?u=" + dataManager.getUserHash(),
                challenge.getStringExtra("PARAM_URL"));

        // The looper is drained so the dialog is showing before ShadowDialog is asked for the
        // latest one.
        activity.tvHow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvWon)).getText().toString());
    }

    @Test
    public void scoreCardIsSharedWithItsMessage() {
        login("9000000002");
        attemptSeededTest();
        StudentTestPerformanceActivity activity = open(server.batchTest(SEEDED_TEST), false);
        // tvTitle4 shows the score with one decimal, unlike the two decimals of the marks fields.
        assertEquals("2.0", activity.tvTitle4.getText().toString());

        // The share button fires an ACTION_SEND whose text is the score-card message.
        activity.llShareWhatsAppButton.performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("I scored in Motion unit test!", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void reattemptBeforeTheDeadlineRecordsANewAttempt() {
        login("9000000002");
        JsonObject open = new JsonObject();
        open.addProperty("testName", "Waves weekly");
        // The test has type 2, an end time well ahead, two attempts allowed and a single question.
        open.addProperty("testType", 2);
        open.addProperty("endTime", "2099-01-01T10:00:00Z");
        open.addProperty("numberOfAttempts", 2);
        JsonArray questions = new JsonArray();
        questions.add(new Gson().fromJson("{\"id\":1,\"section\":\"Waves\",\"text\":\"A wave carries\",\"options\":[\"energy\",\"mass\"],\"answer\":0}", JsonObject.class));
        open.add("questions", questions);
        // addBatchTest returns the id of the new batch test, which the later calls use.
        int batchTestId = server.addBatchTest("PHY10A", open);
        JsonObject body = new JsonObject();
        body.add("answers", new Gson().fromJson("{\"1\":0}", JsonObject.class));
        // Submitting answers directly gives a result but is not counted as an attempt: the screen
        // still shows two left, and the server lists an attempt only after the reattempt tap.
        dataManager.submitTest(server.batchTest(batchTestId).get("testId").getAsInt(), body).blockingGet();

        StudentTestPerformanceActivity activity = open(listed(batchTestId), true);
        assertEquals("By Asha Rao", activity.tv_assignee_name.getText().toString());
        assertEquals(View.VISIBLE, activity.ll_ongoing_test.getVisibility());
        assertEquals("You have 2 attempts left before the deadline", activity.tvReattemptsLeft.getText().toString());

        // The tap records an attempt on the server, starts the instructions screen and finishes
        // this one.
        activity.btnReattemptTest.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.testAttempts(batchTestId).size());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstructionsActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void attemptsLeftFallWithEachAttemptUntilNoLinkIsGiven() {
        login("9000000002");
        JsonObject twice = new JsonObject();
        twice.addProperty("testName", "Heat weekly");
        twice.addProperty("testType", 2);
        twice.addProperty("endTime", "2099-01-01T10:00:00Z");
        twice.addProperty("numberOfAttempts", 2);
        int batchTestId = server.addBatchTest("PHY10A", twice);
        // Fetching the test link counts as one attempt, so the screen opens with one attempt left.
        dataManager.fetchTestLink(batchTestId).blockingGet();

        StudentTestPerformanceActivity activity = open(listed(batchTestId), true);
        assertEquals("You have 1 attempts left before the deadline", activity.tvReattemptsLeft.getText().toString());
        activity.btnReattemptTest.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After the second attempt none remain, so a freshly opened screen hides the button and
        // the server refuses another link. blockingGet surfaces that refusal as a
        // RuntimeException.
        assertEquals(View.GONE, open(listed(batchTestId), true).btnReattemptTest.getVisibility());
        assertThrows(RuntimeException.class, () -> dataManager.fetchTestLink(batchTestId).blockingGet());
        // The two attempts are the direct link fetch and the reattempt tap, and the refused fetch
        // adds none.
        assertEquals(2, server.testAttempts(batchTestId).size());
    }

    @Test
    public void offlineResultOpensTheBatchLeaderboard() {
        // The offline marks are uploaded under this first login, and the student logs in
        // afterwards to view them.
        login("9000000001");
        JsonObject offline = new JsonObject();
        offline.addProperty("testName", "Optics quiz");
        // Type 1 with maxMarks and no questions makes an offline test whose marks are entered by
        // hand.
        offline.addProperty("testType", 1);
        offline.addProperty("maxMarks", 50);
        int batchTestId = server.addBatchTest("PHY10A", offline);
        // The single entry marks student 201 as present with 42 marks. That is the figure the
        // result screen shows once the next login opens it.
        JsonObject marks = new Gson().fromJson("{\"studentMarks\":[{\"studentId\":201,\"marks\":42,\"isPresent\":1}]}", JsonObject.class);
        dataManager.uploadTestMarks(batchTestId, marks).blockingGet();
        login("9000000002");

        StudentTestPerformanceActivity activity = open(server.batchTest(batchTestId), false);
        assertEquals("42.00", activity.firstObtainedMarks.getText().toString());
        // For an offline result, the solution button's text reads as the leaderboard action
        // instead.
        assertEquals("View Leaderboard", activity.firstViewSolutionButton.getText().toString());
        activity.firstViewSolutionButton.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LeaderBoardActivity.class.getName(), intent.getComponent().getClassName());

        // The captured intent is replayed to build the leaderboard screen itself.
        LeaderBoardActivity board = Robolectric.buildActivity(LeaderBoardActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.LinearLayout rows = board.findViewById(R.id.ll_leaderboard);
        // There is one row, showing the rank followed by the name, and the empty-list message
        // stays hidden.
        assertEquals(1, rows.getChildCount());
        assertEquals("1. Ravi Kumar", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_stat_name)).getText().toString());
        assertFalse(board.findViewById(R.id.tv_leaderboard_empty).isShown());
    }
}
