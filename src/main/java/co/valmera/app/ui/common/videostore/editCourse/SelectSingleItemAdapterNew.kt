package co.valmera.app.ui.common.videostore.editCourse

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel.CategoryResponse
import co.valmera.vs.R

/** A list to pick one category from; the click hands over the category's id as text. */
class SelectSingleItemAdapterNew(
    private val context: Context,
    private val items: ArrayList<CategoryResponse>,
    private val showArrow: Boolean,
    private val listener: ItemClickListener
) : RecyclerView.Adapter<SelectSingleItemAdapterNew.ViewHolder>() {

    interface ItemClickListener {
        fun onItemClicked(itemId: String?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_select_single_new, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        holder.arrow.visibility = if (showArrow) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { listener.onItemClicked(item.itemId) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_item_name)
        val arrow: ImageView = view.findViewById(R.id.iv_item_arrow)
    }
}
