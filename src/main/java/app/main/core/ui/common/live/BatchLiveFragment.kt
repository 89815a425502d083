/*
 * Supplies BatchTabListFragment with the empty-state text and with rows of live classes for the
 * entity id and type stored in its arguments.
 */
package app.main.core.ui.common.live

import android.os.Bundle
import co.valmera.app.data.DataManager
import co.valmera.app.ui.student.batchdetails.BatchTabListFragment
import co.valmera.app.utils.DateUtils2
import co.valmera.vs.R
import io.reactivex.Single

/** The live classes of a batch or course: title, start and status. */
class BatchLiveFragment : BatchTabListFragment() {

    override fun emptyText(): Int = R.string.no_live_classes_yet

    /**
     * Returns null when the fragment has no arguments, which only happens if it was not built with
     * newInstance.
     */
    override fun loadRows(dataManager: DataManager): Single<List<Row>>? {
        val args = arguments ?: return null
        // Each row's subtitle joins the formatted start time and the status with a comma, dropping
        // whichever is null; the start is read with the SERVER_TIME pattern.
        return dataManager.fetchLiveClasses(args.getInt(ARG_ENTITY_TYPE), args.getInt(ARG_ENTITY_ID)).map { response ->
            response.liveClasses.map { live ->
                Row(live.title, listOfNotNull(DateUtils2.formatDate(live.startTime, SERVER_TIME, "dd MMM yyyy hh:mm a"), live.status).joinToString(", "))
            }
        }
    }

    companion object {
        const val TAG = "BatchLiveFragment"
        private const val ARG_ENTITY_ID = "PARAM_ENTITY_ID"
        private const val ARG_ENTITY_TYPE = "PARAM_ENTITY_TYPE"
        private const val SERVER_TIME = "yyyy-MM-dd'T'HH:mm:ss'Z'"

        /** entityType: AppConstants.ENTITY_TYPE value. */
        @JvmStatic
        fun newInstance(entityId: Int, entityType: Int): BatchLiveFragment {
            val fragment = BatchLiveFragment()
            fragment.arguments = Bundle().apply {
                putInt(ARG_ENTITY_ID, entityId)
                putInt(ARG_ENTITY_TYPE, entityType)
            }
            return fragment
        }
    }
}
