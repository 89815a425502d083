/*
 * Shows one date's timetable entries in a RecyclerView and sends taps to two places. Row taps and
 * long presses go to an OnEventActionListener set by setListener. The open-test action goes to the
 * presenter, which also formats the times and decides whether editing is allowed. setEvents owns
 * the list contents: it clears the backing list when a refresh or a new date arrives and appends
 * otherwise, then redraws everything. The list passed to the constructor is the one mutated in
 * place, so a caller that keeps a reference sees the same rows.
 */
package co.valmera.app.ui.tutor.home.timetable.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import co.valmera.app.data.model.timetable.TimetableEvent;
import co.valmera.vs.R;
import e.a.a.x.h.o.l1.b.MvpPresenter;
import e.a.a.x.h.o.l1.b.TimeTableView;

/**
 * The rows of one date's timetable: time, name, batch and kind. A tap reports the row; a long
 * press reports an event row the user may edit; a test row with a link has an "open test" action.
 */
public class TimeTableAdapter extends RecyclerView.Adapter<TimeTableAdapter.EventHolder> {

    /**
     * Both callbacks get the TimetableEvent captured when the row was bound, not its adapter
     * position.
     */
    public interface OnEventActionListener {
        void onEventClicked(TimetableEvent event);

        void onEventLongClicked(TimetableEvent event);
    }

    private final Context context;
    private final MvpPresenter<TimeTableView> presenter;
    private final ArrayList<TimetableEvent> events;
    /**
     * May stay null; every row handler checks it before calling, so taps before setListener are
     * ignored.
     */
    private OnEventActionListener listener;
    /**
     * Null until the first setEvents; compared with the next call's date to tell a new date from
     * another page of the same one.
     */
    private String selectedDate;

    public TimeTableAdapter(Context context, MvpPresenter<TimeTableView> presenter, ArrayList<TimetableEvent> events) {
        this.context = context;
        this.presenter = presenter;
        this.events = events;
    }

    public void setListener(OnEventActionListener listener) {
        this.listener = listener;
    }

    /** A page of rows of the date: a refreshed page replaces the rows, any other is appended. */
    public void setEvents(String date, Boolean isRefreshed, ArrayList<TimetableEvent> page) {
        // Clears on a refresh, on a null flag, or when the date differs from the shown one. E.g.
        // with 20 rows of date A shown, a non-refreshed page of 10 for A gives 30 rows, but the
        // same page for date B gives 10. TextUtils.equals treats two nulls as equal.
        if (isRefreshed == null || isRefreshed || !TextUtils.equals(date, selectedDate)) events.clear();
        selectedDate = date;
        // A null page still applies the clear and the date change, leaving an empty list for a new
        // date.
        if (page != null) events.addAll(page);
        // The whole list is redrawn because a clear and an append can happen in one call.
        notifyDataSetChanged();
    }

    /** The date (yyyy-MM-dd) whose rows are shown. */
    public String getSelectedDate() {
        return selectedDate;
    }

    @NonNull
    @Override
    public EventHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EventHolder(LayoutInflater.from(context).inflate(R.layout.item_timetable_event, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EventHolder holder, int position) {
        TimetableEvent event = events.get(position);
        String time = presenter.formatTime(event.getStartTime());
        // Without an end time the row shows only the start; otherwise it shows "start - end", each
        // part formatted by the presenter.
        if (!TextUtils.isEmpty(event.getEndTime())) time = time + " - " + presenter.formatTime(event.getEndTime());
        holder.tvTime.setText(time);
        holder.tvName.setText(event.getName());
        holder.tvBatch.setText(event.getBatchName());
        // A missing batch name hides the view so it takes no space in the row.
        holder.tvBatch.setVisibility(TextUtils.isEmpty(event.getBatchName()) ? View.GONE : View.VISIBLE);
        holder.tvType.setText(typeLabel(event.getType()));

        // Only a test row that has a link gets the action.
        boolean canOpenTest = event.getType() == TimetableEvent.TYPE_TEST && event.getTestLink() != null;
        holder.tvOpenTest.setVisibility(canOpenTest ? View.VISIBLE : View.GONE);
        // The listener is cleared when the action is hidden because a recycled holder would
        // otherwise keep the previous row's handler.
        holder.tvOpenTest.setOnClickListener(canOpenTest ? view -> presenter.openTest(event) : null);

        holder.itemView.setOnClickListener(view -> {
            if (listener != null) listener.onEventClicked(event);
        });
        // Long press is offered only on plain event rows and only when the presenter allows
        // editing; class and test rows never get it.
        if (event.getType() == TimetableEvent.TYPE_EVENT && presenter.isEditAllowed()) {
            holder.itemView.setOnLongClickListener(view -> {
                if (listener != null) listener.onEventLongClicked(event);
                // Returning true consumes the long press so the ordinary click does not also fire.
                return true;
            });
        } else {
            holder.itemView.setOnLongClickListener(null);
            // setOnLongClickListener marks the view long-clickable, and clearing the listener does
            // not undo that, so a recycled row that once allowed editing must be reset here too.
            holder.itemView.setLongClickable(false);
        }
    }

    /**
     * Returns a string resource id; any type other than class or test, including unknown ones, is
     * labelled as an event.
     */
    private int typeLabel(int type) {
        switch (type) {
            case TimetableEvent.TYPE_CLASS:
                return R.string.label_timetable_class;
            case TimetableEvent.TYPE_TEST:
                return R.string.label_timetable_test;
            default:
                return R.string.label_timetable_event;
        }
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    /**
     * Looks up each row view once per holder, so binding only sets text, visibility and listeners.
     */
    static class EventHolder extends RecyclerView.ViewHolder {
        final TextView tvTime;
        final TextView tvName;
        final TextView tvBatch;
        final TextView tvType;
        final TextView tvOpenTest;

        EventHolder(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tv_event_time);
            tvName = itemView.findViewById(R.id.tv_event_name);
            tvBatch = itemView.findViewById(R.id.tv_event_batch);
            tvType = itemView.findViewById(R.id.tv_event_type);
            tvOpenTest = itemView.findViewById(R.id.tv_open_test);
        }
    }
}
