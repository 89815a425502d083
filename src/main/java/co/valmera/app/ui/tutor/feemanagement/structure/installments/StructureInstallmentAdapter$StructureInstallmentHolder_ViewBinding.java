/*
 * Binds the nine views of one instalment row to the holder's public fields when it is constructed,
 * looking each view up by id in the row's view, and sets those fields back to null in unbind. The
 * lookups go through ButterKnife's Utils, which throws if a view with that id is missing or is not
 * of the expected type. Unbinding works only once, because the stored target is cleared on the
 * first call.
 */
package co.valmera.app.ui.tutor.feemanagement.structure.installments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.valmera.vs.R;

public class StructureInstallmentAdapter$StructureInstallmentHolder_ViewBinding implements Unbinder {
  /**
   * The holder that receives the views; it is set to null by unbind, and a null value here means
   * the bindings are already released.
   */
  public StructureInstallmentAdapter.StructureInstallmentHolder target;

  public StructureInstallmentAdapter$StructureInstallmentHolder_ViewBinding(
      StructureInstallmentAdapter.StructureInstallmentHolder target, View source) {
    this.target = target;

    // Each lookup passes a field description, which ButterKnife uses in its error message when the
    // view cannot be found or cast.
    target.tv_installment_index = Utils.findRequiredViewAsType(source, R.id.tv_installment_index, "field 'tv_installment_index'", TextView.class);
    target.tv_edit_installment = Utils.findRequiredViewAsType(source, R.id.tv_edit_installment, "field 'tv_edit_installment'", TextView.class);
    target.tv_fee_amount = Utils.findRequiredViewAsType(source, R.id.tv_fee_amount, "field 'tv_fee_amount'", TextView.class);
    target.tv_tax_amount_label = Utils.findRequiredViewAsType(source, R.id.tv_tax_amount_label, "field 'tv_tax_amount_label'", TextView.class);
    target.tv_tax_amount = Utils.findRequiredViewAsType(source, R.id.tv_tax_amount, "field 'tv_tax_amount'", TextView.class);
    target.tv_trigger_date = Utils.findRequiredViewAsType(source, R.id.tv_trigger_date, "field 'tv_trigger_date'", TextView.class);
    target.tv_num_days_months = Utils.findRequiredViewAsType(source, R.id.tv_num_days_months, "field 'tv_num_days_months'", TextView.class);
    target.tv_total_amount = Utils.findRequiredViewAsType(source, R.id.tv_total_amount, "field 'tv_total_amount'", TextView.class);
    target.llPayViaEzCredAvailable = Utils.findRequiredViewAsType(source, R.id.llPayViaEzCredAvailable, "field 'llPayViaEzCredAvailable'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    StructureInstallmentAdapter.StructureInstallmentHolder target = this.target;
    // A second call to unbind fails here, because the first call has already set the target to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The row's view fields are cleared so that the holder no longer keeps references to these
    // views.
    target.tv_installment_index = null;
    target.tv_edit_installment = null;
    target.tv_fee_amount = null;
    target.tv_tax_amount_label = null;
    target.tv_tax_amount = null;
    target.tv_trigger_date = null;
    target.tv_num_days_months = null;
    target.tv_total_amount = null;
    target.llPayViaEzCredAvailable = null;
  }
}
