package shared.app.core.ui.common.profile.batches

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.studentprofile.MetaData
import co.valmera.app.data.model.studentprofile.TabsResponseModel
import co.valmera.vs.R
import com.app.core.ui.common.profile.ProfileTabAdapter
import com.app.core.ui.common.profile.ProfileTabFragment

/**
 * The profile tab listing the batches a student is in (or a tutor teaches); the batch the
 * profile was opened from comes first. A tutor can add a student to one of their own batches,
 * from the screen's button (onFabClicked) or, when the student is in none, from the tab's own.
 */
class BatchesFragment : ProfileTabFragment() {

    /** The profile screen: told whether the tab shows its own add button, so it hides its own. */
    interface Callback {
        fun setFabVisibility(visible: Boolean)
    }

    /** A home screen showing the tab. */
    interface Listener

    private var callback: Callback? = null
    private var batchCodes: Set<String> = emptySet()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        callback = context as? Callback
    }

    override fun onDetach() {
        callback = null
        super.onDetach()
    }

    override fun emptyMessage(): String = getString(R.string.no_batches_yet)

    override fun fetch() {
        val userId = metaData?.userId ?: return
        tabPresenter.fetchUserBatches(userId)
    }

    override fun onBatchesLoaded(batches: List<BatchBaseModel>) {
        batchCodes = batches.mapNotNull { it.batchCode }.toSet()
        val ordered = batches.sortedByDescending { it.batchCode != null && it.batchCode == openedBatchCode }
        showRows(ordered.map { ProfileTabAdapter.Row(it.name, it.batchCode) })

        val showOwnButton = batches.isEmpty() && canAddToBatch()
        emptyAction?.visibility = if (showOwnButton) View.VISIBLE else View.GONE
        emptyAction?.text = getString(R.string.add_to_batch)
        emptyAction?.setOnClickListener { onFabClicked() }
        callback?.setFabVisibility(showOwnButton)
    }

    private fun canAddToBatch(): Boolean = tabPresenter.canManageBatches() && (metaData?.studentId ?: -1) != -1

    /** Offers the tutor's batches the student is not in yet. */
    fun onFabClicked() {
        if (!canAddToBatch()) {
            showMessageRes(R.string.only_students_can_be_added_to_batches)
            return
        }
        tabPresenter.fetchTutorBatches()
    }

    override fun onTutorBatchesLoaded(batches: List<BatchBaseModel>) {
        val choices = batches.filter { it.batchCode != null && it.batchCode !in batchCodes }
        if (choices.isEmpty()) {
            showMessageRes(R.string.no_other_batches_to_add)
            return
        }
        val studentId = metaData?.studentId ?: return
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.add_to_batch)
            .setItems(choices.map { it.name ?: it.batchCode }.toTypedArray()) { _, which ->
                tabPresenter.addStudentToBatch(choices[which].batchCode, studentId)
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    override fun onStudentAddedToBatch(message: String?) {
        if (!message.isNullOrEmpty()) showMessage(message)
        fetch()
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun newInstance(metaData: MetaData?, tab: TabsResponseModel.Tab?, batchCode: String? = null): BatchesFragment {
            val fragment = BatchesFragment()
            fragment.arguments = ProfileTabFragment.args(metaData, tab, batchCode)
            return fragment
        }
    }
}
