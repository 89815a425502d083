/*
 * A profile tab that lists courses using the shared ProfileTabFragment loading; it only supplies
 * the empty-list text.
 */
package com.app.core.ui.common.profile.courses

import co.valmera.app.data.model.studentprofile.MetaData
import co.valmera.app.data.model.studentprofile.TabsResponseModel
import co.valmera.vs.R
import com.app.core.ui.common.profile.ProfileTabFragment

/** The profile tab listing the courses the user teaches or is enrolled in. */
class CoursesFragment : ProfileTabFragment() {

    override fun emptyMessage(): String = getString(R.string.no_courses_yet)

    companion object {
        @JvmStatic
        fun newInstance(metaData: MetaData?, tab: TabsResponseModel.Tab?): CoursesFragment {
            val fragment = CoursesFragment()
            // No batch code is passed, so openedBatchCode stays null for this tab.
            fragment.arguments = ProfileTabFragment.args(metaData, tab)
            return fragment
        }
    }
}
