/*
 * Checks the instalments screen of a fee record against the test server: the record's totals and
 * rows, a paid instalment's receipt, adding and editing an instalment, and deleting one from the
 * payments flow. open() passes a fee record with only its id set, so everything the screen shows
 * is loaded for that id. Adding and editing happen in a separate activity built from the captured
 * intent. Its result code and intent are relayed back with receiveResult, and nothing reaches the
 * server until the list screen's done button is clicked.
 */
package co.valmera.app.ui.tutor.feemanagement;

import static co.valmera.app.ui.tutor.feemanagement.UnpaidFragmentTest.instalment;
import static co.valmera.app.ui.tutor.feemanagement.UnpaidFragmentTest.row;
import static co.valmera.app.ui.tutor.feemanagement.UnpaidFragmentTest.rows;
import static co.valmera.app.ui.tutor.feemanagement.UnpaidFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.payments.feerecord.FeeRecord;
import co.valmera.app.ui.tutor.feemanagement.feerecord.installments.PaymentsInstallmentsActivity;
import co.valmera.app.ui.tutor.feemanagement.feerecord.installments.addedit.AddEditInstallmentActivity;
import co.valmera.app.ui.tutor.feemanagement.unpaid.UnpaidFragment;
import co.valmera.app.utils.CrashLogger;
import co.valmera.vs.R;
import module.app.base.ui.common.components.dialogs.DatePickerDialogFragment;

/** A fee record's instalments are listed; one is added or edited and the list saved to the record. */
public class PaymentsInstallmentsActivityTest extends AppTestBase {

    /**
     * These are the result codes the add/edit screen returns after an add and after an edit; the
     * tests assert them and relay them to the list screen.
     */
    private static final int RESULT_ADDED = 3630;
    private static final int RESULT_EDITED = 3631;

    @Before
    public void logInAsAsha() {
        login("9000000001");
    }

    @Test
    public void listsTheRecordsInstalmentsPaidAndUnpaid() {
        PaymentsInstallmentsActivity screen = open(1);

        assertEquals("Ravi Kumar", screen.tv_fee_record_student_name.getText().toString());
        assertEquals("Physics Class 10 Fee", screen.tv_fee_record_name.getText().toString());
        // Record 1: 10000 plus 18% tax of 1800 gives 11800, of which instalment 1's 5900 has been
        // paid.
        assertEquals("₹10000.00", screen.tv_fee_record_discounted_amount.getText().toString());
        assertEquals("₹1800.00", screen.tv_fee_record_tax_value.getText().toString());
        assertEquals("₹11800.00", screen.tv_fee_record_total_fee.getText().toString());
        assertEquals("₹5900.00", screen.tv_fee_record_amount_paid.getText().toString());
        assertEquals(2, screen.rv_fee_record_instalments.getAdapter().getItemCount());
        View paid = row(screen.rv_fee_record_instalments, 0);
        assertEquals("Instalment 1", text(paid, R.id.tv_instalment_name));
        assertEquals(View.VISIBLE, paid.findViewById(R.id.tv_instalment_is_paid).getVisibility());
        // A paid row shows its paid tag and hides the edit action; the unpaid row below does the
        // reverse.
        assertEquals(View.GONE, paid.findViewById(R.id.tv_instalment_edit).getVisibility());
        assertEquals(dayMonthYear(LocalDate.now(ZoneOffset.UTC).minusMonths(2).plusDays(1)), text(paid, R.id.tv_instalment_due_date));
        View unpaid = row(screen.rv_fee_record_instalments, 1);
        assertEquals("Instalment 2", text(unpaid, R.id.tv_instalment_name));
        assertEquals(View.GONE, unpaid.findViewById(R.id.tv_instalment_is_paid).getVisibility());
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.tv_instalment_edit).getVisibility());
        assertEquals(dayMonthYear(LocalDate.now(ZoneOffset.UTC).plusDays(10)), text(unpaid, R.id.tv_instalment_due_date));
        // The unpaid instalment's 5000 carries the same 18%, which is 900, for 5900 in all.
        assertEquals("₹900.00", text(unpaid, R.id.tv_instalment_tax_amount));
        assertEquals("₹5900.00", text(unpaid, R.id.tv_instalment_total_amount));
    }

    @Test
    public void receiptOfAPaidInstalmentShowsWhatWasPaid() {
        PaymentsInstallmentsActivity screen = open(1);

        row(screen.rv_fee_record_instalments, 0).findViewById(R.id.tv_instalment_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        // Only the start is checked because the payment date follows it; the whole message is
        // passed as the failure text.
        assertTrue(message, message.startsWith("Instalment 1: ₹5900.00 paid on "));
    }

    @Test
    public void addedInstalmentIsSavedToTheRecord() {
        PaymentsInstallmentsActivity screen = open(4);
        screen.findViewById(R.id.tv_fee_record_add_instalment).performClick();
        // Robolectric does not launch the started activity, so the intent is captured and the add
        // screen is built from it.
        Intent addIntent = shadowOf(screen).getNextStartedActivity();
        AddEditInstallmentActivity add = Robolectric.buildActivity(AddEditInstallmentActivity.class, addIntent).setup().get();

        add.et_fee_amount.setText("1500");
        // The total follows the typed amount straight away and adds no tax to it, so 1500 gives
        // 1500.00.
        assertEquals("1500.00", add.tv_total_amount.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        add.tv_select_date.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialogFragment picker = (DatePickerDialogFragment) add.getSupportFragmentManager().findFragmentByTag(DatePickerDialogFragment.TAG);
        ((DatePickerDialog) picker.getDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Accepting the picker without moving it keeps its preselected day, and the saved due date
        // shows that this day is today.
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.b_done).performClick();
        // The add screen only hands the new instalment back, so the test must relay it before the
        // list can show it.
        assertEquals(RESULT_ADDED, shadowOf(add).getResultCode());
        shadowOf(screen).receiveResult(addIntent, RESULT_ADDED, shadowOf(add).getResultIntent());

        assertEquals(3, screen.rv_fee_record_instalments.getAdapter().getItemCount());
        View added = row(screen.rv_fee_record_instalments, 2);
        assertEquals("Instalment 3", text(added, R.id.tv_instalment_name));
        assertEquals("₹1500.00", text(added, R.id.tv_instalment_total_amount));
        shadowOf(Looper.getMainLooper()).idle();
        // The done click on the list screen sends the whole list of three instalments to the
        // server and closes with RESULT_OK.
        screen.findViewById(R.id.b_done).performClick();

        JsonArray saved = server.feeRecord(4).getAsJsonArray("instalments");
        JsonObject third = saved.get(2).getAsJsonObject();
        assertEquals(3, saved.size());
        assertEquals(1500.0, third.get("amount").getAsDouble(), 0.001);
        // This due date is taken in the default time zone, while the other dates in this class are
        // taken in UTC.
        assertEquals(LocalDate.now().toString(), third.get("dueDate").getAsString());
        assertEquals(1, third.get("isActive").getAsInt());
        assertEquals(app.getString(R.string.instalments_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void editedInstalmentIsSavedToTheRecord() {
        PaymentsInstallmentsActivity screen = open(4);
        row(screen.rv_fee_record_instalments, 0).findViewById(R.id.tv_instalment_edit).performClick();
        Intent editIntent = shadowOf(screen).getNextStartedActivity();
        AddEditInstallmentActivity edit = Robolectric.buildActivity(AddEditInstallmentActivity.class, editIntent).setup().get();
        // The edit screen is prefilled from the row: the amount appears as the raw decimal text
        // 3000.0 and the due date five days back.
        assertEquals("3000.0", edit.et_fee_amount.getText().toString());
        assertEquals(dayMonthYear(LocalDate.now(ZoneOffset.UTC).minusDays(5)), edit.tv_select_date.getText().toString());

        edit.et_fee_amount.setText("2500");
        edit.et_notes.setText("Sibling discount");
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.b_done).performClick();
        assertEquals(RESULT_EDITED, shadowOf(edit).getResultCode());
        shadowOf(screen).receiveResult(editIntent, RESULT_EDITED, shadowOf(edit).getResultIntent());

        assertEquals("₹2500.00", text(row(screen.rv_fee_record_instalments, 0), R.id.tv_instalment_total_amount));
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.b_done).performClick();

        // instalment() picks the instalment with id 5 from record 4. Its amount and remarks take
        // the new values, while its due date stays as it was loaded.
        JsonObject edited = instalment(server.feeRecord(4), 5);
        assertEquals(2500.0, edited.get("amount").getAsDouble(), 0.001);
        assertEquals("Sibling discount", edited.get("remarks").getAsString());
        assertEquals(LocalDate.now(ZoneOffset.UTC).minusDays(5).toString(), edited.get("dueDate").getAsString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void outstandingTotalDropsWithADeletedInstalment() throws Exception {
        // Runs last here (JUnit's default order): it takes Ravi's unpaid instalment (₹5000 + 18%) off record 1.
        PaymentsActivity payments = Robolectric.buildActivity(PaymentsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        UnpaidFragment unpaid = payments.unpaidFragment;
        String before = unpaid.tv_total_amount.getText().toString();
        // rows() gives one name|instalment|amount string per row, so indexOf finds the wanted row
        // whatever its position in the list.
        row(unpaid.recyclerUnpaid, rows(unpaid.recyclerUnpaid).indexOf("Ravi Kumar|Instalment 2|₹5900.00")).performClick();
        unpaid.llEdit.performClick();
        Intent open = shadowOf(payments).getNextStartedActivity();
        PaymentsInstallmentsActivity screen = Robolectric.buildActivity(PaymentsInstallmentsActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 is the record's unpaid second instalment.
        row(screen.rv_fee_record_instalments, 1).findViewById(R.id.tv_instalment_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.b_done).performClick();
        shadowOf(payments).receiveResult(open, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, server.feeRecord(1).getAsJsonArray("instalments").size());
        NumberFormat format = CrashLogger.getNumberFormat();
        // The earlier total is parsed with the same format, reduced by 5900 and formatted again.
        // For example, a total that read 14800 must now read 8900; intValue drops any fraction
        // before the subtraction.
        assertEquals(format.format(format.parse(before).intValue() - 5900), unpaid.tv_total_amount.getText().toString());
    }

    private PaymentsInstallmentsActivity open(int recordId) {
        FeeRecord record = new FeeRecord();
        record.setId(recordId);
        Intent intent = new Intent(app, PaymentsInstallmentsActivity.class).putExtra("param_fee_record", record);
        PaymentsInstallmentsActivity screen = Robolectric.buildActivity(PaymentsInstallmentsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String dayMonthYear(LocalDate date) {
        // The pattern takes the month abbreviation from the default locale, so the expected dates
        // follow the locale the tests run in.
        return date.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.getDefault()));
    }
}
