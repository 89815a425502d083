/*
 * Binds a list of Day objects to item_batch_tab_row rows, with the day name as the title and that
 * day's timings in the subtitle. The adapter keeps the caller's list rather than a copy, so
 * changes made through getDays appear only after the usual RecyclerView notify calls.
 */
package co.valmera.app.ui.tutor.createclass

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.days.Day
import co.valmera.app.utils.DateUtils
import co.valmera.vs.R

/** A batch's schedule: one row per weekday with its class times. */
class DaysAdapter(private val days: ArrayList<Day>) : RecyclerView.Adapter<DaysAdapter.DayHolder>() {

    fun getDays(): ArrayList<Day> = days

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayHolder =
        DayHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_batch_tab_row, parent, false))

    override fun onBindViewHolder(holder: DayHolder, position: Int) {
        val day = days[position]
        holder.title.text = day.dayName
        // Each timing becomes "start - end", with ", subject" added only when subjectName is
        // non-null. For example, two timings where only the first has the subject Maths give two
        // lines, and only the first ends in ", Maths".
        holder.subtitle.text = day.timings.joinToString("\n") {
            DateUtils.formatTime(it.start) + " - " + DateUtils.formatTime(it.end) + (it.subjectName?.let { name -> ", $name" } ?: "")
        }
    }

    override fun getItemCount(): Int = days.size

    class DayHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_row_title)
        val subtitle: TextView = view.findViewById(R.id.tv_row_subtitle)
    }
}
