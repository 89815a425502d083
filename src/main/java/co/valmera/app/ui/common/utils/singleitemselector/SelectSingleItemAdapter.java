/*
 * Keeps its own copy of the rows and only the selected id, not the selected object, so a pick
 * stays marked after setItems when the new list holds an item with that id. A tap stores the row's
 * id, redraws every row so the old radio button clears, then tells OnItemSelectedListener.
 * setSelectedId marks a pick without that callback.
 */
package co.valmera.app.ui.common.utils.singleitemselector;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import co.valmera.app.data.model.tests.Topic;
import co.valmera.app.ui.base.Selectable;
import co.valmera.vs.R;

/**
 * Rows of a single-item picker: a radio button and the name; a tap picks the row. Topics with a
 * preview show a preview icon when an ItemClickListener is set.
 */
public class SelectSingleItemAdapter extends RecyclerView.Adapter<SelectSingleItemAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onTopicPreview(Topic topic);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(Selectable item);
    }

    /**
     * Filled by copying in setItems, so changes to the caller's list show only after setItems is
     * called again.
     */
    private final List<Selectable> items = new ArrayList<>();
    /**
     * Null means nothing is marked.
     */
    private String selectedId;
    private ItemClickListener itemClickListener;
    /**
     * Required, since a tap calls it without a null check.
     */
    private final OnItemSelectedListener selectedListener;

    public SelectSingleItemAdapter(OnItemSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    public void setItems(List<? extends Selectable> newItems) {
        items.clear();
        if (newItems != null) items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    /**
     * Redraws every row, because whether the preview icons show depends on this listener.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_single, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Selectable item = items.get(position);
        holder.tvName.setText(item.getItemName());
        // A row with a null id is never checked, even when selectedId is also null.
        holder.rbSelect.setChecked(item.getItemId() != null && item.getItemId().equals(selectedId));
        // The icon shows only when all three hold: a listener is set, the row is a Topic, and its
        // preview URL is non-null.
        boolean preview = itemClickListener != null && item instanceof Topic && ((Topic) item).getPreviewUrl() != null;
        holder.ivPreview.setVisibility(preview ? View.VISIBLE : View.GONE);
        // This handler is attached on every row, but the icon is gone on rows that fail the check
        // above, so it cannot be tapped there.
        holder.ivPreview.setOnClickListener(v -> itemClickListener.onTopicPreview((Topic) item));
        // Tapping the row that is already picked still redraws and calls the listener again.
        View.OnClickListener pick = v -> {
            selectedId = item.getItemId();
            notifyDataSetChanged();
            selectedListener.onItemSelected(item);
        };
        holder.itemView.setOnClickListener(pick);
        // The radio button takes its own clicks, so those clicks would not reach itemView; it gets
        // the same handler.
        holder.rbSelect.setOnClickListener(pick);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final RadioButton rbSelect;
        final ImageView ivPreview;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            rbSelect = itemView.findViewById(R.id.rb_select);
            ivPreview = itemView.findViewById(R.id.iv_preview);
        }
    }
}
