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

/** E5: the student answers the in-app test question by question and the server marks it. */
public class TestTakingActivityTest extends AppTestBase {

    private static void choose(TestTakingActivity activity, int option) {
        ViewGroup question = (ViewGroup) activity.frame_ques_container.getChildAt(0);
        RadioGroup options = (RadioGroup) question.getChildAt(1);
        ((RadioButton) options.getChildAt(option)).performClick();
    }

    @Test
    public void answersAreSubmittedAndMarkedByTheServer() {
        login("9000000002");
        int testId = dataManager.fetchTestLink(1).blockingGet().getData().getTestId();
        Intent intent = new Intent(app, TestTakingActivity.class).putExtra("PARAM_TEST_ID", testId);
        TestTakingActivity activity = Robolectric.buildActivity(TestTakingActivity.class, intent).setup().get();

        choose(activity, 0); // right
        activity.ll_next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        choose(activity, 0); // wrong
        activity.tv_submit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<JsonObject> submissions = server.testSubmissions(testId);
        assertEquals(1, submissions.size());
        assertEquals(1, submissions.get(0).get("score").getAsInt());
        assertEquals(3, submissions.get(0).get("total").getAsInt());
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You scored 1 out of 3", ((TextView) result.findViewById(android.R.id.message)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
