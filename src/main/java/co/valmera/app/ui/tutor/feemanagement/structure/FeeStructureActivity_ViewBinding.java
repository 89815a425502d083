/*
 * Connects a FeeStructureActivity to its inflated layout. The constructor looks up each required
 * view by id under source, stores it in the activity's matching field, and hooks three of them to
 * the activity's click handlers. Those three clickable views are also kept in this object's own
 * fields, so unbind can detach their listeners after it has cleared the activity's fields.
 * Construct once per layout and call unbind at most once, because a second call throws.
 */
package co.valmera.app.ui.tutor.feemanagement.structure;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.vs.R;

public class FeeStructureActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled. unbind sets this to null, which also marks the binding
   * as cleared.
   */
  public FeeStructureActivity target;

  /**
   * The same view as ll_tax_option, kept here so unbind can still remove its listener after the
   * activity field is nulled.
   */
  public View taxOptionView;

  public View batchesView;

  public View createInstallmentsView;

  public FeeStructureActivity_ViewBinding(final FeeStructureActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, naming the field from the description string, when the id is
    // absent or the view has another type. A layout mismatch therefore fails at bind time instead
    // of leaving a null field.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.et_template_name = Utils.findRequiredViewAsType(source, R.id.et_template_name, "field 'et_template_name'", EditText.class);
    target.et_fee_amount = Utils.findRequiredViewAsType(source, R.id.et_fee_amount, "field 'et_fee_amount'", EditText.class);
    view = Utils.findRequiredView(source, R.id.ll_tax_option, "field 'll_tax_option' and method 'onTaxOptionClicked'");
    target.ll_tax_option = view;
    taxOptionView = view;
    // Clicks on the tax option row reach onTaxOptionClicked through doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTaxOptionClicked();
      }
    });
    target.tv_tax_option = Utils.findRequiredViewAsType(source, R.id.tv_tax_option, "field 'tv_tax_option'", TextView.class);
    target.tv_total_amount = Utils.findRequiredViewAsType(source, R.id.tv_total_amount, "field 'tv_total_amount'", TextView.class);
    target.et_num_installments = Utils.findRequiredViewAsType(source, R.id.et_num_installments, "field 'et_num_installments'", EditText.class);
    target.sw_auto_fee_structure = Utils.findRequiredViewAsType(source, R.id.sw_auto_fee_structure, "field 'sw_auto_fee_structure'", SwitchCompat.class);
    view = Utils.findRequiredView(source, R.id.ll_batches, "field 'll_batches' and method 'onBatchesListClicked'");
    target.ll_batches = view;
    batchesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBatchesListClicked();
      }
    });
    target.tv_batches = Utils.findRequiredViewAsType(source, R.id.tv_batches, "field 'tv_batches'", TextView.class);
    target.tv_installment_number_label = Utils.findRequiredViewAsType(source, R.id.tv_installment_number_label, "field 'tv_installment_number_label'", TextView.class);
    target.spinner_installment_number = Utils.findRequiredViewAsType(source, R.id.spinner_installment_number, "field 'spinner_installment_number'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.btn_create_installments, "field 'btn_create_installments' and method 'onCreateInstallmentClicked'");
    // The two rows above stay plain View fields, but this view is also cast to Button because the
    // activity field has that type.
    target.btn_create_installments = Utils.castView(view, R.id.btn_create_installments, "field 'btn_create_installments'", Button.class);
    createInstallmentsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCreateInstallmentClicked();
      }
    });
    target.llEzCreditLearnMore = Utils.findRequiredViewAsType(source, R.id.llEzCreditLearnMore, "field 'llEzCreditLearnMore'", LinearLayout.class);
    target.tvEzCreditLearnMore = Utils.findRequiredViewAsType(source, R.id.tvEzCreditLearnMore, "field 'tvEzCreditLearnMore'", TextView.class);
    target.tvEzCredStatus = Utils.findRequiredViewAsType(source, R.id.tvEzCredStatus, "field 'tvEzCredStatus'", TextView.class);
    target.llEzCreditContainer = Utils.findRequiredViewAsType(source, R.id.llEzCreditContainer, "field 'llEzCreditContainer'", LinearLayout.class);
    target.tvEmiSchemes = Utils.findRequiredViewAsType(source, R.id.tvEmiSchemes, "field 'tvEmiSchemes'", TextView.class);
    target.cbAllowEzCred = Utils.findRequiredViewAsType(source, R.id.cbAllowEzCred, "field 'cbAllowEzCred'", CheckBox.class);
  }

  @Override
  public void unbind() {
    FeeStructureActivity target = this.target;
    // A second unbind finds target already null and throws instead of touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is nulled, so the activity keeps no references to views of the released
    // layout.
    target.toolbar = null;
    target.et_template_name = null;
    target.et_fee_amount = null;
    target.ll_tax_option = null;
    target.tv_tax_option = null;
    target.tv_total_amount = null;
    target.et_num_installments = null;
    target.sw_auto_fee_structure = null;
    target.ll_batches = null;
    target.tv_batches = null;
    target.tv_installment_number_label = null;
    target.spinner_installment_number = null;
    target.btn_create_installments = null;
    target.llEzCreditLearnMore = null;
    target.tvEzCreditLearnMore = null;
    target.tvEzCredStatus = null;
    target.llEzCreditContainer = null;
    target.tvEmiSchemes = null;
    target.cbAllowEzCred = null;

    // Listeners are removed through the saved views, because the activity fields that pointed at
    // them are already null.
    taxOptionView.setOnClickListener(null);
    taxOptionView = null;
    batchesView.setOnClickListener(null);
    batchesView = null;
    createInstallmentsView.setOnClickListener(null);
    createInstallmentsView = null;
  }
}
