/*
 * Fills in the new-structure form as the seeded tutor and presses the build button several times.
 * getNextStartedActivity returns and clears the next started intent, so each assertNull shows that
 * a press started nothing. An amount of 0 and a lone decimal point are refused. EzCred is turned
 * on through a confirm dialog and the test server, and with it ticked 12000 is refused. With it
 * unticked, the form opens StructureInstallmentsActivity with the structure parcelled.
 */
package co.valmera.app.ui.tutor.feemanagement.structures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.payments.structure.FeeStructure;
import co.valmera.app.ui.tutor.feemanagement.structure.FeeStructureActivity;
import co.valmera.app.ui.tutor.feemanagement.structure.installments.StructureInstallmentsActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

/**
 * A new structure's name, amount, tax mode and instalment count lead to its instalments; an
 * invalid amount is refused; EzCred EMI, once turned on, needs a fee of at least 15000.
 */
public class FeeStructureActivityTest extends AppTestBase {

    @Before
    public void logInAsAsha() {
        login("9000000001");
    }

    @Test
    public void formBuildsTheInstalmentsAndRefusesInvalidAmounts() {
        FeeStructureActivity screen = Robolectric.buildActivity(FeeStructureActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        screen.et_template_name.setText("Chemistry");
        screen.et_fee_amount.setText("0");
        screen.et_num_installments.setText("3");
        screen.btn_create_installments.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An amount of 0 starts nothing, even with the name and instalment count filled in.
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.et_fee_amount.setText("12000");
        screen.ll_tax_option.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.taxBottomSheet.findViewById(R.id.radio_btn_fee_excluding_tax).performClick();
        // 12000 + 18% = 14160, shown with one decimal place.
        assertEquals("14160.0", screen.tv_total_amount.getText().toString());
        // A lone decimal point, as typed before the digits, is no fee: the total stays, nothing is built.
        screen.et_fee_amount.setText(".");
        assertEquals("14160.0", screen.tv_total_amount.getText().toString());
        screen.btn_create_installments.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The amount is set back to 12000 for the EzCred checks.
        screen.et_fee_amount.setText("12000");

        // EzCred is off for Asha: turning it on goes to the server; then 12000 is too little for it.
        screen.tvEzCredStatus.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_positive).performClick();
        // Confirming the dialog sends the change to the server; idling delivers the reply, after
        // which the EzCred tick box is enabled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppConstants.EZ_EMI_STATUS.ON, server.feeSettings(101).get("ezEMIAvailable").getAsInt());
        assertTrue(screen.cbAllowEzCred.isEnabled());
        screen.cbAllowEzCred.setChecked(true);
        screen.btn_create_installments.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 12000 is under 15000, so with EzCred ticked nothing is started.
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.cbAllowEzCred.setChecked(false);
        screen.btn_create_installments.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(StructureInstallmentsActivity.class.getName(), next.getComponent().getClassName());
        FeeStructure structure = next.getParcelableExtra("param_fee_structure");
        assertEquals("Chemistry", structure.getName());
        assertEquals(AppConstants.FEE_TAX.FEES_EXCLUDING_TAX.getValue(), structure.getTaxType());
        assertEquals(3, structure.getInstalments().size());
        // 12000 over 3 instalments is 4000 each; the third one is checked.
        assertEquals(4000, structure.getInstalments().get(2).getAmount(), 0.001);
        // The 18% rate goes out as PARAM_TAX_VALUE, though the form never typed it.
        assertEquals(18f, next.getFloatExtra("PARAM_TAX_VALUE", -1), 0.001);
    }
}
