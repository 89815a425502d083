/*
 * Drives the tutor's unpaid-fees tab through Robolectric against the seeded test server. The
 * @Before opens PaymentsActivity and idles the main looper so the loaded list is bound. Each test
 * then reads the rows or clicks through the filter or details dialog; some log in again and open a
 * second screen. The static helpers rows, row, text and instalment are also used by
 * UnpaidPaymentsTest: row forces a full layout so every position has a view holder, and instalment
 * picks an instalment out of a JSON fee record from the server. A row's instalment label is not
 * the seed id.
 */
package co.valmera.app.ui.tutor.feemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.payments.feerecord.FeeRecord;
import co.valmera.app.ui.student.payfee.PayFeeActivity;
import co.valmera.app.ui.tutor.feemanagement.unpaid.UnpaidFragment;
import co.valmera.app.utils.CrashLogger;
import co.valmera.vs.R;

/**
 * A tutor's unpaid fees, soonest due first, with tax added where fees exclude it; filtered by
 * batch or due date; and a reminder for one of them. Seed: Priya's Maths instalments 5 (due 5
 * days ago) and 6 (in 25 days), ₹3000 each, no tax; Ravi's Physics instalment 3, ₹5000 + 18%, due
 * in 10 days.
 */
public class UnpaidFragmentTest extends AppTestBase {

    private PaymentsActivity screen;
    private UnpaidFragment unpaid;

    @Before
    public void openAsAsha() {
        login("9000000001");
        screen = Robolectric.buildActivity(PaymentsActivity.class).setup().get();
        // Idling runs the queued load results, so the list, total and empty message are bound
        // before unpaid is read.
        shadowOf(Looper.getMainLooper()).idle();
        unpaid = screen.unpaidFragment;
    }

    @Test
    public void listsHerStudentsUnpaidInstalmentsWithTheOutstandingTotal() {
        // Sorted by due date: the Maths instalment 5 days overdue, then the taxed Physics one due
        // in 10 days (5000 + 18% = 5900), then the Maths one due in 25 days; Physics id 3 shows as
        // Instalment 2.
        assertEquals(List.of("Priya Kumar|Instalment 1|₹3000.00", "Ravi Kumar|Instalment 2|₹5900.00",
                "Priya Kumar|Instalment 2|₹3000.00"), rows(unpaid.recyclerUnpaid));
        // 3000 + 5900 + 3000 = 11900, formatted with the app's own number format so the expected
        // text follows the same symbols and grouping.
        assertEquals(CrashLogger.getNumberFormat().format(11900), unpaid.tv_total_amount.getText().toString());
        assertEquals(View.GONE, unpaid.tv_no_transactions.getVisibility());
    }

    @Test
    public void aStudentPaysHerTickedRowsWithTheTappedOne() {
        // Logging in as the student replaces the tutor's session from the @Before, so a second
        // PaymentsActivity is built and idled for that login.
        login("9000000005");
        PaymentsActivity payments = Robolectric.buildActivity(PaymentsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        UnpaidFragment priya = payments.unpaidFragment;
        // Priya's two Maths instalments, ₹3000 each: the second is ticked, the first tapped.
        ((CheckBox) row(priya.recyclerUnpaid, 1).findViewById(R.id.cb_select)).setChecked(true);
        row(priya.recyclerUnpaid, 0).performClick();
        // The ticked row and the tapped row both go to payment: 2 transactions, 3000 + 3000 =
        // 6000.
        priya.tvPayFees.performClick();

        Intent payFeeIntent = shadowOf(payments).getNextStartedActivity();
        PayFeeActivity payFee = Robolectric.buildActivity(PayFeeActivity.class, payFeeIntent).setup().get();
        assertEquals(2, payFee.transactions.size());
        assertEquals("₹6000.00", ((TextView) payFee.findViewById(R.id.tv_pay_fee_amount)).getText().toString());
    }

    @Test
    public void anInactiveInstalmentCannotBeTicked() {
        // The instalment is deactivated while the tutor from the @Before is still logged in,
        // before the student's screen loads it.
        setPriyasSecondInstalmentActive(0);
        login("9000000005");
        PaymentsActivity payments = Robolectric.buildActivity(PaymentsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView priya = payments.unpaidFragment.recyclerUnpaid;
        assertEquals(View.VISIBLE, row(priya, 0).findViewById(R.id.cb_select).getVisibility());
        // The inactive second instalment hides its tick box while the active first one keeps it.
        assertEquals(View.GONE, row(priya, 1).findViewById(R.id.cb_select).getVisibility());
        // The tutor logs back in before the instalment is reactivated, so the restore runs under
        // the same login as the change; a failing assertion above skips the restore.
        login("9000000001");
        setPriyasSecondInstalmentActive(1);
    }

    /** Asha saves Priya's Maths instalments (record 4) with the second one (id 6) active or not. */
    private void setPriyasSecondInstalmentActive(int active) {
        FeeRecord record = dataManager.fetchFeeRecord(4).blockingGet().getData();
        // Index 1 of the record's instalment list is its second instalment; the whole list is then
        // written back for record 4.
        record.getInstalments().get(1).setIsActive(active);
        dataManager.updateFeeRecordInstalments(4, record.getInstalments()).blockingGet();
    }

    @Test
    public void batchFilterListsOnlyThatBatchsFees() {
        unpaid.tv_filter.performClick();
        // Idling lets the filter dialog show and its batch list bind before rvBatches is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unpaid.filterDialog.isShowing());
        View maths = null;
        // Batch rows are matched by their checkbox text, not by position, so batch order does not
        // matter; if none matches, maths stays null and the click below throws.
        for (int i = 0; i < unpaid.rvBatches.getAdapter().getItemCount(); i++) {
            View row = row(unpaid.rvBatches, i);
            if ("Maths Class 8".contentEquals(((CheckBox) row.findViewById(R.id.cb_batch)).getText())) maths = row;
        }

        maths.findViewById(R.id.cb_batch).performClick();
        unpaid.filterDialog.findViewById(R.id.btn_apply_payment_filter).performClick();

        // Only the Maths record's two instalments remain, still soonest first; the taxed Physics
        // row is gone.
        assertEquals(List.of("Priya Kumar|Instalment 1|₹3000.00", "Priya Kumar|Instalment 2|₹3000.00"),
                rows(unpaid.recyclerUnpaid));
    }

    @Test
    public void lastSevenDaysListsOnlyWhatFellDueThen() {
        unpaid.tv_filter.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Of the seed, only the instalment due 5 days ago lies in the last seven days; the others
        // are due in 10 and 25 days.
        unpaid.filterDialog.findViewById(R.id.radio_btn_one).performClick();
        unpaid.filterDialog.findViewById(R.id.btn_apply_payment_filter).performClick();

        assertEquals(List.of("Priya Kumar|Instalment 1|₹3000.00"), rows(unpaid.recyclerUnpaid));
    }

    @Test
    public void reminderGoesToTheStudentOfTheTappedInstalment() {
        // Position 1 in due-date order is the Physics instalment, so the details dialog names its
        // student.
        row(unpaid.recyclerUnpaid, 1).performClick();
        assertTrue(unpaid.detailsDialog.isShowing());
        assertEquals("Ravi Kumar", unpaid.tvName.getText().toString());

        unpaid.tvSendReminder.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.reminder_sent), ShadowToast.getTextOfLatestToast());
        // Only Physics instalment id 3 counts a reminder; Maths instalment id 5, the first row,
        // keeps 0, so the tapped row is the one used.
        assertEquals(1, instalment(server.feeRecord(1), 3).get("reminders").getAsInt());
        assertEquals(0, instalment(server.feeRecord(4), 5).get("reminders").getAsInt());
        // The student's user id is looked up by the login number with 91 in front; the latest
        // notification to that id names the fee and the shown label, Instalment 2.
        List<JsonObject> received = server.receivedNotifications(raviUserId());
        assertTrue(received.get(received.size() - 1).get("message").getAsString().startsWith("Reminder: Physics Class 10 Fee instalment 2"));
    }

    private int raviUserId() {
        return server.findUser("919000000002").get("id").getAsInt();
    }

    static JsonObject instalment(JsonObject record, int instalmentId) {
        // Linear search of the record's instalments array by id; returns null when none matches,
        // so a caller's next get fails.
        for (com.google.gson.JsonElement element : record.getAsJsonArray("instalments")) {
            if (element.getAsJsonObject().get("id").getAsInt() == instalmentId) return element.getAsJsonObject();
        }
        return null;
    }

    /** Each row as "name|instalment|amount". */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Each position goes through row, so items that would sit off-screen are laid out and read
        // too.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            rows.add(text(row, R.id.tv_transaction_name) + "|" + text(row, R.id.tv_transaction_installment) + "|"
                    + text(row, R.id.tv_transaction_amount));
        }
        return rows;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The list's row at position, laid out in full. */
    static View row(RecyclerView list, int position) {
        // An exact 1080 px width with unspecified height lets the list lay out every item, so
        // findViewHolderForAdapterPosition finds a holder for any position instead of null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
