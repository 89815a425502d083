/*
 * Opens the payments screen on its second tab and checks the paid list and its total, cash and
 * card figures in three cases: the seeded payment, a payment recorded through the unpaid tab, and
 * the seven-day filter. The @Before method sets the shared screen and paid fields again for each
 * test. The row and text helpers come from UnpaidFragmentTest, and pickMode comes from
 * RecordPaymentActivityTest. The total labels are compared through CrashLogger's number format, so
 * grouping and decimals match what the screen writes.
 */
package co.valmera.app.ui.tutor.feemanagement;

import static co.valmera.app.ui.tutor.feemanagement.RecordPaymentActivityTest.pickMode;
import static co.valmera.app.ui.tutor.feemanagement.UnpaidFragmentTest.row;
import static co.valmera.app.ui.tutor.feemanagement.UnpaidFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import co.valmera.app.AppTestBase;
import co.valmera.app.ui.tutor.feemanagement.paid.PaidFragment;
import co.valmera.app.ui.tutor.feemanagement.recordpayment.RecordPaymentActivity;
import co.valmera.app.ui.tutor.feemanagement.unpaid.UnpaidFragment;
import co.valmera.app.utils.CrashLogger;
import co.valmera.vs.R;

/** The paid tab lists what was received, with the totals in all, by cash and by card. */
public class PaidFragmentTest extends AppTestBase {

    private PaymentsActivity screen;
    private PaidFragment paid;

    @Before
    public void openThePaidTabAsAsha() {
        login("9000000001");
        screen = Robolectric.buildActivity(PaymentsActivity.class).setup().get();
        // Tab index 1 is the paid tab; idling lets the tab switch show the fragment before its
        // visibility is checked.
        screen.tabLayout.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        paid = screen.paidFragment;
        assertTrue(paid.isVisible());
    }

    @Test
    public void listsThePaymentReceivedWithItsModeAndTheTotals() {
        // Seed: Ravi paid Physics instalment 1 (₹5000 + 18%) in cash a day after it fell due, two months ago.
        String receipt = LocalDate.now(ZoneOffset.UTC).minusMonths(2).plusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        // The receipt date is rebuilt the way the seed sets it, in UTC, and the row shows it
        // followed by the payment mode in brackets.
        assertEquals(1, paid.recyclerPaid.getAdapter().getItemCount());
        View row = row(paid.recyclerPaid, 0);
        assertEquals("Ravi Kumar", text(row, R.id.tv_transaction_name));
        // 5000 plus 18% tax gives 5900, all of it paid in cash, so the card total is 0.
        assertEquals("₹5900.00", text(row, R.id.tv_transaction_amount));
        assertEquals(receipt + " (Cash)", text(row, R.id.tv_transaction_date));
        assertEquals(CrashLogger.getNumberFormat().format(5900), paid.tv_total_amount.getText().toString());
        assertEquals(CrashLogger.getNumberFormat().format(5900), paid.tv_cash_amount.getText().toString());
        assertEquals(CrashLogger.getNumberFormat().format(0), paid.tv_card_amount.getText().toString());
    }

    @Test
    public void aPaymentRecordedOnTheUnpaidTabIsListedHere() {
        // Runs last here (JUnit's default order): it pays Priya's Maths instalment 1, ₹3000, no tax.
        UnpaidFragment unpaid = screen.unpaidFragment;
        row(unpaid.recyclerUnpaid, 0).performClick();
        unpaid.tvRecordPayment.performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        // Robolectric only records the started intent, so the payment screen is built from it
        // here. Its result is then fed back with receiveResult so the payments screen can refresh.
        RecordPaymentActivity record = Robolectric.buildActivity(RecordPaymentActivity.class, open).setup().get();
        pickMode(record, 0);
        record.findViewById(R.id.b_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(screen).receiveResult(open, shadowOf(record).getResultCode(), shadowOf(record).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, paid.recyclerPaid.getAdapter().getItemCount());
        // The new total is the seeded 5900 plus the 3000 just paid, which makes 8900.
        assertEquals(CrashLogger.getNumberFormat().format(8900), paid.tv_total_amount.getText().toString());
    }

    @Test
    public void lastSevenDaysLeavesOutTheOlderPayment() {
        paid.tv_filter.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        paid.filterDialog.findViewById(R.id.radio_btn_one).performClick();
        paid.filterDialog.findViewById(R.id.btn_apply_payment_filter).performClick();

        // The only stored payment is two months old, so the last-seven-days filter leaves the list
        // empty, shows the empty message and sets the total to 0, all without idling after apply.
        assertEquals(0, paid.recyclerPaid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, paid.tv_no_transactions.getVisibility());
        assertEquals(CrashLogger.getNumberFormat().format(0), paid.tv_total_amount.getText().toString());
    }
}
