/*
 * Shows the instalments of a fee structure as RecyclerView rows, with the amount, trigger, tax and
 * total of each row formatted according to one tax type and tax percentage fixed at construction.
 * Tapping a row's edit text hands the listener a new StructureInstalment built from that row's
 * model, together with its adapter position. The host then calls updateInstalment with the edited
 * values, which changes the stored instalment in place and redraws every row. getTotalAmount adds
 * up the instalment amounts so that the host can recompute the structure total.
 */
package co.valmera.app.ui.tutor.feemanagement.structure.installments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.data.model.payments.structure.StructureInstalment;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

import java.util.ArrayList;
import java.util.Locale;

public class StructureInstallmentAdapter extends RecyclerView.Adapter<StructureInstallmentAdapter.StructureInstallmentHolder> {

    // data
    public InstalmentEditListener mListener;
    /**
     * The list passed to the constructor is stored as given, not copied, and getItemCount, binding
     * and updateInstalment read it directly, so it must not be null.
     */
    public ArrayList<StructureInstalment> mInstalments;
    public LayoutInflater mInflater;
    /**
     * Compared with the AppConstants.FEE_TAX values in onBindViewHolder; a value that matches none
     * of them leaves the row's tax, total and label text as it was.
     */
    public int mTaxType;
    /**
     * A percentage, so 18 means 18 percent; it is used only when the tax type excludes tax.
     */
    public float taxPercent;
    /**
     * When this is 1, each row shows the pay-via layout, and any other value hides it; the value
     * is also passed along with every edit callback.
     */
    public int ezEmiAllowed;

    @Override
    public int getItemCount() {
        return mInstalments.size();
    }

    private void onEditClick(StructureInstalment model, StructureInstallmentHolder holder, View view) {
        // The listener receives a new object built from the model rather than the stored instance,
        // and getAdapterPosition is read at click time, so the position reflects where the row is
        // now.
        mListener.onEditInstalment(new StructureInstalment(model), holder.getAdapterPosition(), ezEmiAllowed);
    }

    public interface InstalmentEditListener {
        void onEditInstalment(StructureInstalment installment, int position, int ezEmiAllowed);
    }

    /**
     * Adds the base amounts only, with no tax; an empty list gives 0.
     */
    public double getTotalAmount() {
        double finalValue = 0;
        for(StructureInstalment instalment : mInstalments) {
            finalValue += instalment.getAmount();
        }
        return finalValue;
    }

    public class StructureInstallmentHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_installment_index)
        public TextView tv_installment_index;

        @BindView(R.id.tv_edit_installment)
        public TextView tv_edit_installment;

        @BindView(R.id.tv_fee_amount)
        public TextView tv_fee_amount;

        @BindView(R.id.tv_tax_amount_label)
        public TextView tv_tax_amount_label;

        @BindView(R.id.tv_tax_amount)
        public TextView tv_tax_amount;

        @BindView(R.id.tv_trigger_date)
        public TextView tv_trigger_date;

        @BindView(R.id.tv_num_days_months)
        public TextView tv_num_days_months;

        @BindView(R.id.tv_total_amount)
        public TextView tv_total_amount;

        @BindView(R.id.llPayViaEzCredAvailable)
        public LinearLayout llPayViaEzCredAvailable;

        public StructureInstallmentHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public StructureInstallmentAdapter(ArrayList<StructureInstalment> list, Context context, int taxType, float taxPercent, InstalmentEditListener listener, int ezEmiAllowed) {
        mTaxType = taxType;
        this.taxPercent = taxPercent;
        mInstalments = list;
        mInflater = LayoutInflater.from(context);
        mListener = listener;
        this.ezEmiAllowed = ezEmiAllowed;
    }

    @SuppressLint("UseValueOf")
    @Override
    public void onBindViewHolder(@NonNull StructureInstallmentHolder holder, int position) {
        StructureInstalment installment = mInstalments.get(position);

        // The position is zero-based but the label is one-based, so position 0 is shown as
        // instalment 1.
        holder.tv_installment_index.setText(String.format(Locale.ENGLISH, holder.itemView.getContext().getString(R.string.installment_d), position + 1));
        holder.tv_fee_amount.setText(String.format(Locale.ENGLISH, "%.2f", installment.getAmount()));

        holder.tv_trigger_date.setText(AppConstants.STRUCTURE_TRIGGER.valueOfTrigger(installment.getTrigger()).getName());
        holder.tv_num_days_months.setText(String.valueOf(installment.getTriggerValue()));


        if (mTaxType == AppConstants.FEE_TAX.NO_TAX.getValue()) {
            holder.tv_tax_amount.setText("0");

            holder.tv_total_amount.setText(String.format(Locale.ENGLISH, holder.itemView.getContext().getString(R.string.total_amount_2f), installment.getAmount()));
            holder.tv_tax_amount_label.setText(holder.itemView.getContext().getString(R.string.tax_amount));
        } else if (mTaxType == AppConstants.FEE_TAX.FEES_INCLUDING_TAX.getValue()) {
            holder.tv_tax_amount.setText(holder.itemView.getContext().getString(R.string.taxes_included));

            holder.tv_total_amount.setText(String.format(Locale.ENGLISH, holder.itemView.getContext().getString(R.string.total_amount_2f), installment.getAmount()));
            holder.tv_tax_amount_label.setText(R.string.tax_amount_inc);
        } else if (mTaxType == AppConstants.FEE_TAX.FEES_EXCLUDING_TAX.getValue()) {
            // The tax is a share of the row amount; for example, 18 percent of 1000 is formatted
            // as 180.00.
            holder.tv_tax_amount.setText(String.format(Locale.ENGLISH, "%.2f", (taxPercent / 100) * installment.getAmount()));

            // The total parses the tax text that was just formatted, so the tax is rounded to two
            // decimals before it is added (1000 + 180.00 gives 1180.00); Locale.ENGLISH keeps the
            // decimal point readable by parseFloat.
            holder.tv_total_amount.setText(String.format(Locale.ENGLISH, holder.itemView.getContext().getString(R.string.total_amount_2f), installment.getAmount() + Float.parseFloat(holder.tv_tax_amount.getText().toString())));
            holder.tv_tax_amount_label.setText(R.string.tax_amount_exc);
        }

        // Visibility is set in both branches because holders are recycled and could otherwise keep
        // a previous row's state.
        if (ezEmiAllowed == 1) holder.llPayViaEzCredAvailable.setVisibility(View.VISIBLE);
        else holder.llPayViaEzCredAvailable.setVisibility(View.GONE);
        // The listener is replaced on every bind so that it captures the instalment now shown in
        // this recycled holder.
        holder.tv_edit_installment.setOnClickListener(view -> onEditClick(installment, holder, view));
    }

    @NonNull
    @Override
    public StructureInstallmentHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        return new StructureInstallmentHolder(mInflater.inflate(R.layout.item_structure_installment, viewGroup, false));
    }

    public void updateInstalment(int position, StructureInstalment installment) {
        // The position must be within the list; the stored object is modified rather than
        // replaced, and every row is redrawn.
        mInstalments.get(position).updateStructure(installment);
        notifyDataSetChanged();
    }
}
