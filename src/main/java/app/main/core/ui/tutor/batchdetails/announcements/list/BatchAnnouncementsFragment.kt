/*
 * Supplies BatchTabListFragment with one row per announcement of a batch, fetched by batch code.
 * The fetched notices are kept, so edits and deletions reported from the preview redraw the rows
 * without a new fetch. Each row shows the description, with the tutor name and posting date below,
 * and a tap opens the preview through the host listener.
 */
package app.main.core.ui.tutor.batchdetails.announcements.list

import android.content.Context
import android.os.Bundle
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.notices.history.NoticeHistoryItem
import co.valmera.app.ui.student.batchdetails.BatchTabListFragment
import co.valmera.app.utils.DateUtils2
import co.valmera.vs.R
import io.reactivex.Single

/** A batch's announcements, newest first; tapping one asks the host to open it. */
class BatchAnnouncementsFragment : BatchTabListFragment() {

    interface OnFragmentInteractionListener {
        fun openAnnouncementPreview(item: NoticeHistoryItem?)
        fun canInteract(): Boolean
        fun onRefreshRequested()
    }

    /**
     * Null when the host does not implement the interface; taps then open nothing.
     */
    private var listener: OnFragmentInteractionListener? = null
    private val notices = ArrayList<NoticeHistoryItem>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? OnFragmentInteractionListener
    }

    override fun emptyText(): Int = R.string.no_announcements_yet

    override fun loadRows(dataManager: DataManager): Single<List<Row>>? {
        val batchCode = arguments?.getString(ARG_BATCH_CODE) ?: return null
        return dataManager.fetchBatchAnnouncements(batchCode).map { response ->
            notices.clear()
            notices.addAll(response.notices)
            rows()
        }
    }

    private fun rows(): List<Row> = notices.map { notice ->
        val posted = DateUtils2.formatDate(notice.time, SERVER_TIME, "dd MMM yyyy")
        Row(notice.description, listOfNotNull(notice.tutorName, posted).joinToString(", ")) {
            // The preview opens unless the host reports it cannot interact; with no listener the
            // null check passes, but there is nothing to call.
            if (listener?.canInteract() != false) listener?.openAnnouncementPreview(notice)
        }
    }

    /** The preview changed the announcement's text. */
    fun onAnnouncementEdited(item: NoticeHistoryItem?) {
        item ?: return
        // Matched by id; an unknown id leaves the list as it is, though the rows are still
        // redrawn.
        val index = notices.indexOfFirst { it.id == item.id }
        if (index >= 0) notices[index] = item
        showRows(rows())
    }

    /** The preview deleted the announcement. */
    fun onAnnouncementDeleted(item: NoticeHistoryItem?) {
        item ?: return
        // Every notice with that id is removed locally before the host is asked to refresh.
        notices.removeAll { it.id == item.id }
        showRows(rows())
        listener?.onRefreshRequested()
    }

    companion object {
        const val TAG = "BatchAnnouncementsFragment"
        private const val ARG_BATCH_CODE = "PARAM_BATCH_CODE"
        private const val ARG_OWNER_ID = "PARAM_BATCH_OWNER_ID"
        private const val ARG_COOWNER_SETTINGS = "param_coowner_settings"
        private const val ARG_BATCH_NAME = "PARAM_BATCH_NAME"
        private const val SERVER_TIME = "yyyy-MM-dd'T'HH:mm:ss'Z'"

        @JvmStatic
        fun newInstance(batchCode: String, ownerId: Int, coownerSettings: BatchCoownerSettings?, batchName: String?): BatchAnnouncementsFragment {
            val fragment = BatchAnnouncementsFragment()
            fragment.arguments = Bundle().apply {
                putString(ARG_BATCH_CODE, batchCode)
                putInt(ARG_OWNER_ID, ownerId)
                putParcelable(ARG_COOWNER_SETTINGS, coownerSettings)
                putString(ARG_BATCH_NAME, batchName)
            }
            return fragment
        }
    }
}
