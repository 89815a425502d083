package co.valmera.app.ui.common.notifications.create.notificationRecipients

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.notifications.RecipientModel
import co.valmera.vs.R
import java.util.Locale

/**
 * The batches or courses to choose from, each with a check box, or a radio button when its type
 * is "radio" (only one can be chosen then). A search shows the items whose name contains it.
 */
class RecipientsAdapter(
    private val context: Context,
    private val items: ArrayList<RecipientModel>,
    private val listener: SelectionListener
) : RecyclerView.Adapter<RecipientsAdapter.ViewHolder>() {

    interface SelectionListener {
        /** Called after recipient.isSelected changed; isBulkUpdate for select-all. */
        fun started(recipient: RecipientModel, isBulkUpdate: Boolean)
    }

    private var filteredItems: List<RecipientModel> = items
    private var searchActive = false

    fun setSearchActive(active: Boolean) {
        searchActive = active
        if (!active) {
            filteredItems = items
            notifyDataSetChanged()
        }
    }

    /** The items shown: all of them unless a search is active. */
    fun getFilteredItems(): List<RecipientModel> = if (searchActive) filteredItems else items

    /** null or blank shows every item again. */
    fun filterList(query: String?) {
        if (query.isNullOrBlank()) {
            setSearchActive(false)
            return
        }
        searchActive = true
        val needle = query.trim().lowercase(Locale.getDefault())
        filteredItems = items.filter { it.name?.lowercase(Locale.getDefault())?.contains(needle) == true }
        notifyDataSetChanged()
    }

    /** allSelected 1 selects every item, 0 deselects every item, searched or not. */
    fun selectAll(allSelected: Int) {
        val select = allSelected == 1
        items.forEach {
            it.isSelected = select
            listener.started(it, true)
        }
        notifyDataSetChanged()
    }

    fun isAllSelected(): Boolean = items.isNotEmpty() && items.all { it.isSelected }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recipient, parent, false))

    override fun getItemCount(): Int = getFilteredItems().size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val recipient = getFilteredItems()[position]
        val single = recipient.type == "radio"
        holder.name.text = recipient.name
        holder.checkBox.visibility = if (single) View.GONE else View.VISIBLE
        holder.radioButton.visibility = if (single) View.VISIBLE else View.GONE
        holder.checkBox.isChecked = recipient.isSelected
        holder.radioButton.isChecked = recipient.isSelected
        holder.itemView.setOnClickListener { toggle(recipient) }
        holder.checkBox.setOnClickListener { toggle(recipient) }
        holder.radioButton.setOnClickListener { toggle(recipient) }
    }

    private fun toggle(recipient: RecipientModel) {
        if (recipient.type == "radio") {
            // A chosen radio item stays chosen; choosing another one lets go of the old one first.
            if (!recipient.isSelected) {
                items.filter { it.isSelected }.forEach {
                    it.isSelected = false
                    listener.started(it, false)
                }
                recipient.isSelected = true
                listener.started(recipient, false)
            }
        } else {
            recipient.isSelected = !recipient.isSelected
            listener.started(recipient, false)
        }
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_recipient_name)
        val checkBox: CheckBox = view.findViewById(R.id.cb_recipient)
        val radioButton: RadioButton = view.findViewById(R.id.rb_recipient)
    }
}
