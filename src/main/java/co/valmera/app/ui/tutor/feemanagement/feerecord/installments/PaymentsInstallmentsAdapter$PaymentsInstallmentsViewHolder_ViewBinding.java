/*
 * Binds one row of the instalment list to a
 * PaymentsInstallmentsAdapter.PaymentsInstallmentsViewHolder. The constructor finds the row's
 * views by id and fills the holder's fields. It then hooks four of those views to the holder's
 * remarks, download, edit and delete handlers through debounced click listeners. The four
 * clickable views are also kept here so unbind can detach their listeners after nulling every
 * holder field. The holder's constructor starts this through ButterKnife.bind, so the row layout
 * must contain every id named here or binding throws.
 */
package co.valmera.app.ui.tutor.feemanagement.feerecord.installments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import co.valmera.vs.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PaymentsInstallmentsAdapter$PaymentsInstallmentsViewHolder_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; once it is null, a later unbind throws.
     */
    public PaymentsInstallmentsAdapter.PaymentsInstallmentsViewHolder holder;
    /**
     * Same object as holder.tv_instalment_view_notes, kept separately because unbind nulls the
     * holder's field before it removes the listener.
     */
    public View remarksView;
    public View downloadView;
    public View editView;
    public View deleteView;

    public PaymentsInstallmentsAdapter$PaymentsInstallmentsViewHolder_ViewBinding(PaymentsInstallmentsAdapter.PaymentsInstallmentsViewHolder holder, View view) {
        this.holder = holder;
        holder.tv_instalment_name = Utils.findRequiredViewAsType(view, R.id.tv_instalment_name, "field 'tv_instalment_name'", TextView.class);
        holder.tv_instalment_is_paid = Utils.findRequiredViewAsType(view, R.id.tv_instalment_is_paid, "field 'tv_instalment_is_paid'", TextView.class);
        // Views that are both fields and click targets are found once as a View. castView then
        // checks the view is a TextView before storing it, so one lookup serves both the field and
        // the listener.
        View remarks = Utils.findRequiredView(view, R.id.tv_instalment_view_notes, "field 'tv_instalment_view_notes' and method 'onViewRemarksClicked'");
        holder.tv_instalment_view_notes = Utils.castView(remarks, R.id.tv_instalment_view_notes, "field 'tv_instalment_view_notes'", TextView.class);
        this.remarksView = remarks;
        // Taps are debounced, so a quick double tap on the notes view reaches onViewRemarksClicked
        // once.
        remarks.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                holder.onViewRemarksClicked();
            }
        });
        holder.tv_instalment_tax_heading = Utils.findRequiredViewAsType(view, R.id.tv_instalment_tax_heading, "field 'tv_instalment_tax_heading'", TextView.class);
        holder.tv_instalment_fee_amount = Utils.findRequiredViewAsType(view, R.id.tv_instalment_fee_amount, "field 'tv_instalment_fee_amount'", TextView.class);
        holder.tv_instalment_tax_amount = Utils.findRequiredViewAsType(view, R.id.tv_instalment_tax_amount, "field 'tv_instalment_tax_amount'", TextView.class);
        holder.tv_instalment_due_date_heading = Utils.findRequiredViewAsType(view, R.id.tv_instalment_due_date_heading, "field 'tv_instalment_due_date_heading'", TextView.class);
        holder.tv_instalment_due_date = Utils.findRequiredViewAsType(view, R.id.tv_instalment_due_date, "field 'tv_instalment_due_date'", TextView.class);
        holder.tv_instalment_total_amount = Utils.findRequiredViewAsType(view, R.id.tv_instalment_total_amount, "field 'tv_instalment_total_amount'", TextView.class);
        View download = Utils.findRequiredView(view, R.id.tv_instalment_download, "field 'tv_instalment_download' and method 'onDownloadClicked'");
        holder.tv_instalment_download = Utils.castView(download, R.id.tv_instalment_download, "field 'tv_instalment_download'", TextView.class);
        this.downloadView = download;
        download.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                holder.onDownloadClicked();
            }
        });
        // Edit and delete get listeners here whatever the paid state. The adapter hides both for
        // paid instalments, and that is what keeps them from being tapped.
        View edit = Utils.findRequiredView(view, R.id.tv_instalment_edit, "field 'tv_instalment_edit' and method 'onEditClicked'");
        holder.tv_instalment_edit = Utils.castView(edit, R.id.tv_instalment_edit, "field 'tv_instalment_edit'", TextView.class);
        this.editView = edit;
        edit.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                holder.onEditClicked();
            }
        });
        View delete = Utils.findRequiredView(view, R.id.tv_instalment_delete, "field 'tv_instalment_delete' and method 'onDeleteClicked'");
        holder.tv_instalment_delete = Utils.castView(delete, R.id.tv_instalment_delete, "field 'tv_instalment_delete'", TextView.class);
        this.deleteView = delete;
        delete.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                holder.onDeleteClicked();
            }
        });
        // The divider is bound as a plain View with no type check, since the holder only toggles
        // its visibility.
        holder.view_vertical_divider = Utils.findRequiredView(view, R.id.view_vertical_divider, "field 'view_vertical_divider'");
        holder.llPayViaEzCredAvailable = Utils.findRequiredViewAsType(view, R.id.llPayViaEzCredAvailable, "field 'llPayViaEzCredAvailable'", LinearLayout.class);
    }

    /**
     * The holder's fields are nulled first, and listeners are then detached through this object's
     * own copies of the four click views. Those copies are needed because the holder fields are
     * already null by that point.
     */
    @Override // butterknife.Unbinder
    public void unbind() {
        PaymentsInstallmentsAdapter.PaymentsInstallmentsViewHolder paymentsInstallmentsViewHolder = this.holder;
        if (paymentsInstallmentsViewHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.holder = null;
        paymentsInstallmentsViewHolder.tv_instalment_name = null;
        paymentsInstallmentsViewHolder.tv_instalment_is_paid = null;
        paymentsInstallmentsViewHolder.tv_instalment_view_notes = null;
        paymentsInstallmentsViewHolder.tv_instalment_tax_heading = null;
        paymentsInstallmentsViewHolder.tv_instalment_fee_amount = null;
        paymentsInstallmentsViewHolder.tv_instalment_tax_amount = null;
        paymentsInstallmentsViewHolder.tv_instalment_due_date_heading = null;
        paymentsInstallmentsViewHolder.tv_instalment_due_date = null;
        paymentsInstallmentsViewHolder.tv_instalment_total_amount = null;
        paymentsInstallmentsViewHolder.tv_instalment_download = null;
        paymentsInstallmentsViewHolder.tv_instalment_edit = null;
        paymentsInstallmentsViewHolder.tv_instalment_delete = null;
        paymentsInstallmentsViewHolder.view_vertical_divider = null;
        paymentsInstallmentsViewHolder.llPayViaEzCredAvailable = null;
        this.remarksView.setOnClickListener(null);
        this.remarksView = null;
        this.downloadView.setOnClickListener(null);
        this.downloadView = null;
        this.editView.setOnClickListener(null);
        this.editView = null;
        this.deleteView.setOnClickListener(null);
        this.deleteView = null;
    }
}
