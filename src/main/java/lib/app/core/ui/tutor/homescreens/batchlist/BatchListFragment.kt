package lib.app.core.ui.tutor.homescreens.batchlist

import android.content.Intent
import android.os.Bundle
import android.view.View
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.base.BaseHomeActivity
import co.valmera.app.ui.home.search.SearchQueryListener
import co.valmera.app.ui.tutor.batchdetails.BatchStudentsActivity
import co.valmera.app.ui.tutor.batchdetails.students.RequestedStudentsActivity
import co.valmera.app.ui.tutor.batchdetails.students.StudentsFragment
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DeeplinkNavigator
import co.valmera.vs.R
import shared.app.core.ui.common.HomeListFragment
import shared.app.core.ui.common.HomeRowsAdapter

/**
 * The batches tab of the tutor's home: the batches the tutor teaches, filtered by the home's
 * search. A tapped batch opens its details; the batch a notification named opens once the list has
 * loaded, on the batch tab it names (its students tab: the batch's students, its join requests on
 * top). The home's add button asks for a new batch.
 */
class BatchListFragment : HomeListFragment(), SearchQueryListener {

    /** The home screen showing the tab. */
    interface Listener

    private var pendingBatchCode: String? = null
    private var pendingTabName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pendingBatchCode = arguments?.getString(PARAM_BATCH_CODE)
        pendingTabName = arguments?.getString(PARAM_TAB_NAME)
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        (activity as? BaseHomeActivity)?.setSearchListener(this)
        // A join-request notification's batch opens without its tab being chosen.
        if (pendingBatchCode != null && !isDataLoaded()) loadData()
    }

    /** Back from another screen (such as a new batch's), a loaded list is fetched again. */
    override fun onResume() {
        super.onResume()
        if (isDataLoaded()) reload()
    }

    override fun emptyMessage(): String = getString(R.string.no_batches_created)

    override fun fetch() {
        val dataManager = dataManager() ?: return
        call(dataManager.fetchTutorBatches()) { response ->
            val batches = response.data?.batchesList ?: arrayListOf()
            showRows(batches.map { HomeRowsAdapter.Row(it.name, subtitleOf(it), it.batchCode) })
            val code = pendingBatchCode
            pendingBatchCode = null
            arguments?.remove(PARAM_BATCH_CODE)
            val batch = batches.firstOrNull { it.batchCode.equals(code, true) }
            if (!code.isNullOrBlank() && batch != null) {
                if (pendingTabName == StudentsFragment.TAG) openRequests(batch) else openBatch(code, pendingTabName)
            }
        }
    }

    override fun onRowClicked(row: HomeRowsAdapter.Row) {
        val code = row.key ?: return
        openBatch(code, null)
    }

    fun onAddClicked() {
        val model = DeeplinkModel()
        model.screen = SCREEN_CREATE_BATCH
        DeeplinkNavigator.openDeeplink(requireActivity(), model, null)
    }

    fun refresh() {
        reload()
    }

    override fun onSearchQuery(tag: String, query: String) {
        if (tag == SCREEN_BATCHES) searchView?.setQuery(query, false)
    }

    private fun subtitleOf(batch: BatchBaseModel): String {
        val students = resources.getQuantityString(R.plurals.students_count, batch.studentsCount, batch.studentsCount)
        return listOfNotNull(batch.batchCode, students).joinToString(" \u2022 ")
    }

    /**
     * The batch's students screen with its join requests on top, as its students tab opens them.
     * As TestPerformanceActivity.checkPremiumStatus: a premium tutor may not change the batch of a lapsed owner.
     */
    private fun openRequests(batch: BatchBaseModel) {
        val canModify = dataManager()?.premiumStatus != AppConstants.STATUS.YES.value || batch.ownerPremiumStatus != AppConstants.STATUS.NO.value
        val students = BatchStudentsActivity.newIntent(requireContext(), batch, canModify)
        requireActivity().startActivities(arrayOf(students, Intent(students).setClass(requireContext(), RequestedStudentsActivity::class.java)))
    }

    private fun openBatch(batchCode: String, tabName: String?) {
        val model = DeeplinkModel()
        model.screen = "SCREEN_BATCH_DETAILS"
        model.paramOne = batchCode
        model.paramTwo = if (tabName.isNullOrEmpty()) "OVERVIEW" else tabName
        DeeplinkNavigator.openDeeplink(requireActivity(), model, null)
    }

    companion object {
        private const val PARAM_BATCH_CODE = "param_batch_code"
        private const val PARAM_TAB_NAME = "param_tab_name"
        private const val SCREEN_BATCHES = "SCREEN_BATCHES"
        private const val SCREEN_CREATE_BATCH = "SCREEN_CREATE_BATCH"

        /**
         * @param batchCode a batch to open once the list has loaded, or null
         * @param tabName   the tab of that batch to open (a batch-details fragment name), or null
         */
        @JvmStatic
        fun newInstance(batchCode: String?, tabName: String?): BatchListFragment {
            val fragment = BatchListFragment()
            fragment.arguments = Bundle().apply {
                putString(PARAM_BATCH_CODE, batchCode)
                putString(PARAM_TAB_NAME, tabName)
            }
            return fragment
        }
    }
}
