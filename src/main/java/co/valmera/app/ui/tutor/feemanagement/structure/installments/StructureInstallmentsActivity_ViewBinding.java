/*
 * Binds the toolbar, summary text views and instalment list of the instalments screen to the
 * activity's public fields, looking each one up by id in the given root view. ButterKnife's Utils
 * throws if an id is missing or the view has the wrong type. unbind sets those fields back to null
 * once, and any later call throws.
 */
package co.valmera.app.ui.tutor.feemanagement.structure.installments;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.valmera.vs.R;

public class StructureInstallmentsActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as already released.
   */
  public StructureInstallmentsActivity target;

  public StructureInstallmentsActivity_ViewBinding(StructureInstallmentsActivity target,
      View source) {
    this.target = target;

    // The field description string appears in the error that is thrown when the view cannot be
    // found or cast.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tv_template_name = Utils.findRequiredViewAsType(source, R.id.tv_template_name, "field 'tv_template_name'", TextView.class);
    target.tv_fee_amount = Utils.findRequiredViewAsType(source, R.id.tv_fee_amount, "field 'tv_fee_amount'", TextView.class);
    target.tv_tax_amount_label = Utils.findRequiredViewAsType(source, R.id.tv_tax_amount_label, "field 'tv_tax_amount_label'", TextView.class);
    target.tv_tax_amount = Utils.findRequiredViewAsType(source, R.id.tv_tax_amount, "field 'tv_tax_amount'", TextView.class);
    target.tv_total_amount = Utils.findRequiredViewAsType(source, R.id.tv_total_amount, "field 'tv_total_amount'", TextView.class);
    target.tv_num_installments = Utils.findRequiredViewAsType(source, R.id.tv_num_installments, "field 'tv_num_installments'", TextView.class);
    target.rv_structure_installments = Utils.findRequiredViewAsType(source, R.id.rv_structure_installments, "field 'rv_structure_installments'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    StructureInstallmentsActivity target = this.target;
    // The target is cleared before the fields are, so a repeated unbind stops at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tv_template_name = null;
    target.tv_fee_amount = null;
    target.tv_tax_amount_label = null;
    target.tv_tax_amount = null;
    target.tv_total_amount = null;
    target.tv_num_installments = null;
    target.rv_structure_installments = null;
  }
}
