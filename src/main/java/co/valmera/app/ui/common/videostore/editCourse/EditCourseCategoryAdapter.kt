/*
 * Lists a course's categories, one row each with its chosen sub-categories, and sends taps on a
 * row's name or sub-category text to the Listener. The screen answers those taps with
 * replaceCategory and setSubCategories, which change the shared list and redraw only that row.
 * Rows of a reselling course are drawn disabled. getSelectedCategories returns the live list the
 * adapter edits.
 */
package co.valmera.app.ui.common.videostore.editCourse

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel.CategoryResponse
import co.valmera.vs.R

/**
 * The course's categories, one row each with its chosen sub-categories. Tapping the name picks
 * another category for the row, tapping the sub-categories picks them from the category's own.
 * A reselling course's categories are the creator's and can't be changed.
 */
class EditCourseCategoryAdapter(
    private val categories: ArrayList<CategoryResponse>,
    private val listener: Listener
) : RecyclerView.Adapter<EditCourseCategoryAdapter.ViewHolder>() {

    interface Listener {
        fun onCategoryClicked(position: Int)
        fun onSubCategoryClicked(categoryId: Int, position: Int, subCat: ArrayList<NameId>)
        fun onCategoryAlreadySelected(name: String)
    }

    /**
     * When true, onBindViewHolder disables both texts, so a disabled view does not react to taps.
     */
    private var isResellingCourse = false

    fun updateCategories(list: ArrayList<CategoryResponse>) {
        // When the caller passes this adapter's own list, clearing it first would also empty the
        // source, so the copy is skipped.
        if (list !== categories) {
            categories.clear()
            categories.addAll(list)
        }
        notifyDataSetChanged()
    }

    fun setResellingCourse(reselling: Boolean) {
        isResellingCourse = reselling
        notifyDataSetChanged()
    }

    /**
     * The adapter's own list, not a copy; changes made to it show on the next redraw.
     */
    fun getSelectedCategories(): ArrayList<CategoryResponse> = categories

    /** Puts category in the row with no sub-category chosen yet, unless another row has it. */
    fun replaceCategory(position: Int, category: CategoryResponse) {
        // A stale or wrong position is ignored.
        if (position !in categories.indices) return
        // With rows [5, 7], putting category 7 in row 0 finds it in row 1 and is refused; putting
        // 7 in row 1 is allowed, as a row's own entry is skipped.
        val taken = categories.withIndex().any { (i, it) -> i != position && it.id == category.id }
        if (taken) {
            listener.onCategoryAlreadySelected(category.name ?: "")
            return
        }
        // Changes the passed category object itself, clearing its chosen sub-categories.
        category.subCat = ArrayList()
        categories[position] = category
        notifyItemChanged(position)
    }

    fun setSubCategories(position: Int, subCategories: ArrayList<NameId>) {
        if (position !in categories.indices) return
        // Keeps a copy, so later changes to the caller's list do not reach the row.
        categories[position].subCat = ArrayList(subCategories)
        notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_edit_course_category, parent, false))

    override fun getItemCount(): Int = categories.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = categories[position]
        holder.name.text = category.name
        // A null or empty choice shows the select prompt instead of names.
        val chosen = category.subCat.orEmpty()
        holder.subCategories.text = if (chosen.isEmpty())
            holder.itemView.context.getString(R.string.select_sub_categories)
        else chosen.joinToString(", ") { it.name ?: "" }
        holder.name.isEnabled = !isResellingCourse
        holder.subCategories.isEnabled = !isResellingCourse
        holder.name.setOnClickListener {
            // The position is read at click time, since rows can move after this bind; NO_POSITION
            // means the row is being removed.
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) listener.onCategoryClicked(pos)
        }
        holder.subCategories.setOnClickListener {
            val pos = holder.adapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            // subCategories is what the category offers, subCat what the row has chosen.
            val row = categories[pos]
            // A row still without a category has no sub-categories to offer.
            if (row.id != -1) listener.onSubCategoryClicked(row.id, pos, row.subCategories ?: ArrayList())
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_category_name)
        val subCategories: TextView = view.findViewById(R.id.tv_sub_categories)
    }
}
