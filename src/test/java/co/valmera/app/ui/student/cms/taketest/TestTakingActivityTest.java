/*
 * Tests the in-app test flow. One test starts from the instructions screen using a test link
 * fetched for the logged-in student. The other answers a test question by question until the
 * server scores the submission. choose() expects each question view to be a container whose second
 * child is the radio group of options, and the first test expects its first child to be the
 * question text. Results are checked in the server's stored submissions and in the dialog that
 * reports the score.
 */
package co.valmera.app.ui.student.cms.taketest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.ui.student.cms.instructions.InstructionsActivity;
import co.valmera.vs.R;

/** The student starts the in-app test from its instructions, answers it question by question and the server marks it. */
public class TestTakingActivityTest extends AppTestBase {

    private static void choose(TestTakingActivity activity, int option) {
        // Only the container's first child is read, the question now shown, and option indexes
        // count from 0.
        ViewGroup question = (ViewGroup) activity.frame_ques_container.getChildAt(0);
        RadioGroup options = (RadioGroup) question.getChildAt(1);
        ((RadioButton) options.getChildAt(option)).performClick();
    }

    @Test
    public void instructionsStartTheTestTheyWereGiven() {
        login("9000000002");
        // The link supplies the test id and an access token, passed on as the instructions
        // screen's extras.
        TestLinkModel.TestLink link = dataManager.fetchTestLink(1).blockingGet().getData();
        Intent intent = new Intent(app, InstructionsActivity.class)
                .putExtra("PARAM_TEST_ID", link.getTestId())
                .putExtra("PARAM_CMS_ACT", link.getCmsAccessToken());
        InstructionsActivity instructions = Robolectric.buildActivity(InstructionsActivity.class, intent).setup().get();
        // Start must launch the taking screen and finish the instructions screen.
        instructions.findViewById(R.id.b_start_test).performClick();

        Intent started = shadowOf(instructions).getNextStartedActivity();
        assertEquals(TestTakingActivity.class.getName(), started.getComponent().getClassName());
        TestTakingActivity activity = Robolectric.buildActivity(TestTakingActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup question = (ViewGroup) activity.frame_ques_container.getChildAt(0);
        // The first question's text is the container's first child.
        assertEquals("The SI unit of velocity is", ((TextView) question.getChildAt(0)).getText().toString());
        assertTrue(instructions.isFinishing());
    }

    @Test
    public void answersAreSubmittedAndMarkedByTheServer() {
        login("9000000002");
        // The test id comes from batch 1's test on the server, so this test skips the instructions
        // screen.
        int testId = server.batchTest(1).get("testId").getAsInt();
        Intent intent = new Intent(app, TestTakingActivity.class).putExtra("PARAM_TEST_ID", testId);
        TestTakingActivity activity = Robolectric.buildActivity(TestTakingActivity.class, intent).setup().get();

        choose(activity, 0); // right
        // Next moves to the second question, and idling lets it replace the first in the
        // container.
        activity.ll_next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        choose(activity, 0); // wrong
        // Submit asks for confirmation in a dialog, and its positive button sends the answers.
        activity.tv_submit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<JsonObject> submissions = server.testSubmissions(testId);
        assertEquals(1, submissions.size());
        // Two answers given, one right, against three questions: score 1, total 3.
        assertEquals(1, submissions.get(0).get("score").getAsInt());
        assertEquals(3, submissions.get(0).get("total").getAsInt());
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You scored 1 out of 3", ((TextView) result.findViewById(android.R.id.message)).getText().toString());
        // After marking, the screen sets RESULT_OK and shows the score in a new dialog.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
