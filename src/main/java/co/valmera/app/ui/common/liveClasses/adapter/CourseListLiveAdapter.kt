/*
 * Lists courses with a subscriber count and a check box each. Pages arrive through addCourses,
 * which forces the course matching entityId to selected. onBindViewHolder then shows that course's
 * box checked and disabled. Checking or unchecking writes isSelected on the model itself and
 * reports it through CourseSelectListener.
 */
package co.valmera.app.ui.common.liveClasses.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.liveClasses.courseList.LiveCourseModel
import co.valmera.app.ui.common.utils.isTrue
import co.valmera.vs.R

/**
 * The courses to pick for a live class, each with its subscribers and a check box. The course the
 * class was started from (entityId) stays picked.
 */
class CourseListLiveAdapter(
    private val courses: ArrayList<LiveCourseModel>,
    private val listener: CourseSelectListener,
    private val entityId: Int
) : RecyclerView.Adapter<CourseListLiveAdapter.CourseViewHolder>() {

    interface CourseSelectListener {
        fun onCourseSelected(liveCourseModel: LiveCourseModel, position: Int, checked: Boolean)
    }

    /**
     * Returns the live backing list, so callers see the current isSelected flags.
     */
    fun getCourses(): ArrayList<LiveCourseModel> = courses

    /** refresh replaces the list; otherwise the page is appended. */
    fun addCourses(refresh: Boolean, list: ArrayList<LiveCourseModel>) {
        if (refresh) courses.clear()
        for (course in list) {
            // Each added page is scanned, so the entityId course comes out selected whichever page
            // it arrives on.
            if (course.courseId == entityId) course.isSelected = 1
        }
        courses.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CourseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_live_course, parent, false))

    override fun getItemCount(): Int = courses.size

    override fun onBindViewHolder(holder: CourseViewHolder, position: Int) {
        val course = courses[position]
        holder.name.text = course.name
        // A null subscriber count is used as 0 both to pick the plural form and as the number
        // shown.
        holder.students.text = holder.itemView.context.resources.getQuantityString(
            R.plurals.live_course_subscribers, course.subscribers ?: 0, course.subscribers ?: 0
        )
        // The listener is removed first, so setting the recycled box's state doesn't report a
        // change for this course.
        holder.check.setOnCheckedChangeListener(null)
        holder.check.isChecked = course.isSelected.isTrue()
        val locked = course.courseId == entityId
        holder.check.isEnabled = !locked
        holder.check.setOnCheckedChangeListener { _, checked ->
            course.isSelected = if (checked) 1 else 0
            listener.onCourseSelected(course, holder.adapterPosition, checked)
        }
        // Tapping the row toggles the box, which fires the listener above; the locked course
        // ignores taps.
        holder.itemView.setOnClickListener { if (!locked) holder.check.toggle() }
    }

    class CourseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val check: CheckBox = view.findViewById(R.id.cb_live_course)
        val name: TextView = view.findViewById(R.id.tv_live_course_name)
        val students: TextView = view.findViewById(R.id.tv_live_course_students)
    }
}
