package co.valmera.app.ui.student.dashboard

import androidx.lifecycle.ViewModelProvider
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.utils.AppConstants
import co.valmera.vs.R
import shared.app.core.ui.common.HomeListFragment
import shared.app.core.ui.common.HomeRowsAdapter
import shared.app.core.ui.home.screens.HomeScreensViewModel

/**
 * The reports tab of the student and parent homes: the performance rows of the student (for a
 * parent, of the selected child).
 */
class StudentDashboardFragment : HomeListFragment() {

    override fun emptyMessage(): String = getString(R.string.no_reports_yet)

    override fun fetch() {
        val host = activity as? BaseActivity ?: return
        val student = ViewModelProvider(host, host.vmFactory)[HomeScreensViewModel::class.java].selectedOrg
        call(host.userRepository.fetchProfileTab(student.id, AppConstants.STUDENT_PROFILE_TABS.PERFORMANCE.value)) { response ->
            showRows(response.data?.items.orEmpty().map { HomeRowsAdapter.Row(it.title, it.subtitle) })
        }
    }

    /** The tab was opened: its data loads the first time. */
    fun onTabSelected() {
        if (!isDataLoaded()) loadData()
    }

    /** Fetches the reports again, e.g. after the selected child changed. */
    fun refreshData() = reload()

    companion object {
        @JvmStatic
        fun newInstance(): StudentDashboardFragment = StudentDashboardFragment()
    }
}
