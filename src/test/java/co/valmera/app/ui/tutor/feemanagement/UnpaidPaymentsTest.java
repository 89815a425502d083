/*
 * Runs two payment flows end to end from the unpaid tab against the seeded test server: a tutor
 * records a cash payment, and a student pays online through the gateway screen. Robolectric does
 * not pass results between these separately built activities, so each test forwards them with
 * receiveResult. It then idles the main looper to deliver the reload. The row, rows and instalment
 * helpers come from UnpaidFragmentTest, and pickMode from RecordPaymentActivityTest.
 */
package co.valmera.app.ui.tutor.feemanagement;

import static co.valmera.app.ui.tutor.feemanagement.RecordPaymentActivityTest.pickMode;
import static co.valmera.app.ui.tutor.feemanagement.UnpaidFragmentTest.instalment;
import static co.valmera.app.ui.tutor.feemanagement.UnpaidFragmentTest.row;
import static co.valmera.app.ui.tutor.feemanagement.UnpaidFragmentTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import io.reactivex.android.plugins.RxAndroidPlugins;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity;
import co.valmera.app.ui.student.payfee.PayFeeActivity;
import co.valmera.app.ui.tutor.feemanagement.recordpayment.RecordPaymentActivity;
import co.valmera.app.ui.tutor.feemanagement.unpaid.UnpaidFragment;
import co.valmera.vs.R;

/**
 * Paying from the unpaid tab. A tutor records a payment there; a student pays online, and the
 * fee is paid only once the gateway has charged the order (the stand-in charges nothing by itself).
 */
public class UnpaidPaymentsTest extends AppTestBase {

    /**
     * Results reach the screens through the main looper, as on a device: the unpaid tab empties
     * its list right after asking for a reload and relies on the answer coming later.
     */
    @Before
    public void deliverResultsOnTheMainLooper() {
        // Returning each scheduler unchanged keeps main-thread work queued on the looper, so
        // results arrive only at the idle() calls below.
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> scheduler);
    }

    @Test
    public void paymentRecordedFromTheListLeavesTheList() {
        login("9000000001");
        PaymentsActivity payments = openPayments();
        UnpaidFragment unpaid = payments.unpaidFragment;
        // Third soonest: Priya's Maths instalment 2 (id 6).
        row(unpaid.recyclerUnpaid, 2).performClick();
        unpaid.tvRecordPayment.performClick();
        Intent open = shadowOf(payments).getNextStartedActivity();
        assertEquals(RecordPaymentActivity.class.getName(), open.getComponent().getClassName());
        // The parcelled transaction carries instalment id 6, so position 2 is the Maths instalment
        // due in 25 days.
        assertEquals(6, ((FeeTransaction) open.getParcelableExtra("param_fee_transaction")).getId());

        RecordPaymentActivity record = Robolectric.buildActivity(RecordPaymentActivity.class, open).setup().get();
        // Mode index 0 is saved as Cash, as the server check below shows.
        pickMode(record, 0);
        record.findViewById(R.id.b_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The recorder's result is handed to PaymentsActivity here, and the idle after it delivers
        // the list reload.
        shadowOf(payments).receiveResult(open, shadowOf(record).getResultCode(), shadowOf(record).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        JsonObject paid = instalment(server.feeRecord(4), 6);
        assertTrue(paid.get("paid").getAsBoolean());
        assertEquals("Cash", paid.get("paymentMode").getAsString());
        // The untaxed instalment is recorded as paid in full, 3000.
        assertEquals(3000.0, paid.get("amountPaid").getAsDouble(), 0.001);
        // The paid row is gone, and the other two keep their due-date order.
        assertEquals(List.of("Priya Kumar|Instalment 1|₹3000.00", "Ravi Kumar|Instalment 2|₹5900.00"), rows(unpaid.recyclerUnpaid));
    }

    @Test
    public void onlinePaymentSettlesTheFeeOnlyOnceTheGatewayHasCharged() {
        login("9000000002");
        PaymentsActivity payments = openPayments();
        UnpaidFragment unpaid = payments.unpaidFragment;
        // The student's list shows the fee name in the first column; the one unpaid Physics
        // instalment is 5000 + 18% = 5900.
        assertEquals(List.of("Physics Class 10 Fee|Instalment 2|₹5900.00"), rows(unpaid.recyclerUnpaid));
        row(unpaid.recyclerUnpaid, 0).performClick();
        unpaid.tvPayFees.performClick();
        Intent payFeeIntent = shadowOf(payments).getNextStartedActivity();
        PayFeeActivity payFee = Robolectric.buildActivity(PayFeeActivity.class, payFeeIntent).setup().get();
        assertEquals("₹5900.00", ((TextView) payFee.findViewById(R.id.tv_pay_fee_amount)).getText().toString());

        payFee.findViewById(R.id.btn_pay_fee).performClick();
        Intent payIntent = shadowOf(payFee).getNextStartedActivity();
        CommonOnlinePayActivity pay = Robolectric.buildActivity(CommonOnlinePayActivity.class, payIntent).setup().get();
        pay.findViewById(R.id.btn_pay_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The gateway came back without a charge: nothing is paid.
        String orderId = server.lastPaymentOrderId();
        JsonObject order = server.paymentOrder(orderId);
        // The order amount is in hundredths: 5900.00 × 100 = 590000; its reference is instalment
        // id 3.
        assertEquals(590000, order.get("amount").getAsLong());
        assertEquals("3", order.get("referenceId").getAsString());
        assertEquals("Fee Payment", order.get("referenceType").getAsString());
        assertEquals("NEW", order.get("status").getAsString());
        // While the order is still NEW, the pay screen stays open, shows that status through
        // payment_not_completed and offers the check button.
        assertFalse(pay.isFinishing());
        assertEquals(app.getString(R.string.payment_not_completed, "NEW"),
                ((TextView) pay.findViewById(R.id.tv_payment_status)).getText().toString());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.btn_check_payment).getVisibility());
        // Nothing is paid until the order has been charged.
        assertFalse(instalment(server.feeRecord(1), 3).get("paid").getAsBoolean());

        // The order is charged on the server and then checked again; only then does the pay screen
        // finish with RESULT_OK.
        server.markOrderPaid(orderId);
        pay.findViewById(R.id.btn_check_payment).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // Forwarding the gateway screen's result to PayFeeActivity makes it record the payment as
        // Online for 5900.
        shadowOf(payFee).receiveResult(payIntent, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        JsonObject paid = instalment(server.feeRecord(1), 3);
        assertTrue(paid.get("paid").getAsBoolean());
        assertEquals("Online", paid.get("paymentMode").getAsString());
        assertEquals(5900.0, paid.get("amountPaid").getAsDouble(), 0.001);
        // The payment id stored on the instalment is the order's txnId, and the order is then
        // marked consumed.
        assertEquals(server.paymentOrder(orderId).get("txnId").getAsString(), paid.get("paymentId").getAsString());
        assertEquals(app.getString(R.string.fees_paid), ShadowToast.getTextOfLatestToast());
        assertTrue(server.paymentOrder(orderId).get("consumed").getAsBoolean());

        assertEquals(Activity.RESULT_OK, shadowOf(payFee).getResultCode());
        // Forwarding PayFeeActivity's result to PaymentsActivity empties the unpaid list and shows
        // the empty message. The paid tab then lists this instalment above the earlier Instalment
        // 1.
        shadowOf(payments).receiveResult(payFeeIntent, Activity.RESULT_OK, shadowOf(payFee).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, unpaid.recyclerUnpaid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, unpaid.tv_no_transactions.getVisibility());
        assertEquals(List.of("Physics Class 10 Fee|Instalment 2|₹5900.00", "Physics Class 10 Fee|Instalment 1|₹5900.00"),
                rows(payments.paidFragment.recyclerPaid));
    }

    private PaymentsActivity openPayments() {
        // The activity is built through setup and then idled, so the first load is bound before a
        // test reads the tabs.
        PaymentsActivity payments = Robolectric.buildActivity(PaymentsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return payments;
    }
}
