/*
 * A profile tab that lists assignments using the shared ProfileTabFragment loading; it only
 * supplies the empty-list text.
 */
package com.app.core.ui.common.profile.assignments

import co.valmera.app.data.model.studentprofile.MetaData
import co.valmera.app.data.model.studentprofile.TabsResponseModel
import co.valmera.vs.R
import com.app.core.ui.common.profile.ProfileTabFragment

/** The profile tab listing the assignments the user was given. */
class AssignmentsFragment : ProfileTabFragment() {

    override fun emptyMessage(): String = getString(R.string.no_assignments_yet)

    companion object {
        @JvmStatic
        fun newInstance(metaData: MetaData?, tab: TabsResponseModel.Tab?): AssignmentsFragment {
            val fragment = AssignmentsFragment()
            // No batch code is passed, so openedBatchCode stays null for this tab.
            fragment.arguments = ProfileTabFragment.args(metaData, tab)
            return fragment
        }
    }
}
