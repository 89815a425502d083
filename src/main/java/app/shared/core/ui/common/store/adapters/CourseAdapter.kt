/*
 * Binds course cards from the list given to the constructor. clear and addCourses change that list
 * in place, and getCourses hands it out. The Purchased badge appears only outside store mode, and
 * only when the course's isPurchased equals STATUS.YES. Switching the mode rebinds every card. A
 * tap reports the course bound to that card.
 */
package app.shared.core.ui.common.store.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.course.CourseBaseModel
import co.valmera.app.utils.AppConstants
import co.valmera.vs.R

/** The store's course cards: name, category, price, and "Purchased" for the user's own. */
class CourseAdapter(
    private val context: Context,
    private val courses: ArrayList<CourseBaseModel>,
    private val listener: Listener
) : RecyclerView.Adapter<CourseAdapter.ViewHolder>() {

    interface Listener {
        fun onCourseClick(course: CourseBaseModel)
    }

    /** Guests see no purchase status. */
    private var storeMode = false

    fun setStoreMode(storeMode: Boolean) {
        this.storeMode = storeMode
        // Every row depends on the mode through its badge, so all of them are rebound.
        notifyDataSetChanged()
    }

    fun clear() {
        courses.clear()
        notifyDataSetChanged()
    }

    fun addCourses(list: List<CourseBaseModel>) {
        // Example: with 10 courses, adding 5 inserts positions 10 to 14, and only those rows are
        // bound.
        val start = courses.size
        courses.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    /**
     * The live list is returned, so changes made through it are not announced to the RecyclerView.
     */
    fun getCourses(): ArrayList<CourseBaseModel> = courses

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_store_course, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val course = courses[position]
        holder.name.text = course.name
        holder.category.text = course.categoryName
        holder.price.text = context.getString(R.string.store_course_price, course.price)
        val purchased = !storeMode && course.isPurchased == AppConstants.STATUS.YES.value
        holder.status.visibility = if (purchased) View.VISIBLE else View.GONE
        // The click listener is set again on each bind, so a recycled holder always reports the
        // course it now shows.
        holder.itemView.setOnClickListener { listener.onCourseClick(course) }
    }

    override fun getItemCount() = courses.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_course_name)
        val category: TextView = view.findViewById(R.id.tv_course_category)
        val price: TextView = view.findViewById(R.id.tv_course_price)
        val status: TextView = view.findViewById(R.id.tv_course_status)
    }
}
