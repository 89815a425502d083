/*
 * Shows one card for each DayV2 in the backing list, and each card holds one row for each timing,
 * with its formatted start and end times. Taps never change data here; they go to the
 * DayTimeListener. The caller owns the timings. After editing a DayV2 it calls notifyDayChanged,
 * and it replaces the whole set through updateDays. updateDays changes the very list passed to the
 * constructor, and getDays returns that same list.
 */
package app.shared.core.ui.tutor.createclass

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.days.DayV2
import co.valmera.app.utils.DateUtils
import co.valmera.vs.R

/**
 * The days picked for new class timings, Sunday first, each with its start and end times. Tapping
 * a time asks the listener for a picker; tapping the day's name hands it back (to unselect it).
 */
class DaysAdapter(private val days: ArrayList<DayV2>, private val listener: DayTimeListener) :
    RecyclerView.Adapter<DaysAdapter.DayHolder>() {

    interface DayTimeListener {
        /**
         * timingPosition indexes day.timingList; dayPosition is the holder's adapter position at
         * the moment of the tap.
         */
        fun showTimePicker(dayObj: DayV2, timingPosition: Int, dayPosition: Int, isStartTime: Boolean)
        fun onDayTextSelected(dayNumber: Int, dayText: String?)
    }

    fun getDays(): ArrayList<DayV2> = days

    /** Replaces the days, in day order. */
    fun updateDays(newDays: Collection<DayV2>) {
        // The constructor's list is cleared and refilled in place, so anyone holding it through
        // getDays sees the new days.
        days.clear()
        // Sorting by dayNumber fixes the order whatever order the caller used, e.g. days numbered
        // 3 then 1 are shown as 1, 3.
        days.addAll(newDays.sortedBy { it.dayNumber })
        notifyDataSetChanged()
    }

    /** The day's timings changed. */
    fun notifyDayChanged(day: DayV2, dayPosition: Int) {
        // dayPosition is trusted only if that slot still holds this very object. Otherwise indexOf
        // finds the day by equality, and -1 means it is gone, so nothing is refreshed.
        val position = if (dayPosition in days.indices && days[dayPosition] === day) dayPosition else days.indexOf(day)
        if (position >= 0) notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayHolder =
        DayHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_class_day, parent, false))

    override fun onBindViewHolder(holder: DayHolder, position: Int) {
        val day = days[position]
        holder.dayName.text = day.dayText
        // The handler passes the day's number and text, not its position, so it stays right after
        // the list is reordered.
        holder.dayName.setOnClickListener { listener.onDayTextSelected(day.dayNumber, day.dayText) }
        // A recycled holder still carries the timing rows of the day it showed before, so they are
        // removed before new rows are built.
        holder.timings.removeAllViews()
        val inflater = LayoutInflater.from(holder.itemView.context)
        day.timingList.forEachIndexed { index, timing ->
            val row = inflater.inflate(R.layout.item_class_day_timing, holder.timings, false)
            val start = row.findViewById<TextView>(R.id.tv_day_start_time)
            val end = row.findViewById<TextView>(R.id.tv_day_end_time)
            start.text = DateUtils.formatTime(timing.dayStartTime)
            end.text = DateUtils.formatTime(timing.dayEndTime)
            // adapterPosition is read when the tap happens, not when the row is bound, so it
            // reports the day's current place even if the list shifted since binding.
            start.setOnClickListener { listener.showTimePicker(day, index, holder.adapterPosition, true) }
            end.setOnClickListener { listener.showTimePicker(day, index, holder.adapterPosition, false) }
            holder.timings.addView(row)
        }
    }

    override fun getItemCount(): Int = days.size

    class DayHolder(view: View) : RecyclerView.ViewHolder(view) {
        val dayName: TextView = view.findViewById(R.id.tv_day_name)
        val timings: LinearLayout = view.findViewById(R.id.ll_day_timings)
    }
}
