/*
 * Binds the activity's view fields by id and wires the date label and done button to their handler
 * methods. It uses debounced click listeners, which drop rapid repeat taps. A required lookup
 * throws an exception naming the field if the view is missing from the layout. unbind clears every
 * bound field and detaches both listeners, and it may run only once.
 */
package co.valmera.app.ui.tutor.feemanagement.feerecord.installments.addedit;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.vs.R;

public class AddEditInstallmentActivity_ViewBinding implements Unbinder {
  private AddEditInstallmentActivity target;

  private View selectDateView;

  private View doneView;

  public AddEditInstallmentActivity_ViewBinding(final AddEditInstallmentActivity target,
      View source) {
    this.target = target;

    View view;
    target.et_fee_amount = Utils.findRequiredViewAsType(source, R.id.et_fee_amount, "field 'et_fee_amount'", EditText.class);
    target.tv_tax_amount_heading = Utils.findRequiredViewAsType(source, R.id.tv_tax_amount_heading, "field 'tv_tax_amount_heading'", TextView.class);
    target.tv_tax_amount = Utils.findRequiredViewAsType(source, R.id.tv_tax_amount, "field 'tv_tax_amount'", TextView.class);
    target.tv_total_amount = Utils.findRequiredViewAsType(source, R.id.tv_total_amount, "field 'tv_total_amount'", TextView.class);
    // The date label is both a field and a click target. It is looked up once, cast for the field,
    // and kept so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.tv_select_date, "field 'tv_select_date' and method 'onSelectDateTimeClicked'");
    target.tv_select_date = Utils.castView(view, R.id.tv_select_date, "field 'tv_select_date'", TextView.class);
    selectDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectDateTimeClicked();
      }
    });
    target.et_notes = Utils.findRequiredViewAsType(source, R.id.et_notes, "field 'et_notes'", EditText.class);
    target.spinner_status = Utils.findRequiredViewAsType(source, R.id.spinner_status, "field 'spinner_status'", Spinner.class);
    // The done button has no field. It is kept only so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.b_done, "method 'onDoneClicked'");
    doneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDoneClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AddEditInstallmentActivity target = this.target;
    // Setting target to null first makes a second unbind call throw instead of clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_fee_amount = null;
    target.tv_tax_amount_heading = null;
    target.tv_tax_amount = null;
    target.tv_total_amount = null;
    target.tv_select_date = null;
    target.et_notes = null;
    target.spinner_status = null;

    selectDateView.setOnClickListener(null);
    selectDateView = null;
    doneView.setOnClickListener(null);
    doneView = null;
  }
}
