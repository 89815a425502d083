/*
 * Wires PaymentsInstallmentsActivity to its layout with ButterKnife. The constructor looks up ten
 * views by id and stores them in the activity's fields. It also attaches debounced click listeners
 * to the add-instalment and done views, which call onAddInstalmentClicked and onSaveClicked.
 * unbind reverses this by nulling the activity's fields and detaching both listeners, and it can
 * succeed only once per binding.
 */
package co.valmera.app.ui.tutor.feemanagement.feerecord.installments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import co.valmera.vs.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PaymentsInstallmentsActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses null here as its sign that the bindings
     * were already cleared.
     */
    public PaymentsInstallmentsActivity activity;
    /**
     * Kept only so unbind can remove the click listener set on it, since the activity holds no
     * field for this view.
     */
    public View addInstalmentView;
    public View doneView;

    /**
     * Every lookup is required, so a layout missing any of these ids makes the constructor throw.
     * The quoted string names the field or method in that error message.
     */
    public PaymentsInstallmentsActivity_ViewBinding(PaymentsInstallmentsActivity activity, View view) {
        this.activity = activity;
        activity.tv_fee_record_student_name = Utils.findRequiredViewAsType(view, R.id.tv_fee_record_student_name, "field 'tv_fee_record_student_name'", TextView.class);
        activity.tv_fee_record_total_structure_fee = Utils.findRequiredViewAsType(view, R.id.tv_fee_record_total_structure_fee, "field 'tv_fee_record_total_structure_fee'", TextView.class);
        activity.tv_fee_record_total_fee = Utils.findRequiredViewAsType(view, R.id.tv_fee_record_total_fee, "field 'tv_fee_record_total_fee'", TextView.class);
        activity.tv_fee_record_discount = Utils.findRequiredViewAsType(view, R.id.tv_fee_record_discount, "field 'tv_fee_record_discount'", TextView.class);
        activity.tv_fee_record_tax_heading = Utils.findRequiredViewAsType(view, R.id.tv_fee_record_tax_heading, "field 'tv_fee_record_tax_heading'", TextView.class);
        activity.tv_fee_record_tax_value = Utils.findRequiredViewAsType(view, R.id.tv_fee_record_tax_value, "field 'tv_fee_record_tax_value'", TextView.class);
        activity.tv_fee_record_name = Utils.findRequiredViewAsType(view, R.id.tv_fee_record_name, "field 'tv_fee_record_name'", TextView.class);
        activity.tv_fee_record_amount_paid = Utils.findRequiredViewAsType(view, R.id.tv_fee_record_amount_paid, "field 'tv_fee_record_amount_paid'", TextView.class);
        activity.tv_fee_record_discounted_amount = Utils.findRequiredViewAsType(view, R.id.tv_fee_record_discounted_amount, "field 'tv_fee_record_discounted_amount'", TextView.class);
        activity.rv_fee_record_instalments = Utils.findRequiredViewAsType(view, R.id.rv_fee_record_instalments, "field 'rv_fee_record_instalments'", RecyclerView.class);
        // Looked up as a plain View because only its click is bound, not a field of the activity.
        View addInstalment = Utils.findRequiredView(view, R.id.tv_fee_record_add_instalment, "method 'onAddInstalmentClicked'");
        this.addInstalmentView = addInstalment;
        // The debouncing listener drops a repeat tap that arrives before the previous click has
        // been dispatched, so a quick double tap calls the handler once.
        addInstalment.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onAddInstalmentClicked();
            }
        });
        View done = Utils.findRequiredView(view, R.id.b_done, "method 'onSaveClicked'");
        this.doneView = done;
        done.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onSaveClicked();
            }
        });
    }

    /**
     * A second call throws IllegalStateException because the activity reference is cleared first
     * and the check below then finds null.
     */
    @Override // butterknife.Unbinder
    public void unbind() {
        PaymentsInstallmentsActivity paymentsInstallmentsActivity = this.activity;
        if (paymentsInstallmentsActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.activity = null;
        paymentsInstallmentsActivity.tv_fee_record_student_name = null;
        paymentsInstallmentsActivity.tv_fee_record_total_structure_fee = null;
        paymentsInstallmentsActivity.tv_fee_record_total_fee = null;
        paymentsInstallmentsActivity.tv_fee_record_discount = null;
        paymentsInstallmentsActivity.tv_fee_record_tax_heading = null;
        paymentsInstallmentsActivity.tv_fee_record_tax_value = null;
        paymentsInstallmentsActivity.tv_fee_record_name = null;
        paymentsInstallmentsActivity.tv_fee_record_amount_paid = null;
        paymentsInstallmentsActivity.tv_fee_record_discounted_amount = null;
        paymentsInstallmentsActivity.rv_fee_record_instalments = null;
        // Detaching listeners needs the views saved in this object, because the activity has no
        // reference to them.
        this.addInstalmentView.setOnClickListener(null);
        this.addInstalmentView = null;
        this.doneView.setOnClickListener(null);
        this.doneView = null;
    }
}
