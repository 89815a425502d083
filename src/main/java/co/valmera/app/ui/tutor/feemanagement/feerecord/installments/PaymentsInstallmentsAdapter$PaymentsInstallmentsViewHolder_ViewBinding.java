package co.valmera.app.ui.tutor.feemanagement.feerecord.installments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import co.valmera.vs.R;

import d.c.b_2;
import d.c.c_2;

/**
 * Binds one row's views into the PaymentsInstallmentsViewHolder fields and routes the four
 * clickable views to the holder's handlers.
 */
public class PaymentsInstallmentsAdapter$PaymentsInstallmentsViewHolder_ViewBinding implements Unbinder {
    public PaymentsInstallmentsAdapter.PaymentsInstallmentsViewHolder holder;
    public View remarksView;
    public View downloadView;
    public View editView;
    public View deleteView;

    /**
     * Every holder field assigned here must be nulled in unbind. Every stored click view must also
     * have its listener removed there.
     */
    public PaymentsInstallmentsAdapter$PaymentsInstallmentsViewHolder_ViewBinding(PaymentsInstallmentsAdapter.PaymentsInstallmentsViewHolder holder, View view) {
        this.holder = holder;
        holder.tv_instalment_name = c_2.d(view, R.id.tv_instalment_name, "field 'tv_instalment_name'", TextView.class);
        holder.tv_instalment_is_paid = c_2.d(view, R.id.tv_instalment_is_paid, "field 'tv_instalment_is_paid'", TextView.class);
        // This view serves as both the holder's field and the click target. The untyped reference
        // is kept in this binding so unbind can still clear its listener after the holder's fields
        // are nulled. Download, edit and delete follow the same pattern.
        View remarks = c_2.c(view, R.id.tv_instalment_view_notes, "field 'tv_instalment_view_notes' and method 'onViewRemarksClicked'");
        holder.tv_instalment_view_notes = c_2.a(remarks, R.id.tv_instalment_view_notes, "field 'tv_instalment_view_notes'", TextView.class);
        this.remarksView = remarks;
        remarks.setOnClickListener(new b_2() {
            @Override
            public void a(View v) {
                holder.onViewRemarksClicked();
            }
        });
        holder.tv_instalment_tax_heading = c_2.d(view, R.id.tv_instalment_tax_heading, "field 'tv_instalment_tax_heading'", TextView.class);
        holder.tv_instalment_fee_amount = c_2.d(view, R.id.tv_instalment_fee_amount, "field 'tv_instalment_fee_amount'", TextView.class);
        holder.tv_instalment_tax_amount = c_2.d(view, R.id.tv_instalment_tax_amount, "field 'tv_instalment_tax_amount'", TextView.class);
        holder.tv_instalment_due_date_heading = c_2.d(view, R.id.tv_instalment_due_date_heading, "field 'tv_instalment_due_date_heading'", TextView.class);
        holder.tv_instalment_due_date = c_2.d(view, R.id.tv_instalment_due_date, "field 'tv_instalment_due_date'", TextView.class);
        holder.tv_instalment_total_amount = c_2.d(view, R.id.tv_instalment_total_amount, "field 'tv_instalment_total_amount'", TextView.class);
        View download = c_2.c(view, R.id.tv_instalment_download, "field 'tv_instalment_download' and method 'onDownloadClicked'");
        holder.tv_instalment_download = c_2.a(download, R.id.tv_instalment_download, "field 'tv_instalment_download'", TextView.class);
        this.downloadView = download;
        download.setOnClickListener(new b_2() {
            @Override
            public void a(View v) {
                holder.onDownloadClicked();
            }
        });
        View edit = c_2.c(view, R.id.tv_instalment_edit, "field 'tv_instalment_edit' and method 'onEditClicked'");
        holder.tv_instalment_edit = c_2.a(edit, R.id.tv_instalment_edit, "field 'tv_instalment_edit'", TextView.class);
        this.editView = edit;
        edit.setOnClickListener(new b_2() {
            @Override
            public void a(View v) {
                holder.onEditClicked();
            }
        });
        View delete = c_2.c(view, R.id.tv_instalment_delete, "field 'tv_instalment_delete' and method 'onDeleteClicked'");
        holder.tv_instalment_delete = c_2.a(delete, R.id.tv_instalment_delete, "field 'tv_instalment_delete'", TextView.class);
        this.deleteView = delete;
        delete.setOnClickListener(new b_2() {
            @Override
            public void a(View v) {
                holder.onDeleteClicked();
            }
        });
        // Bound without a class argument, which matches the plain View type of the holder field.
        holder.view_vertical_divider = c_2.c(view, R.id.view_vertical_divider, "field 'view_vertical_divider'");
        holder.llPayViaEzCredAvailable = c_2.d(view, R.id.llPayViaEzCredAvailable, "field 'llPayViaEzCredAvailable'", LinearLayout.class);
    }

    /**
     * This can run only once. holder is cleared first, so a second call throws
     * IllegalStateException. The holder's fields are nulled before the listeners are removed. The
     * listeners are reached through this binding's own view fields, which is why those are kept.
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
