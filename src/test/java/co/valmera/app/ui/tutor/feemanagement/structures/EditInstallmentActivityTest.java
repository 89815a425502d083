/*
 * Opens the instalment editor with one 5000 instalment, fees excluding tax at 18% and EzCred
 * allowed. It checks the tax shown, then that saving below 15000 is refused. Last it checks that a
 * valid save finishes with RESULT_OK and returns the edited instalment with the index it was
 * given. Saving is the menu item option_1.
 */
package co.valmera.app.ui.tutor.feemanagement.structures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.payments.structure.StructureInstalment;
import co.valmera.app.ui.tutor.feemanagement.structure.installments.EditInstallmentActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

/** One instalment of a structure is edited; with EzCred allowed an amount under 15000 is refused. */
public class EditInstallmentActivityTest extends AppTestBase {

    @Test
    public void amountIsCheckedAndReturnedWithItsTax() {
        StructureInstalment instalment = new StructureInstalment();
        instalment.setAmount(5000);
        instalment.setTrigger(AppConstants.STRUCTURE_TRIGGER.NUMBER_OF_MONTHS_AFTER_DOJ.getValue());
        instalment.setTriggerValue(1);
        Intent intent = new Intent(app, EditInstallmentActivity.class)
                .putExtra("PARAM_INDEX", 1)
                .putExtra("PARAM_INSTALLMENT", instalment)
                .putExtra("PARAM_TAX_TYPE", AppConstants.FEE_TAX.FEES_EXCLUDING_TAX.getValue())
                .putExtra("PARAM_TAX_VALUE", 18f)
                .putExtra("PARAM_EZ_EMI_ALLOWED", 1);
        EditInstallmentActivity screen = Robolectric.buildActivity(EditInstallmentActivity.class, intent).setup().get();
        // 18% of 5000 is 900, giving 5900 in total.
        assertEquals("900.00", screen.tv_tax_amount.getText().toString());
        assertEquals("5900.00", screen.tv_total_amount.getText().toString());

        // EzCred needs at least 15000.
        shadowOf(screen).clickMenuItem(R.id.option_1);
        shadowOf(Looper.getMainLooper()).idle();
        // With EzCred allowed, 5000 is under the 15000 floor, so the screen stays open.
        assertFalse(screen.isFinishing());

        screen.et_fee_amount.setText("15000");
        screen.et_num_days_months.setText("2");
        // 15000 + 18% = 17700; the total follows the amount field as its text changes.
        assertEquals("17700.00", screen.tv_total_amount.getText().toString());
        shadowOf(screen).clickMenuItem(R.id.option_1);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // The index passed in as PARAM_INDEX comes back unchanged.
        assertEquals(1, result.getIntExtra("PARAM_INDEX", -1));
        StructureInstalment edited = result.getParcelableExtra("PARAM_INSTALLMENT");
        assertEquals(15000, edited.getAmount(), 0.001);
        // The trigger value 2 comes from the et_num_days_months field.
        assertEquals(2, edited.getTriggerValue());
    }
}
