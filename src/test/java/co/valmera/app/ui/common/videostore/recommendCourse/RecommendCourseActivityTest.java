/*
 * Runs the recommend-course screen for course 1. Done is first refused with no recipients, then
 * the picker's result fills the recipient list, a message is typed, SMS is ticked and the
 * recommendation is sent. The check then goes to the test server: it must hold one recommendation
 * with the title, message and SMS flag, and a picked student's newest notification must join title
 * and message. students() reads recipients straight from the data manager, so the test hands back
 * real recipient objects as the picker would.
 */
package co.valmera.app.ui.common.videostore.recommendCourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;

import co.valmera.app.ui.common.views.DonutProgress;
import android.widget.CheckBox;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUser;
import co.valmera.app.ui.common.videostore.editCourse.EditCourseActivityTest;
import co.valmera.app.ui.common.videostore.recommendCourse.selectReceipt.RecommendReceiptActivity;
import co.valmera.vs.R;

/** A tutor recommends a course to the students picked, and each of them is notified. */
public class RecommendCourseActivityTest extends AppTestBase {

    @Before
    public void logInAsAsha() {
        // Every test here runs as the tutor account, which is logged in before each one.
        login("9000000001");
    }

    @Test
    public void recommendationReachesThePickedStudents() {
        // The fourth argument of newIntent is the text the title field shows, as the next assert
        // checks; the trailing null is passed as it is.
        RecommendCourseActivity screen = Robolectric.buildActivity(RecommendCourseActivity.class,
                RecommendCourseActivity.Companion.newIntent(app, 1, "Physics Crash Course", "Crash course for boards", null)).setup().get();
        assertEquals("Crash course for boards", ((EditText) screen.findViewById(R.id.et_recommend_title)).getText().toString());

        ((View) screen.findViewById(R.id.b_done)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A Done with no recipients only shows this snackbar text, read with the edit-course
        // test's helper.
        assertEquals(app.getString(R.string.please_select_atleast_one_recipient),
                EditCourseActivityTest.snackbarText(screen.getWindow().getDecorView()));

        ((View) screen.findViewById(R.id.iv_add_recipient)).performClick();
        // The add button must start the picker for a result, with request code 169.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(RecommendReceiptActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(169, picker.requestCode);
        ArrayList<RecommendUser> picked = new ArrayList<>();
        // Two fetched students are picked by name prefix. The result uses the same extra key the
        // picker screen's own test reads back.
        for (RecommendUser user : students()) {
            if (user.getName().startsWith("Ravi") || user.getName().startsWith("Neha")) picked.add(user);
        }
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("extra_selected_items", picked));
        // Each picked user becomes one row in the recipients list.
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.rv_recipients)).getAdapter().getItemCount());

        ((EditText) screen.findViewById(R.id.et_recommend_text)).setText("Revise all of mechanics in two weeks");
        // The donut shows 36, which is the number of characters in the message just typed.
        assertEquals("36", ((DonutProgress) screen.findViewById(R.id.donut_progress)).getText());
        ((CheckBox) screen.findViewById(R.id.cb_send_sms)).setChecked(true);
        ((View) screen.findViewById(R.id.b_done)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one recorded recommendation shows that the earlier refused Done sent nothing.
        List<JsonObject> sent = server.courseRecommendations();
        assertEquals(1, sent.size());
        assertEquals("Crash course for boards", sent.get(0).get("title").getAsString());
        assertEquals("Revise all of mechanics in two weeks", sent.get(0).get("message").getAsString());
        assertTrue(sent.get(0).get("sendSms").getAsBoolean());
        // The student is looked up on the server by phone to get their id, and the last entry of
        // their notifications is expected to be the one from this send.
        int ravi = server.findUser("919000000002").get("id").getAsInt();
        List<JsonObject> toRavi = server.receivedNotifications(ravi);
        assertEquals("Crash course for boards: Revise all of mechanics in two weeks",
                toRavi.get(toRavi.size() - 1).get("message").getAsString());
        // A successful send finishes the screen.
        assertTrue(screen.isFinishing());
    }

    /**
     * Fetches recipients synchronously; blockingGet waits for the single response, whose data
     * holds the list.
     */
    private List<RecommendUser> students() {
        return dataManager.fetchRecommendRecipients(1, 1, 20, "", new HashMap<>()).blockingGet().getData().getList();
    }
}
