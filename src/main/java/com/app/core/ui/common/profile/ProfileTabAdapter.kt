/*
 * Shows a profile tab's rows in a RecyclerView. The fragment hands over a whole list through
 * setRows, and each bound row fills its title and hides the subtitle line when the row has none.
 */
package com.app.core.ui.common.profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.vs.R

/** Rows of a profile tab: a title and, when there is one, a subtitle. */
class ProfileTabAdapter : RecyclerView.Adapter<ProfileTabAdapter.RowHolder>() {

    class Row(val title: String?, val subtitle: String?)

    private val rows = ArrayList<Row>()

    /**
     * Replaces the whole list and redraws every row. The rows are added into the adapter's own
     * list, so later changes to newRows do not show.
     */
    fun setRows(newRows: List<Row>) {
        rows.clear()
        rows.addAll(newRows)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder =
        RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_profile_tab_row, parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val row = rows[position]
        holder.title.text = row.title
        holder.subtitle.text = row.subtitle
        // A null or empty subtitle collapses its view with GONE, so a title-only row takes no
        // space for it. A recycled holder gets VISIBLE back when its new row has a subtitle.
        holder.subtitle.visibility = if (row.subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    override fun getItemCount(): Int = rows.size

    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_row_title)
        val subtitle: TextView = view.findViewById(R.id.tv_row_subtitle)
    }
}
