/*
 * Holds the full item list. refresh filters it by the current query into the adapter and passes
 * the pick as an id each time, so the pick stays marked as the filter changes. The arguments seed
 * items only when the list is still empty at onViewCreated. setItems and setSelectedItem work
 * before or after the view exists; before it, they only store state, which the refresh at the end
 * of onViewCreated draws. Listeners are plain fields, so a recreated instance has none until they
 * are set again.
 */
package co.valmera.app.ui.common.utils.singleitemselector;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import co.valmera.app.ui.base.Selectable;
import co.valmera.vs.R;
import shared.app.core.ui.common.utils.selection.SelectionListener;

/**
 * Lists items (subjects, chapters, topics) to pick exactly one, with an optional search box that
 * filters by name and an optional Done button that reports the pick.
 */
public class SelectSingleItemFragment extends Fragment {

    public static final String TAG = "SelectSingleItemFragment";
    private static final String PARAM_ITEMS = "param_items";
    private static final String PARAM_SEARCH = "param_search_enabled";
    private static final String PARAM_DONE = "param_show_done";

    public interface OnSearchListener {
        void onSearch(String query);
    }

    /**
     * The full, unfiltered list; the adapter only gets a filtered copy.
     */
    private final ArrayList<Selectable> items = new ArrayList<>();
    /**
     * Kept apart from the adapter so filtering cannot lose it. A picked item that the search hides
     * stays picked and is still what getSelectedItem returns.
     */
    private Selectable selectedItem;
    /**
     * Starts empty, so every item shows until the user types.
     */
    private String query = "";
    private SelectSingleItemAdapter adapter;
    private Runnable onDoneListener;
    private Runnable onViewCreatedListener;
    private SelectionListener selectionListener;
    private OnSearchListener onSearchListener;
    private SelectSingleItemAdapter.ItemClickListener itemClickListener;
    private TextView tvEmpty;

    /** Subjects: items, search box, Done button. */
    public static SelectSingleItemFragment newInstance(ArrayList<? extends Selectable> items, boolean searchEnabled, boolean showDone) {
        return build(items, searchEnabled, showDone);
    }

    /** Chapters: Done button, items, search box; always a single pick. */
    public static SelectSingleItemFragment newInstance(boolean showDone, ArrayList<? extends Selectable> items, boolean searchEnabled, boolean singleSelect) {
        return build(items, searchEnabled, showDone);
    }

    /** Topic tabs: items, search box, Done button; always a single pick. */
    public static SelectSingleItemFragment createInstance(ArrayList<? extends Selectable> items, boolean searchEnabled, boolean showDone, boolean singleSelect) {
        return build(items, searchEnabled, showDone);
    }

    private static SelectSingleItemFragment build(ArrayList<? extends Selectable> items, boolean searchEnabled, boolean showDone) {
        SelectSingleItemFragment fragment = new SelectSingleItemFragment();
        Bundle args = new Bundle();
        // Stores a new ArrayList, so null becomes an empty list and later changes to the caller's
        // list do not reach the arguments.
        args.putParcelableArrayList(PARAM_ITEMS, items == null ? new ArrayList<>() : new ArrayList<>(items));
        args.putBoolean(PARAM_SEARCH, searchEnabled);
        args.putBoolean(PARAM_DONE, showDone);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_single_item, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fragment made without build() is treated as having no items, no search box and no Done
        // button.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        // Items given through setItems before the view existed take precedence, and a view rebuilt
        // while items are held does not reload the arguments.
        if (items.isEmpty()) {
            ArrayList<Selectable> initial = args.getParcelableArrayList(PARAM_ITEMS);
            if (initial != null) items.addAll(initial);
        }
        tvEmpty = view.findViewById(R.id.tv_empty);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each view gets a new adapter whose tap callback only records the pick. Nothing is
        // reported until Done.
        adapter = new SelectSingleItemAdapter(item -> selectedItem = item);
        // Passes on a listener set before the view existed; later ones go through
        // setItemClickListener.
        adapter.setItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);

        EditText etSearch = view.findViewById(R.id.et_search);
        etSearch.setVisibility(args.getBoolean(PARAM_SEARCH) ? View.VISIBLE : View.GONE);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Each edit filters the list first, so onSearchListener hears the query after the list
            // has already been filtered by it.
            @Override
            public void afterTextChanged(Editable s) {
                query = s.toString();
                refresh();
                if (onSearchListener != null) onSearchListener.onSearch(query);
            }
        });

        Button bDone = view.findViewById(R.id.b_done);
        bDone.setVisibility(args.getBoolean(PARAM_DONE) ? View.VISIBLE : View.GONE);
        // Done reports only that picking is finished; the owner reads the pick through
        // getSelectedItem. selectionListener runs before onDoneListener when both are set.
        bDone.setOnClickListener(v -> {
            if (selectionListener != null) selectionListener.onSelectionDone();
            if (onDoneListener != null) onDoneListener.run();
        });
        // Fills the list before onViewCreatedListener runs, so that listener sees the items and
        // the pick already shown.
        refresh();
        if (onViewCreatedListener != null) onViewCreatedListener.run();
    }

    /** Shows the items whose name holds the search text, with the pick marked. */
    public void refresh() {
        // Before onViewCreated there is no adapter and no tvEmpty, so a call then does nothing.
        if (adapter == null) return;
        ArrayList<Selectable> shown = new ArrayList<>();
        // A case-insensitive substring match: the query " Alg " matches "Linear Algebra", and a
        // blank query shows every item. An item with a null name matches only a blank query.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        for (Selectable item : items) {
            String name = item.getItemName() == null ? "" : item.getItemName().toLowerCase(Locale.ROOT);
            if (needle.isEmpty() || name.contains(needle)) shown.add(item);
        }
        adapter.setItems(shown);
        adapter.setSelectedId(selectedItem == null ? null : selectedItem.getItemId());
        // The empty message also shows when the search matches nothing, not only when there are no
        // items.
        tvEmpty.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void setItems(ArrayList<? extends Selectable> newItems) {
        items.clear();
        // A null list clears the items.
        if (newItems != null) items.addAll(newItems);
        // a pick that is no longer listed is dropped
        if (selectedItem != null && findItem(selectedItem.getItemId()) == null) selectedItem = null;
        refresh();
    }

    private Selectable findItem(String itemId) {
        for (Selectable item : items) {
            // Returns the first item with that id. Items with null ids never match.
            if (item.getItemId() != null && item.getItemId().equals(itemId)) return item;
        }
        return null;
    }

    public Selectable getSelectedItem() {
        return selectedItem;
    }

    /** Marks the listed item with the same id (or the given one while nothing is listed yet). */
    public void setSelectedItem(Selectable item) {
        // Prefers the listed instance, so selectedItem is the same object the row holds. With no
        // listed match, for example before setItems, the given object is kept and is marked once
        // an item with its id is listed, unless setItems drops it first.
        Selectable listed = item == null ? null : findItem(item.getItemId());
        selectedItem = listed != null ? listed : item;
        refresh();
    }

    public void setOnDoneListener(Runnable onDoneListener) {
        this.onDoneListener = onDoneListener;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setOnViewCreatedListener(Runnable onViewCreatedListener) {
        this.onViewCreatedListener = onViewCreatedListener;
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    /**
     * A live adapter also gets the listener and redraws, so preview icons appear or disappear at
     * once.
     */
    public void setItemClickListener(SelectSingleItemAdapter.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        if (adapter != null) adapter.setItemClickListener(itemClickListener);
    }
}
