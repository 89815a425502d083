/*
 * Lists fee structures in a RecyclerView, one row each showing the name, the amount and instalment
 * count, and whether EzCredit is allowed. The adapter owns the list it is given. It is mutated by
 * addStructures, clearStructures and removeStructure, and each of these triggers a full refresh.
 * Row taps on edit or delete are passed to a StructureActionListener together with the
 * FeeStructure at that row's current position.
 */
package co.valmera.app.ui.tutor.feemanagement.settings.structures;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.payments.structure.FeeStructure;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

import java.util.ArrayList;
import java.util.Locale;

public class StructuresAdapter extends RecyclerView.Adapter<StructuresAdapter.ViewHolder> {

    public Context context;
    public LayoutInflater inflater;
    public StructureActionListener listener;
    /**
     * This is the caller's list itself, not a copy. The activity passes a fresh empty ArrayList.
     */
    public ArrayList<FeeStructure> structures;

    public StructuresAdapter(Context context, ArrayList<FeeStructure> structures, StructureActionListener listener) {
        this.context = context;
        this.structures = structures;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return structures.size();
    }

    /**
     * Appends rather than replaces, so a caller that wants a reload must clear first.
     */
    public void addStructures(ArrayList<FeeStructure> feeStructureList) {
        this.structures.addAll(feeStructureList);
        notifyDataSetChanged();
    }

    public void clearStructures() {
        this.structures.clear();
        notifyDataSetChanged();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        FeeStructure feeStructure = structures.get(i);

        viewHolder.tv_structure_name.setText(feeStructure.getName());

        // The status text is set here, but the holder hides this view in its constructor and
        // nothing makes it visible again.
        if (feeStructure.getAutoStructure() == AppConstants.STATUS.YES.getValue()) {
            viewHolder.tv_auto_structure_status.setText(R.string.auto_fee_structure_on);
            viewHolder.tv_auto_structure_status.setTextColor(ContextCompat.getColor(context, R.color.royalblue));
        } else {
            viewHolder.tv_auto_structure_status.setText(R.string.auto_fee_structure_off);
            viewHolder.tv_auto_structure_status.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryText));
        }
        // The format resource gets three arguments in order: the currency symbol, the structure
        // amount, and the number of instalments.
        viewHolder.amountAndEmi.setText(String.format(Locale.getDefault(), viewHolder.itemView.getContext().getString(R.string.in_feeStructure_instalments_size), viewHolder.itemView.getContext().getString(R.string.rupee_symbol), feeStructure.getAmount(), feeStructure.getInstalments().size()));
        // Only STATUS.YES shows the EzCredit badge. Every other value hides it with GONE, so it
        // takes no space in the row.
        if (feeStructure.getEzEMIAllowed() == AppConstants.STATUS.YES.getValue()) {
            viewHolder.llEzCreditAvailable.setVisibility(View.VISIBLE);
        } else {
            viewHolder.llEzCreditAvailable.setVisibility(View.GONE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.item_payment_settings_structure, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Removes the first structure whose id matches, and does nothing if none matches. The break is
     * required, because continuing a for-each loop after removing from the list would throw
     * ConcurrentModificationException.
     */
    public void removeStructure(int id) {
        for (FeeStructure structure : structures) {
            if (structure.getId() == id) {
                structures.remove(structure);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * This is an inner (non-static) class, so click handlers can reach the adapter's listener and
     * structures list directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_structure_name)
        public TextView tv_structure_name;

        @BindView(R.id.tv_auto_structure_status)
        public TextView tv_auto_structure_status;
        @BindView(R.id.llEzCreditAvailable)
        public LinearLayout llEzCreditAvailable;

        public TextView amountAndEmi;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // The view is hidden once per holder. Because onBindViewHolder never changes its
            // visibility, recycled rows keep it hidden too.
            tv_auto_structure_status.setVisibility(View.GONE);
            // Looked up by hand because this field has no @BindView annotation.
            amountAndEmi = view.findViewById(R.id.tvStructureAmountAndEmi);
        }

        @OnClick(R.id.iv_edit)
        public void onEditClicked() {
            // getAdapterPosition returns NO_POSITION while the row is being removed or the data is
            // being refreshed. The check avoids reading the list with -1 in that case.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                listener.onEditStructure(structures.get(getAdapterPosition()));
        }

        @OnClick(R.id.iv_delete)
        public void onDeleteClicked() {
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                listener.onDeleteStructure(structures.get(getAdapterPosition()));
        }
    }


    /**
     * Implemented by StructuresSettingsActivity. It receives the tapped FeeStructure itself rather
     * than its index.
     */
    public interface StructureActionListener {
        void onEditStructure(FeeStructure feeStructure);

        void onDeleteStructure(FeeStructure feeStructure);
    }
}
