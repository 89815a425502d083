package co.valmera.app.ui.tutor.home.dashboard

import co.valmera.vs.R
import shared.app.core.ui.common.HomeListFragment
import shared.app.core.ui.common.HomeRowsAdapter

/** The tutor's reports tab: the institute's figures from its organization details. */
class DashboardFragment : HomeListFragment() {

    override fun emptyMessage(): String = getString(R.string.no_reports_yet)

    override fun fetch() {
        val dataManager = dataManager() ?: return
        call(dataManager.requestOrganizationDetails(dataManager.authorization)) { response ->
            val org = response.orgDetailsData?.organizationDetails
            if (org == null) {
                showRows(emptyList())
                return@call
            }
            showRows(listOf(
                HomeRowsAdapter.Row(getString(R.string.report_total_students), org.totalStudents.toString()),
                HomeRowsAdapter.Row(getString(R.string.report_signed_up), org.totalSignedUp.toString()),
                HomeRowsAdapter.Row(getString(R.string.report_study_material), org.totalStudyMaterial.toString())
            ))
        }
    }

    /** The figures are fetched again each time the tab is opened. */
    fun onTabSelected() {
        reload()
    }

    companion object {
        @JvmStatic
        fun newInstance(): DashboardFragment = DashboardFragment()
    }
}
