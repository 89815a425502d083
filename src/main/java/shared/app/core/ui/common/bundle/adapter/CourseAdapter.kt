/*
 * Keeps the recommended courses and a set of ticked course ids side by side. setBundleData
 * replaces both from the server's bundle and redraws. Each row's checkbox reads that set and
 * writes to it, and every tick hands the listener a copy with the course being bought removed.
 */
package shared.app.core.ui.common.bundle.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.bundlerecommendation.BaseBundleModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.vs.R

/** The courses recommended with the course being bought; ticking one adds it to the bundle. */
class CourseAdapter(
    private val listener: CourseSelectionListener,
    private val overview: GetOverviewModel.OverViewCourseModel?
) : RecyclerView.Adapter<CourseAdapter.ViewHolder>() {

    /**
     * Each call gets a fresh copy, so the receiver may keep or change it without touching the
     * adapter's state.
     */
    interface CourseSelectionListener {
        fun onSelectedCoursesChanged(selectedCourses: HashSet<Int>)
    }

    /**
     * Kept in the server's order; row positions index into this list.
     */
    private val courses = ArrayList<BaseBundleModel.BundleCourse>()
    /**
     * Ids of ticked courses; a set, so ticking the same course twice keeps one entry.
     */
    private val selected = HashSet<Int>()

    /** The recommendations, with those the server marks selected ticked. */
    fun setBundleData(model: BaseBundleModel) {
        // Both are cleared so a second fetch drops the old rows and ticks.
        courses.clear()
        selected.clear()
        model.data?.courses?.let { list ->
            courses.addAll(list)
            // Only isSelected == 1 counts as ticked, e.g. ids 5 (1) and 7 (0) give {5}.
            list.filter { it.isSelected == 1 }.forEach { selected.add(it.id) }
        }
        notifyDataSetChanged()
    }

    fun getSelectedCourses(): HashSet<Int> = HashSet(selected)

    fun refresh() = notifyDataSetChanged()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_bundle_course, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val course = courses[position]
        // The recycled holder's old listener is detached first, or setting isChecked below would
        // edit the previous course's entry and notify the listener.
        holder.course.setOnCheckedChangeListener(null)
        holder.course.text = course.name
        holder.course.isChecked = selected.contains(course.id)
        holder.price.text = holder.itemView.context.getString(R.string.store_course_price, course.price)
        holder.course.setOnCheckedChangeListener { _, checked ->
            if (checked) selected.add(course.id) else selected.remove(course.id)
            // The course being bought is always in the bundle; only the others are reported.
            selected.remove(overview?.details?.id)
            listener.onSelectedCoursesChanged(HashSet(selected))
        }
    }

    override fun getItemCount() = courses.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val course: CheckBox = view.findViewById(R.id.cb_bundle_course)
        val price: TextView = view.findViewById(R.id.tv_bundle_course_price)
    }
}
