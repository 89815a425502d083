/*
 * Binds fee transactions from a list it shares with its caller. setItems appends a page with an
 * insert notice, while resetItems and clearItems empty it along with the ticks. Each bind picks
 * the name, the amount and the date text from isUnpaid and isStudentParent, and wires a checkbox
 * whose listener keeps selectedItems in step with the ticks. Ticks are kept by transaction, not by
 * position, so they survive scrolling and rebinding; getSelectedItems hands out a copy.
 */
package co.valmera.app.ui.tutor.feemanagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DateUtils2;
import co.valmera.vs.R;

/**
 * Rows of the fee lists. Unpaid rows show the amount owed (tax added where fees exclude it) and
 * the due date; paid rows the amount received, the receipt date and the payment mode. A tutor sees
 * the student's name, a student or parent the fee's; students and parents can tick unpaid rows to
 * pay them together, if active (only those may be paid). A tap hands the row to the listener.
 */
public class UnpaidUpcomingAdapter extends RecyclerView.Adapter<UnpaidUpcomingAdapter.TransactionViewHolder> {

    public interface Listener {
        void showTransactionDetails(FeeTransaction transaction);
    }

    /** The tutor's tax percent, for unpaid rows seen by the tutor. */
    public interface TaxRateSource {
        float getTaxRate();
    }

    private final Context context;
    /**
     * The caller's list, not a copy; appends and clears here change it too.
     */
    private final ArrayList<FeeTransaction> items;
    /**
     * Looked up with contains and remove, so FeeTransaction's equals decides what counts as
     * ticked.
     */
    private final ArrayList<FeeTransaction> selectedItems = new ArrayList<>();
    private final Listener listener;
    private final boolean isUnpaid;
    private final boolean isStudentParent;
    /**
     * May be null; then tutor rows also use each transaction's own tax value.
     */
    private final TaxRateSource taxRateSource;

    public UnpaidUpcomingAdapter(Context context, ArrayList<FeeTransaction> items, Listener listener, boolean isUnpaid,
                                 boolean isStudentParent, TaxRateSource taxRateSource) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.isUnpaid = isUnpaid;
        this.isStudentParent = isStudentParent;
        this.taxRateSource = taxRateSource;
    }

    /** Appends a loaded page. */
    public void setItems(ArrayList<FeeTransaction> transactions) {
        // A null page is ignored; an empty page inserts nothing.
        if (transactions == null) return;
        // Rows are inserted at the old end: with 20 rows and a page of 10, positions 20 to 29 are
        // announced.
        int start = items.size();
        items.addAll(transactions);
        notifyItemRangeInserted(start, transactions.size());
    }

    /** Empties the list; the caller redraws. */
    public void resetItems() {
        // No change notice is sent here, so the caller must redraw, as clearItems does.
        items.clear();
        selectedItems.clear();
    }

    public void clearItems() {
        resetItems();
        notifyDataSetChanged();
    }

    public ArrayList<FeeTransaction> getSelectedItems() {
        // A copy, so the caller cannot change the ticks through it.
        return new ArrayList<>(selectedItems);
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TransactionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_unpaid_upcoming, parent, false));
    }

    @Override
    public void onBindViewHolder(TransactionViewHolder holder, int position) {
        FeeTransaction transaction = items.get(position);
        // Students and parents see the fee's name; a tutor sees the student's name, or the fee's
        // name when the student is missing.
        String name = isStudentParent || transaction.getStudent() == null
                ? transaction.getTransactionName() : transaction.getStudent().getName();
        holder.tvName.setText(name);
        holder.tvInstallment.setText(String.format(Locale.ENGLISH, context.getString(R.string.installment_number), transaction.getInstalmentNumber()));
        double amount;
        if (isUnpaid) {
            // Students and parents, or a missing source, use the rate stored on the transaction; a
            // tutor's rows use the source's current rate.
            double taxRate = isStudentParent || taxRateSource == null ? transaction.getTaxValue() : taxRateSource.getTaxRate();
            // The discounted amount, the tax type and the rate go to getAmountWithTax, which
            // decides how tax is added.
            amount = DateUtils2.getAmountWithTax(transaction.getDiscountedAmount(), transaction.getTaxType(), taxRate);
            holder.tvDate.setText(DateUtils2.formatDate(transaction.getDueDate(), context.getString(R.string.date_format_Z_gmt),
                    context.getString(R.string.date_format_day_month_year_slash)));
        } else {
            amount = transaction.getAmountPaid();
            String receiptDate = DateUtils2.formatDate(transaction.getReceiptDate(), context.getString(R.string.date_format_Z_gmt),
                    context.getString(R.string.date_format_day_month_year_slash));
            holder.tvDate.setText(transaction.getPaymentMode() == null ? receiptDate
                    : String.format(Locale.ENGLISH, "%s (%s)", receiptDate, transaction.getPaymentMode()));
        }
        // Two decimals in English locale after the rupee symbol, e.g. 1500.0 is shown as 1500.00.
        holder.tvAmount.setText(String.format(Locale.ENGLISH, "%s%.2f", context.getString(R.string.rupee_symbol), amount));

        // Detached before setChecked, so restoring a recycled row's state does not fire the
        // previous transaction's listener and change selectedItems.
        holder.cbSelect.setOnCheckedChangeListener(null);
        // Only active unpaid rows seen by a student or parent show the box; all other rows hide
        // it.
        holder.cbSelect.setVisibility(isUnpaid && isStudentParent
                && transaction.getIsActive() == AppConstants.STATUS.YES.getValue() ? View.VISIBLE : View.GONE);
        // A recycled row takes its tick from selectedItems, not from the view's last state.
        holder.cbSelect.setChecked(selectedItems.contains(transaction));
        holder.cbSelect.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                // The check keeps a transaction from being added twice.
                if (!selectedItems.contains(transaction)) selectedItems.add(transaction);
            } else {
                selectedItems.remove(transaction);
            }
        });
        holder.itemView.setOnClickListener(view -> {
            // With a null listener a tap does nothing.
            if (listener != null) listener.showTransactionDetails(transaction);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class TransactionViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName, tvInstallment, tvDate, tvAmount;
        final CheckBox cbSelect;

        TransactionViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_transaction_name);
            tvInstallment = itemView.findViewById(R.id.tv_transaction_installment);
            tvDate = itemView.findViewById(R.id.tv_transaction_date);
            tvAmount = itemView.findViewById(R.id.tv_transaction_amount);
            cbSelect = itemView.findViewById(R.id.cb_select);
        }
    }
}
