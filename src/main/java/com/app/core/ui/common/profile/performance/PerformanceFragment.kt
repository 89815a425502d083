/*
 * A profile tab that lists test results using the shared ProfileTabFragment loading; it only
 * supplies the empty-list text.
 */
package com.app.core.ui.common.profile.performance

import co.valmera.app.data.model.studentprofile.MetaData
import co.valmera.app.data.model.studentprofile.TabsResponseModel
import co.valmera.vs.R
import com.app.core.ui.common.profile.ProfileTabFragment

/** The profile tab listing the user's test results. */
class PerformanceFragment : ProfileTabFragment() {

    override fun emptyMessage(): String = getString(R.string.no_performance_yet)

    companion object {
        @JvmStatic
        fun newInstance(metaData: MetaData?, tab: TabsResponseModel.Tab?): PerformanceFragment {
            val fragment = PerformanceFragment()
            // No batch code is passed, so openedBatchCode stays null for this tab.
            fragment.arguments = ProfileTabFragment.args(metaData, tab)
            return fragment
        }
    }
}
