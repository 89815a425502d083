/*
 * Shows a fee record's instalments in a RecyclerView, one row per entry of the supplied list,
 * numbered from one by position. Binding picks each row's wording and colours from the
 * instalment's active and paid flags. Its fee, tax and total text come from the record-wide tax
 * mode and rate given to the constructor. Taps on notes, download, edit and delete go to the
 * holder's handlers, which resolve the current adapter position and pass the instalment to the
 * InstalmentActionListener set through setListener. Binding can also rewrite an instalment's due
 * date in place, so objects in the list change as rows are shown.
 */
package co.valmera.app.ui.tutor.feemanagement.feerecord.installments;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import androidx.core.content.ContextCompat;

import co.valmera.app.data.model.payments.feerecord.FeeRecordInstalment;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

import core.lib.app.ui.base.BaseViewHolder;
import co.valmera.app.utils.DateUtils2;

import java.util.ArrayList;
import java.util.Locale;

public class PaymentsInstallmentsAdapter extends RecyclerView.Adapter<PaymentsInstallmentsAdapter.PaymentsInstallmentsViewHolder> {
    public Context context;
    /**
     * The caller's list itself, not a copy. getItemCount reads its size, so it must be non-null,
     * and positions index straight into it.
     */
    public ArrayList<FeeRecordInstalment> instalments;
    /**
     * Chosen once from the constructor's int. It decides which of the three tax layouts
     * onBindViewHolder fills in.
     */
    public AppConstants.FEE_TAX feeTax;
    public boolean discountApplied;
    /**
     * Percentage applied to unpaid instalments when fees exclude tax, so 18 means 18 percent.
     */
    public float taxRate;
    /**
     * Null until setListener is called; the click handlers check it and do nothing while it is
     * null.
     */
    public InstalmentActionListener listener;

    /**
     * Callbacks receive the adapter position at tap time and the instalment at that position.
     * onViewRemarks is the exception and gets only the remarks text.
     */
    public interface InstalmentActionListener {
        void onEditInstalment(int position, FeeRecordInstalment feeRecordInstalment);

        void onDownloadInstalment(int position, FeeRecordInstalment feeRecordInstalment);

        void onDeleteInstalment(int position, FeeRecordInstalment feeRecordInstalment);

        void onViewRemarks(String remarks);
    }

    /**
     * An inner class, so its handlers read the adapter's instalments and listener directly.
     */
    public class PaymentsInstallmentsViewHolder extends BaseViewHolder {
        @BindView(R.id.llPayViaEzCredAvailable)
        public LinearLayout llPayViaEzCredAvailable;
        @BindView(R.id.tv_instalment_delete)
        public TextView tv_instalment_delete;
        @BindView(R.id.tv_instalment_download)
        public TextView tv_instalment_download;
        @BindView(R.id.tv_instalment_due_date)
        public TextView tv_instalment_due_date;
        @BindView(R.id.tv_instalment_due_date_heading)
        public TextView tv_instalment_due_date_heading;
        @BindView(R.id.tv_instalment_edit)
        public TextView tv_instalment_edit;
        @BindView(R.id.tv_instalment_fee_amount)
        public TextView tv_instalment_fee_amount;
        @BindView(R.id.tv_instalment_is_paid)
        public TextView tv_instalment_is_paid;
        @BindView(R.id.tv_instalment_name)
        public TextView tv_instalment_name;
        @BindView(R.id.tv_instalment_tax_amount)
        public TextView tv_instalment_tax_amount;
        @BindView(R.id.tv_instalment_tax_heading)
        public TextView tv_instalment_tax_heading;
        @BindView(R.id.tv_instalment_total_amount)
        public TextView tv_instalment_total_amount;
        @BindView(R.id.tv_instalment_view_notes)
        public TextView tv_instalment_view_notes;
        @BindView(R.id.view_vertical_divider)
        public View view_vertical_divider;

        /**
         * ButterKnife.bind fills the annotated fields and attaches the click handlers below, so
         * the fields are usable once the constructor returns.
         */
        public PaymentsInstallmentsViewHolder(Context context, View view) {
            super(context, view);
            ButterKnife.bind(this, view);
        }

        /**
         * Deletion is passed to the listener only for active instalments. An inactive one shows
         * the make_instalment_active message instead, and an active one with no listener set is
         * ignored.
         */
        @OnClick(R.id.tv_instalment_delete)
        public void onDeleteClicked() {
            // getAdapterPosition returns -1 when the holder is no longer tied to an item, such as
            // during a removal. The handlers skip that case rather than index the list with it.
            int adapterPosition = getAdapterPosition();
            if (adapterPosition != -1) {
                if (instalments.get(adapterPosition).getIsActive() == AppConstants.STATUS.YES.getValue()) {
                    if (listener != null) {
                        listener.onDeleteInstalment(adapterPosition, instalments.get(adapterPosition));
                        return;
                    }
                    return;
                }
                showMessage(R.string.make_instalment_active);
            }
        }

        @OnClick(R.id.tv_instalment_download)
        public void onDownloadClicked() {
            int adapterPosition = getAdapterPosition();
            if (adapterPosition != -1 && listener != null) {
                listener.onDownloadInstalment(adapterPosition, instalments.get(adapterPosition));
            }
        }

        @OnClick(R.id.tv_instalment_edit)
        public void onEditClicked() {
            int adapterPosition = getAdapterPosition();
            // Any exception from the listener's edit handling is caught and printed, so a failing
            // edit does not escape the click handler.
            if (adapterPosition != -1 && listener != null) {
                try {
                    listener.onEditInstalment(adapterPosition, instalments.get(adapterPosition));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @OnClick(R.id.tv_instalment_view_notes)
        public void onViewRemarksClicked() {
            int adapterPosition = getAdapterPosition();
            // The remarks are passed as stored. onBindViewHolder shows the notes view only when
            // they are non-empty.
            if (adapterPosition != -1 && listener != null) {
                listener.onViewRemarks(instalments.get(adapterPosition).getRemarks());
            }
        }
    }

    @Override
    public PaymentsInstallmentsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with attachToRoot false so RecyclerView can attach the row itself. The layout
        // must hold every id the holder binds.
        return new PaymentsInstallmentsViewHolder(context, LayoutInflater.from(context).inflate(R.layout.item_payment_installment, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return instalments.size();
    }

    public PaymentsInstallmentsAdapter(Context context, ArrayList<FeeRecordInstalment> arrayList, int feeTaxType, float taxRate, boolean discountApplied) {
        this.context = context;
        this.instalments = arrayList;
        this.feeTax = AppConstants.FEE_TAX.valueOfTax(feeTaxType);
        this.discountApplied = discountApplied;
        this.taxRate = taxRate;
    }

    public void setListener(InstalmentActionListener instalmentActionListener) {
        this.listener = instalmentActionListener;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(PaymentsInstallmentsViewHolder paymentsInstallmentsViewHolder, int position) {
        FeeRecordInstalment feeRecordInstalment = this.instalments.get(position);
        // Display numbers are one-based, so position 0 shows as instalment 1 and position 2 as
        // instalment 3.
        int instalmentNumber = position + 1;
        if (feeRecordInstalment.getIsActive() == AppConstants.STATUS.YES.getValue()) {
            paymentsInstallmentsViewHolder.tv_instalment_name.setText(this.context.getString(R.string.instalment).concat(String.valueOf(instalmentNumber)));
            paymentsInstallmentsViewHolder.tv_instalment_due_date.setTextColor(ContextCompat.getColor(this.context, R.color.black));
            paymentsInstallmentsViewHolder.tv_instalment_total_amount.setTextColor(ContextCompat.getColor(this.context, R.color.black));
            paymentsInstallmentsViewHolder.tv_instalment_tax_amount.setTextColor(ContextCompat.getColor(this.context, R.color.black));
            paymentsInstallmentsViewHolder.tv_instalment_fee_amount.setTextColor(ContextCompat.getColor(this.context, R.color.black));
        } else {
            // Inactive rows append the INACTIVE status name in brackets after the number and grey
            // out the amount and date text with the secondary text colour.
            paymentsInstallmentsViewHolder.tv_instalment_name.setText(this.context.getString(R.string.instalment).concat(String.valueOf(instalmentNumber)).concat(" (").concat(AppConstants.INSTALMENT_STATUS.INACTIVE.getName().concat(")")));
            paymentsInstallmentsViewHolder.tv_instalment_due_date.setTextColor(ContextCompat.getColor(this.context, R.color.colorSecondaryText));
            paymentsInstallmentsViewHolder.tv_instalment_total_amount.setTextColor(ContextCompat.getColor(this.context, R.color.colorSecondaryText));
            paymentsInstallmentsViewHolder.tv_instalment_tax_amount.setTextColor(ContextCompat.getColor(this.context, R.color.colorSecondaryText));
            paymentsInstallmentsViewHolder.tv_instalment_fee_amount.setTextColor(ContextCompat.getColor(this.context, R.color.colorSecondaryText));
        }
        // Paid rows show the receipt date and a download action, while unpaid rows show the due
        // date with edit, delete and the divider. Visibility 0 is VISIBLE and 8 is GONE, so hidden
        // actions take no space. Both dates are reformatted from yyyy-MM-dd to dd MMM yyyy.
        if (feeRecordInstalment.getIsPaid() == AppConstants.STATUS.YES.getValue()) {
            paymentsInstallmentsViewHolder.tv_instalment_due_date_heading.setText(R.string.receipt_date);
            paymentsInstallmentsViewHolder.tv_instalment_due_date.setText(DateUtils2.convertDateFormat(feeRecordInstalment.getReceiptDate(), "yyyy-MM-dd", "dd MMM yyyy"));
            paymentsInstallmentsViewHolder.tv_instalment_is_paid.setVisibility(0);
            paymentsInstallmentsViewHolder.tv_instalment_edit.setVisibility(8);
            paymentsInstallmentsViewHolder.tv_instalment_delete.setVisibility(8);
            paymentsInstallmentsViewHolder.view_vertical_divider.setVisibility(8);
            paymentsInstallmentsViewHolder.tv_instalment_download.setVisibility(0);
        } else {
            paymentsInstallmentsViewHolder.tv_instalment_due_date_heading.setText(R.string.due_date);
            paymentsInstallmentsViewHolder.tv_instalment_due_date.setText(DateUtils2.convertDateFormat(feeRecordInstalment.getDueDate(), "yyyy-MM-dd", "dd MMM yyyy"));
            paymentsInstallmentsViewHolder.tv_instalment_is_paid.setVisibility(8);
            paymentsInstallmentsViewHolder.tv_instalment_edit.setVisibility(0);
            paymentsInstallmentsViewHolder.tv_instalment_delete.setVisibility(0);
            paymentsInstallmentsViewHolder.view_vertical_divider.setVisibility(0);
            paymentsInstallmentsViewHolder.tv_instalment_download.setVisibility(8);
        }
        // This runs after the date text above is set, so it changes what later binds and listener
        // callbacks see, not this row's display. Unless the instalment excludes discount, the
        // stored due date is converted from the date_format_Z_gmt pattern to yyyy-MM-dd. It is
        // written back only when the conversion gives a non-null result.
        if (feeRecordInstalment.isExcludeDiscount()) {
            feeRecordInstalment.setDueDate(feeRecordInstalment.getDueDate());
        } else {
            String formattedDueDate = DateUtils2.convertDateFormat(feeRecordInstalment.getDueDate(), this.context.getString(R.string.date_format_Z_gmt), "yyyy-MM-dd");
            if (formattedDueDate != null) {
                feeRecordInstalment.setDueDate(formattedDueDate);
            }
        }
        // TextUtils.isEmpty treats null and an empty string alike, so the notes action appears
        // only when there is some remarks text.
        if (TextUtils.isEmpty(feeRecordInstalment.getRemarks())) {
            paymentsInstallmentsViewHolder.tv_instalment_view_notes.setVisibility(8);
        } else {
            paymentsInstallmentsViewHolder.tv_instalment_view_notes.setVisibility(0);
        }
        // With no tax, the tax cell shows zero and fee and total both show the discounted amount
        // to two decimals. Locale.ENGLISH keeps the decimal mark a dot.
        if (this.feeTax == AppConstants.FEE_TAX.NO_TAX) {
            paymentsInstallmentsViewHolder.tv_instalment_tax_heading.setText(AppConstants.FEE_TAX.NO_TAX.getName());
            paymentsInstallmentsViewHolder.tv_instalment_tax_amount.setText(this.context.getString(R.string.rupee_symbol).concat("0"));
            paymentsInstallmentsViewHolder.tv_instalment_fee_amount.setText(String.format(Locale.ENGLISH, this.context.getString(R.string.rupee_symbol) + "%.2f", Double.valueOf(feeRecordInstalment.getDiscountedAmount())));
            paymentsInstallmentsViewHolder.tv_instalment_total_amount.setText(String.format(Locale.ENGLISH, this.context.getString(R.string.rupee_symbol) + "%.2f", Double.valueOf(feeRecordInstalment.getDiscountedAmount())));
        } else if (this.feeTax == AppConstants.FEE_TAX.FEES_INCLUDING_TAX) {
            paymentsInstallmentsViewHolder.tv_instalment_tax_heading.setText(AppConstants.FEE_TAX.FEES_INCLUDING_TAX.getName());
            paymentsInstallmentsViewHolder.tv_instalment_tax_amount.setText(R.string.taxes_included);
            paymentsInstallmentsViewHolder.tv_instalment_fee_amount.setText(String.format(Locale.ENGLISH, this.context.getString(R.string.rupee_symbol) + "%.2f", Double.valueOf(feeRecordInstalment.getDiscountedAmount())));
            paymentsInstallmentsViewHolder.tv_instalment_total_amount.setText(String.format(Locale.ENGLISH, this.context.getString(R.string.rupee_symbol) + "%.2f", Double.valueOf(feeRecordInstalment.getDiscountedAmount())));
        } else if (this.feeTax == AppConstants.FEE_TAX.FEES_EXCLUDING_TAX) {
            paymentsInstallmentsViewHolder.tv_instalment_tax_heading.setText(AppConstants.FEE_TAX.FEES_EXCLUDING_TAX.getName());
            // Paid instalments use their recorded tax percentage, unpaid ones the current rate
            double taxValue = (feeRecordInstalment.getIsPaid() == AppConstants.STATUS.YES.getValue() ? feeRecordInstalment.getTaxValue() : this.taxRate) * feeRecordInstalment.getDiscountedAmount() / 100.0d;
            paymentsInstallmentsViewHolder.tv_instalment_tax_amount.setText(String.format(Locale.ENGLISH, this.context.getString(R.string.rupee_symbol) + "%.2f", Double.valueOf(taxValue)));
            // Holds the tax-inclusive total that fills the total cell.
            double discountedAmount = taxValue + feeRecordInstalment.getDiscountedAmount();
            paymentsInstallmentsViewHolder.tv_instalment_fee_amount.setText(String.format(Locale.ENGLISH, this.context.getString(R.string.rupee_symbol) + "%.2f", Double.valueOf(feeRecordInstalment.getDiscountedAmount())));
            paymentsInstallmentsViewHolder.tv_instalment_total_amount.setText(String.format(Locale.ENGLISH, this.context.getString(R.string.rupee_symbol) + "%.2f", Double.valueOf(discountedAmount)));
        }
        // The pay-via option row shows only when the instalment's EMI flag equals STATUS.YES, and
        // is GONE otherwise.
        if (feeRecordInstalment.getEzEMIActive() == AppConstants.STATUS.YES.getValue()) {
            paymentsInstallmentsViewHolder.llPayViaEzCredAvailable.setVisibility(0);
        } else {
            paymentsInstallmentsViewHolder.llPayViaEzCredAvailable.setVisibility(8);
        }
    }
}
