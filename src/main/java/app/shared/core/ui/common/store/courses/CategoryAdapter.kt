/*
 * Shows chips for a category list that setCategories fills in place. Selections are kept as id
 * strings in selectedIds, separate from the list, so they outlast setCategories. Each chip reads
 * its selected look from that set when it is bound.
 */
package app.shared.core.ui.common.store.courses

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel.CategoryResponse
import co.valmera.vs.R

/** Sub-category chips; a tap toggles the chip's selection and tells the listener. */
class CategoryAdapter(private val categories: ArrayList<CategoryResponse>) :
    RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

    interface Listener {
        fun onCategoryClick(subCategory: CategoryResponse)
    }

    private var listener: Listener? = null
    private val selectedIds = HashSet<String>()

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setCategories(list: ArrayList<CategoryResponse>) {
        categories.clear()
        categories.addAll(list)
        notifyDataSetChanged()
    }

    /** Ids (as text) of the selected chips; the live set. */
    fun getSelectedIds(): HashSet<String> = selectedIds

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_store_category, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = categories[position]
        holder.name.text = category.name
        // The selected look comes only from the set, so a chip that is bound again shows the
        // current selection.
        holder.name.isSelected = selectedIds.contains(category.id.toString())
        holder.itemView.setOnClickListener {
            val id = category.id.toString()
            // remove returns false when the id was absent, and the id is then added. Example: the
            // first tap on id 7 adds "7", and a second tap removes it. No rebind is triggered
            // here, so the chip's look follows the set at its next bind.
            if (!selectedIds.remove(id)) selectedIds.add(id)
            listener?.onCategoryClick(category)
        }
    }

    override fun getItemCount() = categories.size

    class ViewHolder(view: android.view.View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_category_name)
    }
}
