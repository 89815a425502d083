package shared.app.core.ui.common.course

import android.os.Bundle
import android.view.View
import shared.app.core.ui.common.profile.ProfileFragment

/**
 * The student's profile tab: the profile view, whose title the home sets to the course shown
 * (updateName) and whose rows it shows or hides (updateToggle).
 */
class CourseFragment : ProfileFragment() {

    /** The student home, told what the tab's pages change. */
    interface Listener {
        fun updateToggle(data: Boolean)

        fun updateName(courseId: String?)

        fun onProfileAction()
    }

    /** Shows (true) or hides the profile's rows. */
    fun updateToggle(data: Boolean) {
        listView?.visibility = if (data) View.VISIBLE else View.GONE
    }

    companion object {
        /**
         * @param userId  the student
         * @param tabName the profile tab asked for; "" for the first
         */
        @JvmStatic
        fun newInstance(userId: Int, tabName: String?): CourseFragment {
            val fragment = CourseFragment()
            fragment.arguments = Bundle().apply {
                putInt(ProfileFragment.PARAM_USER_ID, userId)
                putString(ProfileFragment.PARAM_TAB_NAME, tabName)
            }
            return fragment
        }
    }
}
