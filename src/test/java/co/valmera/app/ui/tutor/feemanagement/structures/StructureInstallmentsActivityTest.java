/*
 * Drives the instalment review screen for a new fee structure under Robolectric, against the test
 * server that AppTestBase supplies. The structure is built in memory and handed to the screen as
 * an intent extra. The second instalment is then edited through a simulated result from the edit
 * screen, and the structure is saved from the menu. The test checks both the server's stored copy
 * and the result handed back to the caller. The order matters: the totals are read at setup, the
 * edit result replaces the instalment at its index, and the save reaches the server only once the
 * main looper is idled.
 */
package co.valmera.app.ui.tutor.feemanagement.structures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.payments.structure.FeeStructure;
import co.valmera.app.data.model.payments.structure.StructureInstalment;
import co.valmera.app.ui.tutor.feemanagement.structure.installments.EditInstallmentActivity;
import co.valmera.app.ui.tutor.feemanagement.structure.installments.StructureInstallmentsActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

/** A new structure's instalments are reviewed, one is edited, and the structure is saved on the server. */
public class StructureInstallmentsActivityTest extends AppTestBase {

    @Before
    public void logInAsAsha() {
        // Logs in before each test so that the screen's server calls act for that tutor.
        login("9000000001");
    }

    @Test
    public void editedInstalmentChangesTheTotalAndTheStructureIsSaved() {
        // Two equal instalments of 6000 add up to the structure's 12000, so the screen starts with
        // a consistent total.
        FeeStructure structure = new FeeStructure();
        structure.setName("Physics 2027");
        structure.setAmount(12000);
        structure.setTaxType(AppConstants.FEE_TAX.NO_TAX.getValue());
        ArrayList<StructureInstalment> instalments = new ArrayList<>();
        // Index 0 is due on the date of joining and index 1 a number of months after it; the
        // trigger value equals the index, so it is 0 and then 1.
        for (int i = 0; i < 2; i++) {
            StructureInstalment instalment = new StructureInstalment();
            instalment.setAmount(6000);
            instalment.setTrigger(i == 0 ? AppConstants.STRUCTURE_TRIGGER.DATE_OF_JOINING.getValue() : AppConstants.STRUCTURE_TRIGGER.NUMBER_OF_MONTHS_AFTER_DOJ.getValue());
            instalment.setTriggerValue(i);
            instalments.add(instalment);
        }
        structure.setInstalments(instalments);
        // The extra keys are literal strings and must match the keys the screen reads exactly. The
        // 18 tax value is passed, but the structure is untaxed and the expected totals below stay
        // untaxed.
        Intent intent = new Intent(app, StructureInstallmentsActivity.class)
                .putExtra("param_fee_structure", structure)
                .putExtra("PARAM_TAX_VALUE", 18f)
                .putExtra("PARAM_IS_UPDATING", false)
                .putExtra("PARAM_IS_AUTO_CHANGED", false);
        // setup() runs create, start and resume, so the counts are already shown without idling
        // the looper.
        StructureInstallmentsActivity screen = Robolectric.buildActivity(StructureInstallmentsActivity.class, intent).setup().get();
        assertEquals("2", screen.tv_num_installments.getText().toString());
        // Totals are formatted with two decimals: 6000 + 6000 gives 12000.00.
        assertEquals("12000.00", screen.tv_total_amount.getText().toString());

        // Measuring and laying out the list by hand creates its row views; the 4000 pixel height
        // leaves room for both rows, so position 1 has a view holder.
        screen.rv_structure_installments.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        screen.rv_structure_installments.layout(0, 0, 1080, 4000);
        // Position 1 is the second instalment, the one due months after joining.
        screen.rv_structure_installments.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_edit_installment).performClick();
        // The edit screen is not launched; the shadow only records the intent it was started with.
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditInstallmentActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("PARAM_INDEX", -1));

        // The instalment taken from the edit intent is changed and sent back as if the edit screen
        // had finished with OK for index 1.
        StructureInstalment edited = edit.getParcelableExtra("PARAM_INSTALLMENT");
        edited.setAmount(8000);
        shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("PARAM_INDEX", 1).putExtra("PARAM_INSTALLMENT", edited));
        // The replaced instalment gives 6000 + 8000 = 14000.00.
        assertEquals("14000.00", screen.tv_total_amount.getText().toString());

        // option_1 is the save item; idling lets the server's reply reach the main thread before
        // the checks.
        shadowOf(screen).clickMenuItem(R.id.option_1);
        shadowOf(Looper.getMainLooper()).idle();

        List<JsonObject> stored = server.feeStructures();
        assertEquals(1, stored.size());
        assertEquals("Physics 2027", stored.get(0).get("name").getAsString());
        // The stored amount is the edited total, not the 12000 the structure started with.
        assertEquals(14000, stored.get(0).get("amount").getAsDouble(), 0.001);
        JsonArray storedInstalments = stored.get(0).getAsJsonArray("instalments");
        assertEquals(8000, storedInstalments.get(1).getAsJsonObject().get("amount").getAsDouble(), 0.001);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The structure returned to the caller carries the id the server assigned, checked against
        // the stored record.
        FeeStructure saved = shadowOf(screen).getResultIntent().getParcelableExtra("param_fee_structure");
        assertEquals(stored.get(0).get("id").getAsInt(), saved.getId());
    }
}
