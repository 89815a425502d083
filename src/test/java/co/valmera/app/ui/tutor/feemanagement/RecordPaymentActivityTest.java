/*
 * Records payments on the payment screen, which is built from an unpaid instalment as the fee list
 * returns it. Each case checks the instalment on the test server, the screen's result and the
 * notification sent. A missing payment mode is caught on the screen itself. An amount above the
 * server's current due, or equal to zero, comes back as a snackbar message and leaves the
 * instalment unpaid and the screen open. pickMode is shared with the other fee tests.
 */
package co.valmera.app.ui.tutor.feemanagement;

import static co.valmera.app.ui.tutor.feemanagement.UnpaidFragmentTest.instalment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.payments.feerecord.FeeRecordInstalment;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.ui.tutor.feemanagement.recordpayment.RecordPaymentActivity;
import co.valmera.vs.R;

/** A tutor records an offline payment of an instalment; the server takes no zero or excess amount. */
public class RecordPaymentActivityTest extends AppTestBase {

    @Before
    public void logInAsAsha() {
        login("9000000001");
    }

    @Test
    public void paymentWithThePickedModeMarksTheInstalmentPaid() {
        RecordPaymentActivity screen = open(unpaidTransaction(3));
        assertEquals("₹5900.00", screen.tv_total_amount.getText().toString());

        screen.findViewById(R.id.b_done).performClick();
        assertEquals(app.getString(R.string.select_payment_mode), ShadowToast.getTextOfLatestToast());
        // Without a mode, instalment 3 of record 1 is still unpaid on the server.
        assertFalse(instalment(server.feeRecord(1), 3).get("paid").getAsBoolean());

        pickMode(screen, 1);
        assertEquals("Card", screen.tv_select_payment_mode.getText().toString());
        screen.et_notes.setText("Paid at the desk");
        screen.cb_send_sms_payment_mode.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.b_done).performClick();

        JsonObject paid = instalment(server.feeRecord(1), 3);
        assertTrue(paid.get("paid").getAsBoolean());
        assertEquals("Card", paid.get("paymentMode").getAsString());
        assertEquals(5900.0, paid.get("amountPaid").getAsDouble(), 0.001);
        // The receipt date is today in the default time zone, and the whole 5900 is recorded as
        // paid.
        assertEquals(LocalDate.now().toString(), paid.get("receiptDate").getAsString());
        assertEquals("Paid at the desk", paid.get("paymentNotes").getAsString());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The student is found on the server by mobile number, and only the newest of that user's
        // notifications is checked.
        List<JsonObject> toRavi = server.receivedNotifications(server.findUser("919000000002").get("id").getAsInt());
        assertEquals("Payment of ₹5900.00 received for Physics Class 10 Fee", toRavi.get(toRavi.size() - 1).get("message").getAsString());
    }

    @Test
    public void zeroOrExcessAmountIsRefusedAndTheInstalmentStaysUnpaid() {
        // Excess: the instalment was cut to ₹2000 after the screen's copy (₹3000) was loaded.
        FeeTransaction stale = unpaidTransaction(5);
        // The stale copy is fetched first. The instalment is then cut to 2000 on the server
        // through dataManager, so the screen still offers 3000 while the server holds 2000.
        List<FeeRecordInstalment> instalments = dataManager.fetchFeeRecord(4).blockingGet().getData().getInstalments();
        instalments.get(0).setDiscountedAmount(2000);
        dataManager.updateFeeRecordInstalments(4, instalments).blockingGet();
        RecordPaymentActivity screen = open(stale);

        pickMode(screen, 0);
        screen.findViewById(R.id.b_done).performClick();

        assertEquals("amount is more than the ₹2000.00 due", snackbarText(screen));
        assertFalse(instalment(server.feeRecord(4), 5).get("paid").getAsBoolean());
        assertFalse(screen.isFinishing());

        // Zero: an instalment whose amount reads 0.
        Gson gson = new Gson();
        // Round-tripping through a Gson tree yields a copy with discountedAmount set to 0, without
        // changing the server's instalment.
        JsonObject json = gson.toJsonTree(unpaidTransaction(6)).getAsJsonObject();
        json.addProperty("discountedAmount", 0);
        RecordPaymentActivity zero = open(gson.fromJson(json, FeeTransaction.class));
        assertEquals("₹0.00", zero.tv_total_amount.getText().toString());

        pickMode(zero, 0);
        zero.findViewById(R.id.b_done).performClick();

        assertEquals("amount must be more than 0", snackbarText(zero));
        assertFalse(instalment(server.feeRecord(4), 6).get("paid").getAsBoolean());
        assertFalse(zero.isFinishing());
    }

    private RecordPaymentActivity open(FeeTransaction transaction) {
        Intent intent = new Intent(app, RecordPaymentActivity.class).putExtra("param_fee_transaction", transaction);
        // There is no idle here; pickMode idles before it touches the screen.
        return Robolectric.buildActivity(RecordPaymentActivity.class, intent).setup().get();
    }

    /** Opens the mode drop-down from its label and picks the mode at position (Cash, Card, ...). */
    static void pickMode(RecordPaymentActivity screen, int position) {
        // The first idle lets setup finish its posted work; the second one runs whatever the label
        // click and the new selection posted before the caller reads the label.
        shadowOf(Looper.getMainLooper()).idle();
        screen.tv_select_payment_mode.performClick();
        screen.spinner_payment_mode.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The instalment as the unpaid list gets it from the server. */
    private FeeTransaction unpaidTransaction(int instalmentId) {
        // Only the first page of 20 unpaid rows, with no other filter, is searched for the id.
        for (FeeTransaction transaction : dataManager.fetchFeeTransactions("UNPAID", dataManager.getFeeListUserId(),
                null, null, null, null, 1, 20).blockingGet().getTransactions()) {
            if (transaction.getId() == instalmentId) return transaction;
        }
        throw new AssertionError("No unpaid instalment " + instalmentId);
    }

    private static String snackbarText(RecordPaymentActivity screen) {
        // The text is read from the Material library's snackbar text view inside the screen's
        // current snackbar.
        return ((TextView) screen.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }
}
