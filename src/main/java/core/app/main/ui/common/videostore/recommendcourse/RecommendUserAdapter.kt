/*
 * Serves two kinds of list, chosen by the constructor. The recipients form holds the given list.
 * When editable, each row has a remove control that deletes the row locally and tells the
 * listener. The pick form starts empty, is filled page by page through updateItems, and shows each
 * student's mobile number and a check box. Ticks go into a map keyed by id that changes to the
 * item list never clear, so a student ticked before a new search is still returned by
 * getSelectedItems.
 */
package core.app.main.ui.common.videostore.recommendcourse

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUser
import co.valmera.vs.R

/**
 * Students for a recommendation, in one of two forms. The chosen recipients (with a listener):
 * each can be taken off when editable. The students to pick from (no listener): ticking one
 * selects it, and the selection is kept across pages and new searches.
 */
class RecommendUserAdapter private constructor(
    private val context: Context,
    private val items: ArrayList<RecommendUser>,
    private val editable: Boolean,
    private val listener: OnRecipientListener?,
    private val pickMode: Boolean
) : RecyclerView.Adapter<RecommendUserAdapter.ViewHolder>() {

    /** Hears a recipient taken off the chosen ones. */
    interface OnRecipientListener {
        /**
         * The default does nothing, so an implementer may ignore removals.
         */
        fun onRecipientRemoved(recipient: RecommendUser) {}
    }

    /**
     * Keyed by id and kept in insertion order, so getSelectedItems returns students in the order
     * they were ticked, and ticking the same id again still leaves one entry.
     */
    private val selected = LinkedHashMap<Int, RecommendUser>()

    constructor(context: Context, recipients: ArrayList<RecommendUser>, editable: Boolean, listener: OnRecipientListener) :
            this(context, recipients, editable, listener, false)

    constructor(context: Context, editable: Boolean) : this(context, ArrayList(), editable, null, true)

    /**
     * Returns a copy, so changes the caller makes do not touch the rows shown.
     */
    fun getRecipients(): ArrayList<RecommendUser> = ArrayList(items)

    fun setRecipients(recipients: ArrayList<RecommendUser>) {
        items.clear()
        items.addAll(recipients)
        notifyDataSetChanged()
    }

    /** clear: the first page of a new search, replacing the list; else the page is added. */
    fun updateItems(clear: Boolean, list: ArrayList<RecommendUser>) {
        if (clear) items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Adds to the current selection instead of replacing it, and an id already present keeps its
     * place.
     */
    fun setSelected(users: ArrayList<RecommendUser>) {
        users.forEach { selected[it.id] = it }
        notifyDataSetChanged()
    }

    fun getSelectedItems(): ArrayList<RecommendUser> = ArrayList(selected.values)

    fun refresh() {
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recommend_user, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val user = items[position]
        holder.name.text = user.name
        holder.mobile.text = user.mobile
        holder.mobile.visibility = if (pickMode) View.VISIBLE else View.GONE
        holder.check.visibility = if (pickMode) View.VISIBLE else View.GONE
        holder.remove.visibility = if (!pickMode && editable) View.VISIBLE else View.GONE
        // The old listener is removed first. Otherwise setting isChecked on a recycled row would
        // run the previous student's listener and change the selection.
        holder.check.setOnCheckedChangeListener(null)
        holder.check.isChecked = selected.containsKey(user.id)
        holder.check.isEnabled = editable
        holder.check.setOnCheckedChangeListener { _, checked ->
            if (checked) selected[user.id] = user else selected.remove(user.id)
        }
        // toggle() goes through the check listener above, so tapping the row updates the selection
        // the same way tapping the box does.
        holder.itemView.setOnClickListener { if (pickMode && editable) holder.check.toggle() }
        holder.remove.setOnClickListener {
            // The position is read at tap time because earlier removals shift the rows.
            // NO_POSITION means the row is already leaving the list, so the tap is skipped.
            val pos = holder.adapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            val removed = items.removeAt(pos)
            notifyItemRemoved(pos)
            listener?.onRecipientRemoved(removed)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_recipient_name)
        val mobile: TextView = view.findViewById(R.id.tv_recipient_mobile)
        val check: CheckBox = view.findViewById(R.id.cb_recipient)
        val remove: ImageView = view.findViewById(R.id.iv_remove_recipient)
    }
}
