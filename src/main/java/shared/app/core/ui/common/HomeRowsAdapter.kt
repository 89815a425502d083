/*
 * Keeps its own copy of the rows given to setRows and binds each one to item_home_row. A tapped
 * Row is passed back through the constructor's callback. HomeListFragment feeds it the filtered
 * rows on every change.
 */
package shared.app.core.ui.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.vs.R

/** Rows of a home tab: a title, an optional subtitle, and what the row stands for (key). */
class HomeRowsAdapter(private val onRowClick: (Row) -> Unit) : RecyclerView.Adapter<HomeRowsAdapter.RowHolder>() {

    /**
     * key is never read here; it only travels with the row to whoever receives the click.
     */
    class Row(val title: String?, val subtitle: String?, val key: String? = null)

    private val rows = ArrayList<Row>()

    fun setRows(newRows: List<Row>) {
        /**
         * The rows are copied in, so later changes to the caller's list show only after the next
         * setRows; notifyDataSetChanged rebinds every row.
         */
        rows.clear()
        rows.addAll(newRows)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder =
        RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_row, parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val row = rows[position]
        holder.title.text = row.title
        holder.subtitle.text = row.subtitle
        // Visibility is set on every bind because holders are reused; otherwise a row without a
        // subtitle could keep an earlier row's visible one.
        holder.subtitle.visibility = if (row.subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The listener captures the Row bound here, not the position, so it reports the row shown
        // at the time of binding.
        holder.itemView.setOnClickListener { onRowClick(row) }
    }

    override fun getItemCount(): Int = rows.size

    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! fails when the holder is created if the layout lacks these ids.
         */
        val title: TextView = view.findViewById<TextView>(R.id.tv_home_row_title)!!
        val subtitle: TextView = view.findViewById<TextView>(R.id.tv_home_row_subtitle)!!
    }
}
