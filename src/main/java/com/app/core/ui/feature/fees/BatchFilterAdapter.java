/*
 * Holds the batches of a fee filter list and the set of ticked batch ids. Ticks are kept by id
 * rather than by position, so they survive collapsing and reloads of batches that are still
 * listed. Every change to the ticks, whether from a checkbox or from setBatches, selectAll,
 * clearSelection or setSelectedIds, goes through onSelectionChanged, which reports the count and
 * whether every listed batch is ticked. The list shows at most COLLAPSED_COUNT rows until refresh
 * toggles it open.
 */
package com.app.core.ui.feature.fees;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.vs.R;

/**
 * The batches of the fee filter sheet, each with a tick. It shows the first five until
 * refresh() expands it (and collapses it again on the next refresh), and tells its listener how
 * many are ticked and whether all are.
 */
public class BatchFilterAdapter extends RecyclerView.Adapter<BatchFilterAdapter.BatchViewHolder> {

    static final int COLLAPSED_COUNT = 5;

    public interface SelectionListener {
        void onAllSelectionChanged(boolean isAllSelected);

        void onCountChanged(int selectedCount);
    }

    private final List<BatchList> batches = new ArrayList<>();
    /**
     * Ticked batch ids, including those of rows hidden while the list is collapsed.
     */
    private final HashSet<Integer> selectedIds = new HashSet<>();
    private SelectionListener selectionListener;
    private boolean expanded;

    public void setBatches(List<BatchList> batches) {
        this.batches.clear();
        if (batches != null) this.batches.addAll(batches);
        // Drops ticks for batches no longer listed, and the list opens collapsed. For example,
        // ticks {1, 4} with new batches 1, 2, 3 leave {1}.
        selectedIds.retainAll(batchIds());
        expanded = false;
        notifyDataSetChanged();
        onSelectionChanged();
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void selectAll() {
        // Ticks hidden rows too, since it adds every listed batch's id, not only the visible ones.
        selectedIds.addAll(batchIds());
        notifyDataSetChanged();
        onSelectionChanged();
    }

    public void deselectAll() {
        clearSelection();
    }

    public void clearSelection() {
        selectedIds.clear();
        notifyDataSetChanged();
        onSelectionChanged();
    }

    public HashSet<Integer> getSelectedIds() {
        // Returns a copy, so callers cannot change the adapter's ticks except through its methods.
        return new HashSet<>(selectedIds);
    }

    public void setSelectedIds(Set<Integer> ids) {
        selectedIds.clear();
        // The ids are not checked against the listed batches; null clears all ticks.
        if (ids != null) selectedIds.addAll(ids);
        notifyDataSetChanged();
        onSelectionChanged();
    }

    /** Whether the list is shown expanded, i.e. differs from how it first shows. */
    public boolean hasChanges() {
        return expanded;
    }

    /** Switches between the first five batches and all of them. */
    public void refresh() {
        // Each call flips the state: from the first five rows to all rows, then back again.
        expanded = !expanded;
        notifyDataSetChanged();
    }

    private Set<Integer> batchIds() {
        HashSet<Integer> ids = new HashSet<>();
        for (BatchList batch : batches) ids.add(batch.getBatchId());
        return ids;
    }

    private void onSelectionChanged() {
        if (selectionListener == null) return;
        selectionListener.onCountChanged(selectedIds.size());
        // An empty list never counts as all ticked. Only containment is tested, so batches 1, 2, 3
        // with ticks {1, 2, 3, 9} do count as all ticked.
        selectionListener.onAllSelectionChanged(!batches.isEmpty() && selectedIds.containsAll(batchIds()));
    }

    @Override
    public BatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BatchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fee_batch_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(BatchViewHolder holder, int position) {
        BatchList batch = batches.get(position);
        // The old listener is removed before setChecked. Otherwise, restoring a recycled row's
        // tick would fire it and change the ticks of the batch the row showed before.
        holder.cbBatch.setOnCheckedChangeListener(null);
        // Falls back to the batch code when the batch has no name.
        holder.cbBatch.setText(batch.getName() != null ? batch.getName() : batch.getBatchCode());
        holder.cbBatch.setChecked(selectedIds.contains(batch.getBatchId()));
        holder.cbBatch.setOnCheckedChangeListener((button, checked) -> {
            if (checked) selectedIds.add(batch.getBatchId());
            else selectedIds.remove(batch.getBatchId());
            onSelectionChanged();
        });
    }

    @Override
    public int getItemCount() {
        // For example, 12 batches show 5 rows collapsed and 12 expanded, while 3 batches show 3
        // either way.
        return expanded ? batches.size() : Math.min(COLLAPSED_COUNT, batches.size());
    }

    static class BatchViewHolder extends RecyclerView.ViewHolder {
        final CheckBox cbBatch;

        BatchViewHolder(View itemView) {
            super(itemView);
            cbBatch = itemView.findViewById(R.id.cb_batch);
        }
    }
}
