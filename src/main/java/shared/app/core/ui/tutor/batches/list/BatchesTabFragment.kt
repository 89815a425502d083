package shared.app.core.ui.tutor.batches.list

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Status
import co.valmera.app.ui.student.home.StudentHomeActivity
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DeeplinkNavigator
import co.valmera.vs.R
import shared.app.core.ui.base.Resource
import shared.app.core.ui.common.HomeListFragment
import shared.app.core.ui.common.HomeRowsAdapter
import shared.app.core.ui.home.screens.HomeScreensViewModel

/**
 * The batches tab of the student and parent homes: the batches the student (for a parent, the
 * selected child) is in. A student joins another batch by its code from here. A tapped batch
 * opens its details; a batch code the home was opened for (a notification) opens once the list
 * has loaded, on the batch tab the notification names.
 */
class BatchesTabFragment : HomeListFragment() {

    /** The home screen showing the tab. */
    interface Listener

    private var pendingBatchCode: String? = null
    private var pendingTabName: String? = null
    private var viewModel: HomeScreensViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pendingBatchCode = arguments?.getString(PARAM_BATCH_CODE)
        pendingTabName = arguments?.getString(PARAM_TAB_NAME)
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        val host = activity as? BaseActivity ?: return
        val vm = ViewModelProvider(host, host.vmFactory)[HomeScreensViewModel::class.java]
        viewModel = vm
        vm.batchesLiveData().observe(viewLifecycleOwner) { showBatches(it) }

        if (host.userRepository.roleType == AppConstants.ROLE_TYPE.STUDENT.value) {
            actionButton?.setText(R.string.join_batch)
            actionButton?.visibility = View.VISIBLE
            actionButton?.setOnClickListener { (activity as? StudentHomeActivity)?.showBatchCodeDialog(null) }
        }
    }

    override fun emptyMessage(): String = getString(R.string.no_batches_joined)

    override fun fetch() {
        viewModel?.loadBatches()
    }

    private fun showBatches(resource: Resource<ArrayList<BatchBaseModel>>) {
        when (resource.status) {
            Status.LOADING -> setProgressVisible(true)
            Status.SUCCESS -> {
                setProgressVisible(false)
                val batches = resource.data ?: ArrayList()
                showRows(batches.map { HomeRowsAdapter.Row(it.name, subtitleOf(it), it.batchCode) })
                openPendingBatch()
            }
            Status.ERROR -> {
                setProgressVisible(false)
                showEmptyText(resource.message)
            }
        }
    }

    private fun subtitleOf(batch: BatchBaseModel): String? =
        listOfNotNull(batch.subjectName ?: batch.courseName, batch.batchCode).joinToString(" \u2022 ").ifEmpty { null }

    private fun openPendingBatch() {
        val code = pendingBatchCode
        pendingBatchCode = null
        arguments?.remove(PARAM_BATCH_CODE)
        if (!code.isNullOrBlank()) {
            openBatch(code, pendingTabName)
        }
    }

    override fun onRowClicked(row: HomeRowsAdapter.Row) {
        val code = row.key ?: return
        openBatch(code, null)
    }

    private fun openBatch(batchCode: String, tabName: String?) {
        val model = DeeplinkModel()
        model.screen = "SCREEN_BATCH_DETAILS"
        model.paramOne = batchCode
        model.paramTwo = if (tabName.isNullOrEmpty()) "OVERVIEW" else tabName
        DeeplinkNavigator.navigate(requireActivity(), model, null)
    }

    companion object {
        private const val PARAM_BATCH_CODE = "param_batch_code"
        private const val PARAM_TAB_NAME = "param_tab_name"

        /**
         * @param batchCode a batch to open once the list has loaded, or null
         * @param tabName   the tab of that batch to open (a batch-details fragment name), or null
         */
        @JvmStatic
        fun newInstance(batchCode: String?, tabName: String?): BatchesTabFragment {
            val fragment = BatchesTabFragment()
            fragment.arguments = Bundle().apply {
                putString(PARAM_BATCH_CODE, batchCode)
                putString(PARAM_TAB_NAME, tabName)
            }
            return fragment
        }
    }
}
