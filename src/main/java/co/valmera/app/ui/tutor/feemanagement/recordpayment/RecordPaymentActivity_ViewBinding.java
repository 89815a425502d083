/*
 * Binds RecordPaymentActivity's fields to views in its layout and routes three clicks, on the
 * payment-mode label, the receipt date and the done button, to the activity's handlers. Each
 * clickable view is kept in a field so unbind can detach its listener. unbind clears the
 * activity's fields and this binding's references, and throws if it is called a second time.
 */
package co.valmera.app.ui.tutor.feemanagement.recordpayment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.app.ui.custom.NoDefaultSpinner;
import co.valmera.vs.R;

public class RecordPaymentActivity_ViewBinding implements Unbinder {
    public RecordPaymentActivity target;
    public View doneView;
    public View receiptDateView;
    /**
     * These three views are held only so unbind can remove their click listeners.
     */
    public View selectPaymentModeView;

    /**
     * Every lookup is required, so a missing ID or a view of the wrong type throws here rather
     * than failing later on a null field.
     */
    public RecordPaymentActivity_ViewBinding(final RecordPaymentActivity target, View source) {
        this.target = target;
        target.tv_total_amount = Utils.findRequiredViewAsType(source, R.id.tv_total_amount, "field 'tv_total_amount'", TextView.class);
        target.tv_due_date = Utils.findRequiredViewAsType(source, R.id.tv_due_date, "field 'tv_due_date'", TextView.class);
        target.et_notes = Utils.findRequiredViewAsType(source, R.id.et_notes, "field 'et_notes'", EditText.class);
        // The payment-mode label is both a bound field and a click target, so it is found once and
        // then cast.
        View view = Utils.findRequiredView(source, R.id.tv_select_payment_mode, "field 'tv_select_payment_mode' and method 'onShowSpinnerClicked'");
        target.tv_select_payment_mode = Utils.castView(view, R.id.tv_select_payment_mode, "field 'tv_select_payment_mode'", TextView.class);
        this.selectPaymentModeView = view;
        // Debouncing drops rapid repeated taps before they reach the activity.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShowSpinnerClicked();
            }
        });
        target.spinner_payment_mode = Utils.findRequiredViewAsType(source, R.id.spinner_payment_mode, "field 'spinner_payment_mode'", NoDefaultSpinner.class);
        View view2 = Utils.findRequiredView(source, R.id.tv_receipt_date, "field 'tv_receipt_date' and method 'onReceiptDateChangeClicked'");
        target.tv_receipt_date = Utils.castView(view2, R.id.tv_receipt_date, "field 'tv_receipt_date'", TextView.class);
        this.receiptDateView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onReceiptDateChangeClicked();
            }
        });
        target.cb_send_sms_payment_mode = Utils.findRequiredViewAsType(source, R.id.cb_send_sms_payment_mode, "field 'cb_send_sms_payment_mode'", CheckBox.class);
        // The field name cb_send_sms_receipt is bound to the view whose ID is
        // cb_send_invoice_receipt.
        target.cb_send_sms_receipt = Utils.findRequiredViewAsType(source, R.id.cb_send_invoice_receipt, "field 'cb_send_sms_receipt'", CheckBox.class);
        // The done button has no field in the activity, only a click handler, so it is stored here
        // alone.
        View view3 = Utils.findRequiredView(source, R.id.b_done, "method 'onDoneClicked'");
        this.doneView = view3;
        // A debounced tap calls onDoneClicked once, which guards against recording the same
        // payment twice from a double tap.
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDoneClicked();
            }
        });
    }

    @Override
    public void unbind() {
        RecordPaymentActivity target = this.target;
        // target is null after a first unbind, so a repeated call fails here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.tv_total_amount = null;
        target.tv_due_date = null;
        target.et_notes = null;
        target.tv_select_payment_mode = null;
        target.spinner_payment_mode = null;
        target.tv_receipt_date = null;
        target.cb_send_sms_payment_mode = null;
        target.cb_send_sms_receipt = null;
        // Removing the listeners drops the anonymous listeners that reference the activity, so
        // these views no longer keep it in memory.
        this.selectPaymentModeView.setOnClickListener(null);
        this.selectPaymentModeView = null;
        this.receiptDateView.setOnClickListener(null);
        this.receiptDateView = null;
        this.doneView.setOnClickListener(null);
        this.doneView = null;
    }
}
