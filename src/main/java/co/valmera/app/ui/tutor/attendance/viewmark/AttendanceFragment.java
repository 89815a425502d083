/*
 * Holds one date's student attendance list, shows it through a filterable RecyclerView adapter
 * with one checkbox per student, and builds the JSON arrays the host sends to save it. The host
 * feeds in data with setAttendanceItems and signals a reload with refreshAttendance; between those
 * two calls isDataLoaded is false. Checkbox changes write straight into the AttendanceItem objects
 * in items, which the adapter's shown list shares, so getMarkedItems and getUpdatedItems read the
 * edited state. Edits are allowed only when the canEdit argument is true.
 */
package co.valmera.app.ui.tutor.attendance.viewmark;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import co.valmera.app.data.model.attendance.AttendanceItem;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

/**
 * The students of an attendance date, each with a present checkbox. In mark mode everyone not yet
 * marked starts present; in update mode the saved status shows and only changes are sent. Pulling
 * down asks the host to load the date again.
 */
public class AttendanceFragment extends Fragment {

    public static final String TAG = "AttendanceFragment";

    private static final String ARG_CAN_EDIT = "PARAM_CAN_TAKE_ATTENDANCE";
    private static final String ARG_BATCH_ID = "PARAM_BATCH_ID";
    private static final String ARG_EVENT_ID = "PARAM_EVENT_ID";

    /** What the host does for the list. */
    public interface Callback {
        /** Load the date's attendance again. */
        void fetchAttendance();
    }

    /**
     * One adapter serves the fragment's whole lifetime. It survives view destruction and is
     * attached again to each new RecyclerView in onCreateView.
     */
    private final AttendanceAdapter adapter = new AttendanceAdapter();
    /**
     * Every student of the loaded date. The adapter's shown list is a filtered subset of these
     * same objects, not copies.
     */
    private final ArrayList<AttendanceItem> items = new ArrayList<>();
    /** studentId -> the status the server has, for telling what changed. */
    private final Map<Integer, Integer> savedStatus = new HashMap<>();
    /**
     * False until the first setAttendanceItems and again after refreshAttendance, so the host can
     * tell when the data is absent or being reloaded.
     */
    private boolean dataLoaded;
    private boolean canEdit;
    private Callback callback;
    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyView;

    /** eventId -1: no class is scheduled for the date. */
    public static AttendanceFragment newInstance(boolean canEdit, int batchId, int eventId) {
        AttendanceFragment fragment = new AttendanceFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_CAN_EDIT, canEdit);
        args.putInt(ARG_BATCH_ID, batchId);
        args.putInt(ARG_EVENT_ID, eventId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement Callback still works, but pull to refresh then just stops
        // the spinner.
        if (context instanceof Callback) callback = (Callback) context;
        // Read in onAttach so the flag is ready before any holder is bound. Missing arguments mean
        // the list is read only.
        canEdit = getArguments() != null && getArguments().getBoolean(ARG_CAN_EDIT, false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_attendance, container, false);
        RecyclerView list = root.findViewById(R.id.rv_attendance);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        emptyView = root.findViewById(R.id.tv_no_students);
        swipeRefresh = root.findViewById(R.id.swipe_refresh_attendance);
        // The spinner stays on until setAttendanceItems turns it off, so the host must answer
        // fetchAttendance by supplying items.
        swipeRefresh.setOnRefreshListener(() -> {
            if (callback != null) callback.fetchAttendance();
            else swipeRefresh.setRefreshing(false);
        });
        // Called here too because setAttendanceItems may have run before the view existed, while
        // emptyView was still null.
        showEmptyState();
        return root;
    }

    @Override
    public void onDestroyView() {
        // The views are dropped along with the view hierarchy. Methods that touch them check for
        // null because the host may call them while no view exists.
        swipeRefresh = null;
        emptyView = null;
        super.onDestroyView();
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    /** Every student of the date, whatever the search shows. */
    public ArrayList<AttendanceItem> getAllItems() {
        // Returns the live list, so changes made by the caller alter the fragment's data.
        return items;
    }

    public AttendanceAdapter getAdapter() {
        return adapter;
    }

    /** markMode: the attendance is new, so students not yet marked start present. */
    public void setAttendanceItems(ArrayList<AttendanceItem> newItems, boolean markMode) {
        // savedStatus records each status before mark mode rewrites it. For example, in mark mode
        // a student saved as NO stays NO, while one with any other value becomes YES. savedStatus
        // still holds the original value, so getUpdatedItems reports that student as changed.
        items.clear();
        savedStatus.clear();
        for (AttendanceItem item : newItems) {
            // A repeated studentId overwrites the earlier entry, so the map keeps the later item's
            // status.
            savedStatus.put(item.getStudentId(), item.getIsPresent());
            if (markMode && item.getIsPresent() != AppConstants.STATUS.NO.getValue()) {
                item.setIsPresent(AppConstants.STATUS.YES.getValue());
            }
            items.add(item);
        }
        dataLoaded = true;
        // showAll resets the shown list to all items, which drops any search filter that was
        // active.
        adapter.showAll();
        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
        showEmptyState();
    }

    /** The list is being loaded again: nothing can be saved until it is back. */
    public void refreshAttendance() {
        dataLoaded = false;
        // Shows the spinner here as well as when the user pulls, so a reload started by the host
        // looks the same.
        if (swipeRefresh != null) swipeRefresh.setRefreshing(true);
    }

    /** [{studentId, isPresent}] of every student, for marking the date. */
    public JsonArray getMarkedItems() {
        JsonArray array = new JsonArray();
        for (AttendanceItem item : items) array.add(json(item));
        return array;
    }

    /** [{studentId, isPresent}] of the students whose status differs from the saved one. */
    public JsonArray getUpdatedItems() {
        JsonArray array = new JsonArray();
        for (AttendanceItem item : items) {
            Integer saved = savedStatus.get(item.getStudentId());
            // The Integer is unboxed for the comparison, so the values are compared numerically. A
            // student missing from savedStatus counts as changed.
            if (saved == null || saved != item.getIsPresent()) array.add(json(item));
        }
        return array;
    }

    /**
     * Any status other than YES is sent as NO, so the server receives only these two values.
     */
    private static JsonObject json(AttendanceItem item) {
        JsonObject json = new JsonObject();
        json.addProperty("studentId", item.getStudentId());
        json.addProperty("isPresent", item.getIsPresent() == AppConstants.STATUS.YES.getValue()
                ? AppConstants.STATUS.YES.getValue() : AppConstants.STATUS.NO.getValue());
        return json;
    }

    private void showEmptyState() {
        // Hidden until data has loaded, so an empty list during loading does not read as having no
        // students.
        if (emptyView != null) emptyView.setVisibility(dataLoaded && items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The shown students; the filter matches name or mobile, any case. */
    public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceHolder> implements Filterable {

        /**
         * The filtered view of items. publishResults and showAll replace its contents, and adapter
         * positions refer to this list.
         */
        private final ArrayList<AttendanceItem> shown = new ArrayList<>();

        void showAll() {
            shown.clear();
            shown.addAll(items);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public AttendanceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AttendanceHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attendance, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull AttendanceHolder holder, int position) {
            AttendanceItem item = shown.get(position);
            holder.name.setText(item.getName());
            holder.mobile.setText(item.getMobile());
            // The listener is removed before setChecked, so a recycled holder's old listener does
            // not write the new value into the previous item.
            holder.present.setOnCheckedChangeListener(null);
            holder.present.setChecked(item.getIsPresent() == AppConstants.STATUS.YES.getValue());
            // When canEdit is false, the box only shows the status.
            holder.present.setEnabled(canEdit);
            // The listener captures this item, so a toggle updates the same object held in items.
            holder.present.setOnCheckedChangeListener((button, checked) -> item.setIsPresent(checked
                    ? AppConstants.STATUS.YES.getValue() : AppConstants.STATUS.NO.getValue()));
        }

        @Override
        public int getItemCount() {
            return shown.size();
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Filter runs this off the main thread and reads items. The query is trimmed
                    // and lower-cased with Locale.ROOT; for example, " 98 " becomes "98" and
                    // matches any mobile containing 98. An empty query matches everyone.
                    String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
                    ArrayList<AttendanceItem> matching = new ArrayList<>();
                    for (AttendanceItem item : items) {
                        if (query.isEmpty() || contains(item.getName(), query) || contains(item.getMobile(), query)) matching.add(item);
                    }
                    FilterResults results = new FilterResults();
                    results.values = matching;
                    results.count = matching.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    shown.clear();
                    // Runs on the main thread. A null result leaves the list empty.
                    if (results.values != null) shown.addAll((ArrayList<AttendanceItem>) results.values);
                    notifyDataSetChanged();
                }
            };
        }

        private boolean contains(String value, String query) {
            // A null name or mobile never matches.
            return value != null && value.toLowerCase(Locale.ROOT).contains(query);
        }
    }

    static class AttendanceHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView mobile;
        final CheckBox present;

        /**
         * Views are looked up once per holder and reused on each bind.
         */
        AttendanceHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_student_name);
            mobile = view.findViewById(R.id.tv_student_mobile);
            present = view.findViewById(R.id.cb_present);
        }
    }
}
