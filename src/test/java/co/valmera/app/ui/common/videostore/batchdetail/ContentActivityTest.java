/*
 * Exercises course buying from a course's content screen, end to end, against the test server. The
 * flow runs in a fixed order: Buy, then a state-picking sheet when no state is saved, then a
 * course order created on the server, then CommonOnlinePayActivity started with that order's id
 * and amount. On the pay screen, "pay now" creates a payment order. "Check payment" returns
 * RESULT_OK only once the test marks that order paid, and handing that result back to the content
 * screen is what records the purchase or instalment. Amounts travel in hundredths, so 120000 is
 * shown as 1200.00. The static helpers are package-visible.
 */
package co.valmera.app.ui.common.videostore.batchdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import co.valmera.app.AppTestBase;
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity;
import co.valmera.vs.R;

public class ContentActivityTest extends AppTestBase {

    /**
     * A RecyclerView creates no view holders until it is measured and laid out, so
     * findViewHolderForAdapterPosition would return null without this. The 1080x1920 exact size
     * gives rows room to be bound.
     */
    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * Buying a course from its content: the state is asked for, the order is paid through the
     * payment screen (unpaid until the gateway charges it), and the verified payment enrols the
     * student.
     */
    @Test
    public void buyingACourseEnrolsOnlyAfterThePaymentIsCharged() {
        login("9000000002");
        // The user id is read right after login, because the server's purchase checks are keyed by
        // user id, not by phone number.
        int userId = dataManager.getUserId();
        Intent open = contentOf(120000L, 5)
                .putExtra("PARAM_TITLE", "Geometry Master");
        ContentActivity screen = Robolectric.buildActivity(ContentActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView contents = screen.findViewById(R.id.rv_contents);
        assertEquals(2, contents.getAdapter().getItemCount());
        Button buy = screen.findViewById(R.id.btn_buy_course);
        assertEquals(View.VISIBLE, buy.getVisibility());
        // The amount extra 120000 is formatted as 1200.00 in the label, which shows the amount is
        // held in hundredths.
        assertEquals(app.getString(R.string.buy_course, "1200.00"), buy.getText().toString());

        buy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No state saved yet: the state sheet asks for one before paying.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        RecyclerView states = sheet.findViewById(R.id.rv_country);
        layOut(states);
        // The row's item view is itself the RadioButton, so clicking it selects the state.
        RadioButton karnataka = (RadioButton) states.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Karnataka", karnataka.getText().toString());
        karnataka.performClick();
        // Confirming the sheet creates the course order and starts the pay screen, which is why
        // the next started activity is checked right after.
        sheet.findViewById(R.id.btn_bottom).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent payIntent = shadowOf(screen).getNextStartedActivity();
        assertNotNull(payIntent);
        assertEquals(CommonOnlinePayActivity.class.getName(), payIntent.getComponent().getClassName());
        assertEquals(120000L, payIntent.getLongExtra("PARAM_AMOUNT", 0));
        String courseOrderId = payIntent.getStringExtra("PARAM_ID");
        // The newest course order is the last in the server's list. Matching its id to PARAM_ID
        // ties the pay screen to this exact order.
        JsonObject courseOrder = server.courseOrders().get(server.courseOrders().size() - 1);
        assertEquals(courseOrderId, courseOrder.get("id").getAsString());
        assertEquals(120000L, courseOrder.get("amount").getAsLong());

        // The pay screen is built from the very intent the content screen started, so it receives
        // the same order id and amount.
        CommonOnlinePayActivity pay = Robolectric.buildActivity(CommonOnlinePayActivity.class, payIntent).setup().get();
        pay.findViewById(R.id.btn_pay_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String paymentOrderId = server.lastPaymentOrderId();
        // The payment order keeps the course order's id as its referenceId, which is how the
        // verified payment is later matched to the course.
        assertEquals(courseOrderId, server.paymentOrder(paymentOrderId).get("referenceId").getAsString());
        // The gateway stand-in answers unpaid: nothing is bought yet.
        assertFalse(pay.isFinishing());
        assertFalse(server.hasBoughtCourse(userId, 5));

        // markOrderPaid changes the payment order's state on the server, so the next "check
        // payment" sees it charged and the pay screen sets RESULT_OK.
        server.markOrderPaid(paymentOrderId);
        pay.findViewById(R.id.btn_check_payment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());

        // receiveResult delivers the pay screen's result to the content screen as if it had
        // returned from that activity. The purchase is only recorded after this, which is why
        // hasBoughtCourse was false until now.
        shadowOf(screen).receiveResult(payIntent, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.hasBoughtCourse(userId, 5));
        JsonObject paid = server.courseOrders().get(server.courseOrders().size() - 1);
        assertTrue(paid.get("paid").getAsBoolean());
        assertEquals("Karnataka", paid.get("state").getAsString());
        // The payment order is marked consumed once it has been used to record the purchase.
        assertTrue(server.paymentOrder(paymentOrderId).get("consumed").getAsBoolean());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /**
     * A student who paid the first of two instalments is asked for the second from the course's
     * content; it is paid through the payment screen and recorded only once the gateway charges it.
     */
    @Test
    public void theDueInstalmentIsRecordedOnlyAfterItIsCharged() {
        login("9000000002");
        int userId = dataManager.getUserId();
        // This seeds instalment 1 of course 2's two instalments as already paid, which is why
        // paidInstalments reads [1] before the charge and [1, 2] after it.
        server.payFirstInstalments(userId, 2, 1);
        Intent open = contentOf(100000L, 2)
                .putExtra("PURCHASED_VIA_INSTALLMENT", true);
        ActivityController<ContentActivity> controller = Robolectric.buildActivity(ContentActivity.class, open).setup();
        shadowOf(Looper.getMainLooper()).idle();

        controller.get().findViewById(R.id.btn_buy_course).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the sheet outlives the screen's recreation, e.g. on a rotation
        ContentActivity screen = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment alert = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("PaymentInstallmentBottomSheet");
        assertNotNull(alert);
        // The title names instalment 2 because the seeded first instalment is paid, leaving 2 of 2
        // due.
        assertEquals("Instalment 2 of 2 is due", ((TextView) alert.getDialog().findViewById(R.id.tv_installment_title)).getText().toString());
        alert.getDialog().findViewById(R.id.btn_pay_installment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No state saved: it is asked for before paying.
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView states = sheet.findViewById(R.id.rv_country);
        layOut(states);
        states.findViewHolderForAdapterPosition(0).itemView.performClick();
        sheet.findViewById(R.id.btn_bottom).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent payIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommonOnlinePayActivity.class.getName(), payIntent.getComponent().getClassName());
        assertEquals(100000L, payIntent.getLongExtra("PARAM_AMOUNT", 0));
        JsonObject order = server.courseOrders().get(server.courseOrders().size() - 1);
        assertEquals(payIntent.getStringExtra("PARAM_ID"), order.get("id").getAsString());
        // The order is for the due instalment, number 2, at the amount passed to the screen,
        // 100000.
        assertEquals(2, order.get("installmentNumber").getAsInt());

        CommonOnlinePayActivity pay = Robolectric.buildActivity(CommonOnlinePayActivity.class, payIntent).setup().get();
        pay.findViewById(R.id.btn_pay_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String paymentOrderId = server.lastPaymentOrderId();
        // The gateway stand-in answers unpaid: the instalment is not paid yet.
        assertFalse(pay.isFinishing());
        assertEquals(List.of(1), server.paidInstalments(userId, 2));

        server.markOrderPaid(paymentOrderId);
        pay.findViewById(R.id.btn_check_payment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // As in the purchase test, only this delivered result records instalment 2.
        shadowOf(screen).receiveResult(payIntent, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1, 2), server.paidInstalments(userId, 2));
        assertTrue(server.courseOrders().get(server.courseOrders().size() - 1).get("paid").getAsBoolean());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** The server prices the order: an amount other than the course's price makes no order and opens no payment. */
    @Test
    public void anAmountOtherThanThePriceMakesNoOrder() {
        login("9000000002");
        Intent open = contentOf(100000L, 5);
        ContentActivity screen = Robolectric.buildActivity(ContentActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The order count is taken after the screen loads, so the later comparison covers only
        // what Buy did.
        int ordersBefore = server.courseOrders().size();

        screen.findViewById(R.id.btn_buy_course).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ordersBefore, server.courseOrders().size());
        // Course 5 costs 120000, as the first test shows, but 100000 is passed here. The server
        // refuses to create the order, so no state sheet or pay screen follows, and no activity is
        // started.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    /** Picks the first state on the sheet Buy opened, and returns the payment screen it starts. */
    static Intent payInFirstState(ContentActivity screen) {
        // This expects the state sheet to be the most recently shown dialog. The caller must
        // already have clicked Buy and idled the looper.
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView states = sheet.findViewById(R.id.rv_country);
        layOut(states);
        states.findViewHolderForAdapterPosition(0).itemView.performClick();
        sheet.findViewById(R.id.btn_bottom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** A course sold in instalments shows its overview to one without a plan, and Buy orders it at its price. */
    @Test
    public void anInstalmentCourseOpensAndIsOrderedAtItsPrice() {
        login("9000000005");
        Intent detail = new Intent(app, OnlineBatchDetailActivity.class).putExtra(OnlineBatchDetailActivity.PARAM_COURSE_ID, 2);
        OnlineBatchDetailActivity overview = Robolectric.buildActivity(OnlineBatchDetailActivity.class, detail).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The overview shows the price in whole rupees, 2000. The order later carries 200000, the
        // same price in hundredths.
        assertEquals("₹ 2000", ((TextView) overview.findViewById(R.id.tv_course_overview_price)).getText().toString());
        overview.findViewById(R.id.btn_course_content).performClick();
        // The content screen is opened with the intent the overview started, so its amount and
        // course id come from the overview rather than from contentOf.
        Intent open = shadowOf(overview).getNextStartedActivity();
        ContentActivity screen = Robolectric.buildActivity(ContentActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        screen.findViewById(R.id.btn_buy_course).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent payIntent = payInFirstState(screen);
        assertEquals(200000L, payIntent.getLongExtra("PARAM_AMOUNT", 0));
        JsonObject order = server.courseOrders().get(server.courseOrders().size() - 1);
        assertEquals(payIntent.getStringExtra("PARAM_ID"), order.get("id").getAsString());
        assertEquals(200000L, order.get("amount").getAsLong());
    }

    /** With the course's coupon applied, the order and its payment are at the coupon's price, and once charged it enrols. */
    @Test
    public void theCouponsPriceIsWhatIsCharged() {
        login("9000000002");
        int userId = dataManager.getUserId();
        // The screen is given 99900. With the course's coupon applied, the server prices the order
        // at 79900 instead.
        Intent open = contentOf(99900L, 3);
        ContentActivity screen = Robolectric.buildActivity(ContentActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btn_buy_course).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent payIntent = payInFirstState(screen);
        JsonObject order = server.courseOrders().get(server.courseOrders().size() - 1);
        assertEquals(payIntent.getStringExtra("PARAM_ID"), order.get("id").getAsString());
        assertEquals("ORGANIC20", order.get("couponCode").getAsString());
        assertEquals(79900L, order.get("amount").getAsLong());

        CommonOnlinePayActivity pay = Robolectric.buildActivity(CommonOnlinePayActivity.class, payIntent).setup().get();
        pay.findViewById(R.id.btn_pay_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String paymentOrderId = server.lastPaymentOrderId();
        // The payment order carries the same coupon price as the course order, so the amount
        // charged matches what was ordered.
        assertEquals(79900L, server.paymentOrder(paymentOrderId).get("amount").getAsLong());
        assertFalse(server.hasBoughtCourse(userId, 3));
        server.markOrderPaid(paymentOrderId);
        pay.findViewById(R.id.btn_check_payment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(screen).receiveResult(payIntent, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.hasBoughtCourse(userId, 3));
    }

    /** The course's top folder, as the course overview opens it. */
    private Intent contentOf(long amount, int courseId) {
        // The amount is in hundredths, matching the server's course prices. Folder 0 with a course
        // id is how the overview opens the course's content.
        return new Intent(app, ContentActivity.class)
                .putExtra("PARAM_FOLDER_ID", 0)
                .putExtra("PARAM_AMOUNT", amount)
                .putExtra("PARAM_COURSE_ID", courseId);
    }
}
