/*
 * Checks the fee structure settings list against the test server. Two structures are created
 * through the data manager before the screen opens, so the screen's own fetch must find them. The
 * first row's edit button must start the structure editor with that structure. Its delete button,
 * once the confirmation dialog is accepted, must remove the structure from both the server and the
 * adapter. The main looper is idled between steps because server replies and the dialog's fragment
 * transaction are delivered there.
 */
package co.valmera.app.ui.tutor.feemanagement.structures;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.payments.structure.FeeStructure;
import co.valmera.app.data.model.payments.structure.StructureInstalment;
import co.valmera.app.ui.common.utils.dialogs.ConfirmDeleteDialog;
import co.valmera.app.ui.tutor.feemanagement.settings.structures.StructuresSettingsActivity;
import co.valmera.app.ui.tutor.feemanagement.structure.FeeStructureActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

/** The tutor's fee structures are listed from the server; one opens for editing; one is deleted. */
public class StructuresSettingsActivityTest extends AppTestBase {

    @Before
    public void logInAsAsha() {
        login("9000000001");
    }

    /**
     * Builds an untaxed structure whose single instalment, due on the date of joining, carries the
     * whole amount, so the amount and the instalments agree.
     */
    static FeeStructure structure(String name, double amount) {
        FeeStructure structure = new FeeStructure();
        structure.setName(name);
        structure.setAmount(amount);
        structure.setTaxType(AppConstants.FEE_TAX.NO_TAX.getValue());
        StructureInstalment instalment = new StructureInstalment();
        instalment.setAmount(amount);
        instalment.setTrigger(AppConstants.STRUCTURE_TRIGGER.DATE_OF_JOINING.getValue());
        ArrayList<StructureInstalment> instalments = new ArrayList<>();
        instalments.add(instalment);
        structure.setInstalments(instalments);
        return structure;
    }

    @Test
    public void structuresAreListedOpenedAndDeleted() {
        // blockingGet waits for the server to store the structure, so its id exists before the
        // screen is built.
        int physics = dataManager.createFeeStructure(structure("Physics", 9000)).blockingGet().getFeeStructure().getId();
        dataManager.createFeeStructure(structure("Maths", 7000)).blockingGet();

        StructuresSettingsActivity screen = Robolectric.buildActivity(StructuresSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Both structures are listed, and the empty-state layout is hidden.
        assertEquals(2, screen.adapter.getItemCount());
        assertEquals(View.GONE, screen.ll_no_structures.getVisibility());

        // Laying the list out by hand creates the row views; without them
        // findViewHolderForAdapterPosition has nothing to return.
        screen.recyclerStructures.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        screen.recyclerStructures.layout(0, 0, 1080, 4000);
        // Row 0 must be the Physics structure, whose id the editor intent is checked to carry.
        screen.recyclerStructures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_edit).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(FeeStructureActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(physics, ((FeeStructure) edit.getParcelableExtra("param_fee_structure")).getId());

        shadowOf(Looper.getMainLooper()).idle();
        screen.recyclerStructures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation is found by its fragment tag; it is attached only after the idle above
        // runs the fragment transaction.
        DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(ConfirmDeleteDialog.TAG);
        confirm.getView().findViewById(R.id.tv_dialog_positive).performClick();
        // Idling delivers the delete reply; afterwards only Maths remains, both on the server and
        // in the adapter.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, server.feeStructures().size());
        assertEquals("Maths", server.feeStructures().get(0).get("name").getAsString());
        assertEquals(1, screen.adapter.getItemCount());
    }
}
