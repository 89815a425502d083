/*
 * Turns a student's attendance for a batch into rows for the shared batch-tab list: a summary row
 * with present and total counts, then one row per record with a readable date and present or
 * absent plus the topic. The base class calls loadRows, subscribes and shows the rows. This class
 * only builds the request and tells an optional listener whether it worked. Arguments are set by
 * newInstance.
 */
package co.valmera.app.ui.student.attendance

import android.os.Bundle
import co.valmera.app.data.DataManager
import co.valmera.app.ui.student.batchdetails.BatchTabListFragment
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils2
import co.valmera.vs.R
import io.reactivex.Single

/** A student's attendance in a batch: how many classes they attended, then each date, newest first. */
class StudentAttendanceFragment : BatchTabListFragment() {

    interface OnFragmentInteractionListener {
        /** The attendance was (re)loaded. */
        fun onFragmentReadyRefresh()

        /** Loading failed; the host may try again. */
        fun onRetry()
    }

    private var listener: OnFragmentInteractionListener? = null

    fun setListener(listener: OnFragmentInteractionListener?) {
        this.listener = listener
    }

    override fun emptyText(): Int = R.string.no_attendance_yet

    override fun loadRows(dataManager: DataManager): Single<List<Row>>? {
        val args = arguments ?: return null
        val batchCode = args.getString(ARG_BATCH_CODE) ?: return null
        // getInt returns 0 for a missing key, so the key is checked first to pass null instead.
        val studentId = if (args.containsKey(ARG_STUDENT_ID)) args.getInt(ARG_STUDENT_ID) else null
        return dataManager.fetchStudentAttendance(batchCode, studentId).map { response ->
            if (response.records.isEmpty()) return@map emptyList<Row>()
            val rows = ArrayList<Row>()
            rows.add(Row(getString(R.string.attended_x_of_y, response.presentCount, response.totalCount), null))
            response.records.forEach { record ->
                val state = getString(if (record.isPresent == AppConstants.STATUS.YES.value) R.string.present else R.string.absent)
                // A yyyy-MM-dd value is shown as weekday, day, month name and year. If formatting
                // returns null, the raw string is shown.
                val date = DateUtils2.formatDate(record.date, "yyyy-MM-dd", "EEE, dd MMM yyyy") ?: record.date
                // listOfNotNull drops a null topic, so the subtitle is either the state alone or
                // "state, topic".
                Row(date, listOfNotNull(state, record.topic).joinToString(", ")).let { rows.add(it) }
            }
            rows
        }.doOnSuccess { listener?.onFragmentReadyRefresh() }.doOnError { listener?.onRetry() }
    }

    companion object {
        const val TAG = "StudentAttendanceFragment"
        private const val ARG_BATCH_CODE = "PARAM_BATCH_CODE"
        private const val ARG_BATCH_ID = "PARAM_BATCH_ID"
        private const val ARG_STUDENT_ID = "param_student_id"

        /** studentId null: the signed-in student, or a parent's selected child. */
        @JvmStatic
        fun newInstance(batchCode: String, batchId: Int, studentId: Int?): StudentAttendanceFragment {
            val fragment = StudentAttendanceFragment()
            fragment.arguments = Bundle().apply {
                putString(ARG_BATCH_CODE, batchCode)
                putInt(ARG_BATCH_ID, batchId)
                studentId?.let { putInt(ARG_STUDENT_ID, it) }
            }
            return fragment
        }
    }
}
