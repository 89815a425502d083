/*
 * The adapter binds a list of days and keeps one selected position, which both binding and tapping
 * read. A tap takes the row's current adapter position and redraws the old and the new selected
 * rows. The listener is then told of the change. Callers can preselect a day with
 * setInitialPosition before the rows are bound, or find a day's position by its date string first.
 */
package co.valmera.app.ui.common.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import co.valmera.app.data.model.calendarview.VerticalDayModelSelected;
import co.valmera.vs.R;

/**
 * The strip of days (weekday over day of month). One day is selected; tapping another selects it
 * and reports its position.
 */
public class VerticalDateListAdapter extends RecyclerView.Adapter<VerticalDateListAdapter.DayHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final ArrayList<VerticalDayModelSelected> days;
    /**
     * No row is selected until setInitialPosition is called or a row is tapped.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private OnItemClickListener onItemClickListener;

    public VerticalDateListAdapter(Context context, ArrayList<VerticalDayModelSelected> days) {
        this.context = context;
        this.days = days;
    }

    /** The day selected before any tap. */
    public void setInitialPosition(int position) {
        // This does not redraw any row, so it suits the time before the rows are bound.
        // setSelectedPosition is the one that refreshes rows.
        selectedPosition = position;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        // Only the previous and new rows are redrawn, and the previous one is skipped when nothing
        // was selected.
        if (previous != RecyclerView.NO_POSITION) notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    /** The position of the day with this date (date_format), or -1 when the strip does not hold it. */
    public int getPositionForDate(String date) {
        for (int i = 0; i < days.size(); i++) {
            // The whole date string is compared, so it must use the days' own format. The first
            // match wins.
            if (days.get(i).getDate().equals(date)) return i;
        }
        return -1;
    }

    @NonNull
    @Override
    public DayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DayHolder(LayoutInflater.from(context).inflate(R.layout.item_vertical_date, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DayHolder holder, int position) {
        VerticalDayModelSelected day = days.get(position);
        holder.tvDayOfWeek.setText(day.getDayOfWeek());
        holder.tvDayOfMonth.setText(day.getDayOfMonth());
        // The selected state is set on every bind, so a recycled row drops the selection of the
        // day it showed before.
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(view -> {
            // The position is read at tap time, not taken from the bind, because rows can move. A
            // row being removed gives NO_POSITION, and its tap is ignored.
            int clicked = holder.getAdapterPosition();
            if (clicked == RecyclerView.NO_POSITION) return;
            setSelectedPosition(clicked);
            // The listener runs after the selection has changed, so getSelectedPosition already
            // returns the tapped day.
            if (onItemClickListener != null) onItemClickListener.onItemClick(clicked);
        });
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    static class DayHolder extends RecyclerView.ViewHolder {
        final TextView tvDayOfWeek;
        final TextView tvDayOfMonth;

        DayHolder(View itemView) {
            super(itemView);
            tvDayOfWeek = itemView.findViewById(R.id.tv_day_of_week);
            tvDayOfMonth = itemView.findViewById(R.id.tv_day_of_month);
        }
    }
}
