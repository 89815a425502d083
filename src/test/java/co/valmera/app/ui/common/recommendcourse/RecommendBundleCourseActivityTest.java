/*
 * Tests for the recommended-bundle screen. The screen opens with a course id and the course's
 * overview turned into a JSON string by Gson. It shows the course and a list of recommended
 * courses with checkboxes. The bottom button creates one order on the fake server for the chosen
 * courses and starts the online payment activity. The tests then drive that payment activity: pay
 * now, mark the payment paid on the server, and check the payment. They pass its result back to
 * the bundle screen, which enrols the buyer and finishes. Without a PARAM_STATE extra, the button
 * first opens a state picker; a state picked there with set-as-default ticked is saved once
 * payment succeeds.
 */
package co.valmera.app.ui.common.recommendcourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.videostore.overview.GetOverviewModel;
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity;
import co.valmera.vs.R;

public class RecommendBundleCourseActivityTest extends AppTestBase {

    /**
     * A RecyclerView creates no view holders until it has been measured and laid out. Exact 1080
     * by 1920 specs give it room for its first rows, so findViewHolderForAdapterPosition returns
     * them instead of null.
     */
    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The course plus a chosen recommended one are priced and paid as one order, which enrols the student in both. */
    @Test
    public void buyingABundleEnrolsInEachChosenCourseOnceCharged() {
        login("9000000005");
        int userId = dataManager.getUserId();
        // Reads the overview from the fake server, so the screen gets the same model the app would
        // pass it.
        GetOverviewModel overview = dataManager.fetchCourseOverview(1).blockingGet();
        Intent open = new Intent(app, RecommendBundleCourseActivity.class)
                .putExtra(RecommendBundleCourseActivity.COURSE_ID, 1)
                .putExtra("PARAM_IS_COUPON_APPLIED", 0)
                .putExtra("PARAM_STATE", "Karnataka")
                .putExtra(RecommendBundleCourseActivity.COURSE_OVERVIEW_MODEL,
                        new Gson().toJson(overview.getOverViewModel().getOverViewCourseModel()));
        RecommendBundleCourseActivity screen = Robolectric.buildActivity(RecommendBundleCourseActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Physics Crash Course", ((TextView) screen.findViewById(R.id.selectedCourse).findViewById(R.id.heading)).getText().toString());

        RecyclerView recommended = screen.findViewById(R.id.rv_courseList);
        layOut(recommended);
        // Two recommended courses are listed; only the first is ticked below.
        assertEquals(2, recommended.getAdapter().getItemCount());
        CheckBox organic = recommended.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_bundle_course);
        assertEquals("Organic Chemistry", organic.getText().toString());
        organic.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With the state already given by the extra, this click relabels the button and starts the
        // payment activity.
        screen.findViewById(R.id.btn_bottom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 1500 + 999 rupees, in paise.
        assertEquals("Pay ₹ 2499", ((Button) screen.findViewById(R.id.btn_bottom)).getText().toString());
        Intent payIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommonOnlinePayActivity.class.getName(), payIntent.getComponent().getClassName());
        // The label shows 2499 rupees, while the extra carries 2499 × 100 = 249900 paise.
        assertEquals(249900L, payIntent.getLongExtra("PARAM_AMOUNT", 0));
        // The newest order is last, and its id is the one handed to the payment screen.
        JsonObject order = server.courseOrders().get(server.courseOrders().size() - 1);
        assertEquals(payIntent.getStringExtra("PARAM_ID"), order.get("id").getAsString());
        // Gson parses numbers in an untyped List as Double, so each id goes through
        // Number.intValue before being compared with List.of(1, 3). This is the base course
        // followed by the ticked one.
        assertEquals(List.of(1, 3), new Gson().fromJson(order.get("courseIds"), List.class).stream()
                .map(id -> ((Number) id).intValue()).collect(java.util.stream.Collectors.toList()));

        CommonOnlinePayActivity pay = Robolectric.buildActivity(CommonOnlinePayActivity.class, payIntent).setup().get();
        pay.findViewById(R.id.btn_pay_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String paymentOrderId = server.lastPaymentOrderId();
        // After pay now, the payment order exists as NEW and no course is bought yet, so enrolment
        // waits until the charge is confirmed.
        assertEquals("NEW", server.paymentOrder(paymentOrderId).get("status").getAsString());
        assertFalse(server.hasBoughtCourse(userId, 1));

        // Marks the payment paid on the server side; the check-payment button then reads that
        // status.
        server.markOrderPaid(paymentOrderId);
        pay.findViewById(R.id.btn_check_payment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Passes the payment activity's result to the bundle screen, and that is what triggers the
        // enrolment asserted next.
        shadowOf(screen).receiveResult(payIntent, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(server.hasBoughtCourse(userId, 1));
        assertTrue(server.hasBoughtCourse(userId, 3));
        // Course 4 was not in the order, so it is not bought.
        assertFalse(server.hasBoughtCourse(userId, 4));
        // The state from the PARAM_STATE extra is stored on the order.
        assertEquals("Karnataka", server.courseOrders().get(server.courseOrders().size() - 1).get("state").getAsString());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** A state picked on the bundle screen with "set as default" ticked is saved as the buyer's once the bundle is paid. */
    @Test
    public void theStateSetAsDefaultIsSavedWithThePayment() {
        login("9000000007");
        GetOverviewModel overview = dataManager.fetchCourseOverview(1).blockingGet();
        Intent open = new Intent(app, RecommendBundleCourseActivity.class)
                .putExtra(RecommendBundleCourseActivity.COURSE_ID, 1)
                .putExtra(RecommendBundleCourseActivity.COURSE_OVERVIEW_MODEL,
                        new Gson().toJson(overview.getOverViewModel().getOverViewCourseModel()));
        RecommendBundleCourseActivity screen = Robolectric.buildActivity(RecommendBundleCourseActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With no PARAM_STATE extra, this click opens the state sheet instead of starting payment.
        screen.findViewById(R.id.btn_bottom).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView states = sheet.findViewById(R.id.rv_country);
        // Lays out the sheet's list for the same reason as the course list, so its first row has a
        // view holder.
        layOut(states);
        // Picks the first state; the check at the end shows it is the one saved as the default.
        states.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((CheckBox) sheet.findViewById(R.id.cb_set_def)).setChecked(true);
        // The sheet's own button goes on to create the order and start payment.
        sheet.findViewById(R.id.btn_bottom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent payIntent = shadowOf(screen).getNextStartedActivity();
        CommonOnlinePayActivity pay = Robolectric.buildActivity(CommonOnlinePayActivity.class, payIntent).setup().get();
        pay.findViewById(R.id.btn_pay_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        server.markOrderPaid(server.lastPaymentOrderId());
        pay.findViewById(R.id.btn_check_payment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(screen).receiveResult(payIntent, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        // A fresh overview from the server returns the chosen state as the selected one.
        assertEquals("Karnataka", dataManager.fetchCourseOverview(1).blockingGet().getOverViewModel().getSelectedState().getName());
    }
}
