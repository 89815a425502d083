/*
 * Fetches one batch's homework for a student and turns each item into a row: the title, plus a
 * due-date line that says whether it was submitted. The batch code and student id come from the
 * arguments that newInstance writes. After a successful load, the host is asked to select tab 0,
 * and the tapped flag says whether the homework tab is already selected.
 */
package app.main.core.ui.tutor.batchdetails.homework

import android.content.Context
import android.os.Bundle
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.ui.student.batchdetails.BatchTabListFragment
import co.valmera.app.utils.AppConstants
import co.valmera.vs.R
import io.reactivex.Single

/** A batch's homework for one student: what to do, by when, and whether it was submitted. */
class StudentsTabFragment : BatchTabListFragment() {

    interface OnFragmentInteractionListener {
        fun isHomeworkTabSelected(): Boolean
        fun onTabSelected(position: Int, wasTapped: Boolean)
    }

    private var listener: OnFragmentInteractionListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is null when the host activity does not implement the interface, so every
        // listener?. call below is then skipped.
        listener = context as? OnFragmentInteractionListener
    }

    override fun emptyText(): Int = R.string.no_homework_yet

    override fun loadRows(dataManager: DataManager): Single<List<Row>>? {
        // With no arguments, or no batch code in them, there is nothing to fetch, and null is
        // returned in place of a request.
        val args = arguments ?: return null
        val batchCode = args.getString(ARG_BATCH_CODE) ?: return null
        // The default of -1 covers a bundle without the key. Either way, -1 becomes null in the
        // request on the next line.
        val studentId = args.getInt(ARG_STUDENT_ID, -1)
        // Example: studentId 42 fetches for student 42, while -1 sends null.
        return dataManager.fetchBatchHomework(batchCode, if (studentId == -1) null else studentId).map { response ->
            response.homework.map { homework ->
                val state = getString(if (homework.isSubmitted == AppConstants.STATUS.YES.value) R.string.homework_submitted else R.string.homework_pending)
                // The submitted or pending word is chosen when the item is compared with
                // STATUS.YES, then placed into homework_due_x together with the due date.
                Row(homework.title, getString(R.string.homework_due_x, homework.dueDate, state))
            }
        }.doOnSuccess { listener?.onTabSelected(0, listener?.isHomeworkTabSelected() == true) }
    }

    companion object {
        const val TAG = "HomeworkFragment"
        private const val ARG_BATCH_CODE = "PARAM_BATCH_CODE"
        private const val ARG_BATCH_ID = "PARAM_BATCH_ID"
        private const val ARG_STUDENT_ID = "param_student_id"
        private const val ARG_COOWNER_SETTINGS = "param_coowner_settings"

        /** studentId -1: the signed-in student, or a parent's selected child. */
        @JvmStatic
        fun newInstance(batchCode: String, batchId: Int, studentId: Int, coownerSettings: BatchCoownerSettings?): StudentsTabFragment {
            val fragment = StudentsTabFragment()
            // Values go into the fragment's arguments Bundle, which Android keeps when it
            // recreates the fragment, so loadRows can read them again later.
            fragment.arguments = Bundle().apply {
                putString(ARG_BATCH_CODE, batchCode)
                putInt(ARG_BATCH_ID, batchId)
                putInt(ARG_STUDENT_ID, studentId)
                putParcelable(ARG_COOWNER_SETTINGS, coownerSettings)
            }
            return fragment
        }
    }
}
