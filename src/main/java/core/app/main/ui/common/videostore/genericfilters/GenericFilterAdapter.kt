package core.app.main.ui.common.videostore.genericfilters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.base.NameId
import co.valmera.app.utils.AppConstants
import co.valmera.vs.R

/**
 * A filter's options, each ticked when it is in the selection. A tap reports the option and its
 * new state; the owner keeps the selection (for RADIO it clears the rest and redraws).
 * showLimited shows only the first few options.
 */
class GenericFilterAdapter(
    private val positionInRecycler: Int,
    private val showLimited: Boolean,
    private val type: AppConstants.GenericFilter,
    private val items: ArrayList<NameId>,
    private val listener: OnFilterSelectedListener
) : RecyclerView.Adapter<GenericFilterAdapter.ViewHolder>() {

    interface OnFilterSelectedListener {
        /** The list changed: items startIndex..endIndex were added, adapter positions startPosition..endPosition. */
        fun onItemsChanged(positionInRecycler: Int, startIndex: Int, endIndex: Int, startPosition: Int, endPosition: Int)

        fun onItemSelected(positionInRecycler: Int, selectedItem: NameId, isChecked: Boolean)
    }

    private var selectedItems: HashMap<Int, NameId> = HashMap()

    /** The owner's live selection, by option id. */
    fun setSelectedItems(selectedItems: HashMap<Int, NameId>) {
        this.selectedItems = selectedItems
        notifyDataSetChanged()
    }

    /** isLoadMore appends a page; otherwise the list is replaced. */
    fun updateList(isLoadMore: Boolean, list: ArrayList<NameId>) {
        val start = if (isLoadMore) items.size else 0
        if (!isLoadMore) items.clear()
        items.addAll(list)
        notifyDataSetChanged()
        listener.onItemsChanged(positionInRecycler, start, items.size - 1, start, itemCount - 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_generic_filter, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.option.setOnCheckedChangeListener(null)
        holder.option.text = item.name
        holder.option.isChecked = selectedItems.containsKey(item.id)
        holder.option.setOnCheckedChangeListener { _, checked ->
            // A radio option stays picked when tapped again.
            if (type == AppConstants.GenericFilter.RADIO && !checked) {
                holder.option.isChecked = true
                return@setOnCheckedChangeListener
            }
            listener.onItemSelected(positionInRecycler, item, checked)
        }
    }

    override fun getItemCount() = if (showLimited) minOf(items.size, LIMITED_COUNT) else items.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val option: CheckBox = view.findViewById(R.id.cb_filter_option)
    }

    companion object {
        const val LIMITED_COUNT = 4
    }
}
