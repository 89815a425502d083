/*
 * Loads the tests of the batch from the arguments. Each becomes a row with its name and its start
 * time, reformatted from SERVER_TIME. Tapping a row opens StudentTestPerformanceActivity with the
 * test, the batch and an ongoing flag. The host's refresh indicator is switched on before the
 * request is returned and switched off in doFinally, on success or failure.
 */
package app.main.core.ui.tutor.batchdetails.tests

import android.content.Context
import android.content.Intent
import android.os.Bundle
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.ui.student.batchdetails.BatchTabListFragment
import co.valmera.app.ui.student.testdetails.StudentTestPerformanceActivity
import co.valmera.app.utils.DateUtils2
import co.valmera.vs.R
import io.reactivex.Single
import java.util.Calendar

/** A batch's tests, soonest first, with when each starts; a tapped one opens the student's test screen (ongoing until it ends). */
class BatchTestsFragment : BatchTabListFragment() {

    interface OnFragmentInteractionListener {
        fun canInteract(): Boolean
        fun onRefreshChanged(refreshing: Boolean)
    }

    private var listener: OnFragmentInteractionListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? OnFragmentInteractionListener
    }

    override fun emptyText(): Int = R.string.no_tests_yet

    override fun loadRows(dataManager: DataManager): Single<List<Row>>? {
        val batch = arguments?.getParcelable<BatchList>(ARG_BATCH) ?: return null
        // This runs only once a batch is found, so the early return above never turns the
        // indicator on.
        listener?.onRefreshChanged(true)
        return dataManager.fetchBatchTests(batch.batchCode).map { response ->
            response.tests.map { test ->
                Row(test.testName, DateUtils2.formatDate(test.startTime, SERVER_TIME, "dd MMM yyyy hh:mm a")) {
                    // The ongoing flag is worked out at tap time, not at load time. It is true
                    // only when the end time parses and falls after now. An end time that does not
                    // parse gives null, and the flag is then false.
                    startActivity(Intent(context, StudentTestPerformanceActivity::class.java).putExtra("param_test", test).putExtra(ARG_BATCH, batch)
                        .putExtra(StudentTestPerformanceActivity.EXTRA_IS_ONGOING, DateUtils2.parseCalendar(test.endTime, SERVER_TIME)?.after(Calendar.getInstance()) == true))
                }
            }
        }.doFinally { listener?.onRefreshChanged(false) }
    }

    companion object {
        const val TAG = "BatchDetailsTestsFragment"
        private const val ARG_BATCH = "param_batch_details"
        private const val ARG_COOWNER_SETTINGS = "param_coowner_settings"
        /**
         * 'T' and 'Z' are quoted, so they are matched as literal characters rather than read as a
         * zone.
         */
        private const val SERVER_TIME = "yyyy-MM-dd'T'HH:mm:ss'Z'"

        @JvmStatic
        fun newInstance(batch: BatchList?, coownerSettings: BatchCoownerSettings?): BatchTestsFragment {
            val fragment = BatchTestsFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(ARG_BATCH, batch)
                putParcelable(ARG_COOWNER_SETTINGS, coownerSettings)
            }
            return fragment
        }
    }
}
