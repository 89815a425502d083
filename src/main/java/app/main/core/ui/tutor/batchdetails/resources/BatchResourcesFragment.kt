/*
 * Loads the resources of the batch from the arguments and makes one row per resource, with a ready
 * or not-ready label. Tapping a row calls play. doFinally tells the host the refresh is over
 * whether the request succeeds or fails. play first asks the host whether taps are allowed. A
 * ready resource with a video key then goes to the video screen through a deeplink model, and
 * anything else shows a snackbar.
 */
package app.main.core.ui.tutor.batchdetails.resources

import android.content.Context
import android.os.Bundle
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.batch.details.BatchResource
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.student.batchdetails.BatchTabListFragment
import co.valmera.app.utils.DeeplinkNavigator
import co.valmera.app.utils.Utility
import co.valmera.vs.R
import io.reactivex.Single

/** A batch's video resources; a ready one plays on tap, any other says it is not ready. */
class BatchResourcesFragment : BatchTabListFragment() {

    interface OnFragmentInteractionListener {
        fun canInteract(): Boolean
        fun onRefreshRequestedDone()
    }

    private var listener: OnFragmentInteractionListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? OnFragmentInteractionListener
    }

    override fun emptyText(): Int = R.string.no_resources_yet

    override fun loadRows(dataManager: DataManager): Single<List<Row>>? {
        // Without a batch in the arguments no request is made.
        val batch = arguments?.getParcelable<BatchList>(ARG_BATCH) ?: return null
        return dataManager.fetchBatchResources(batch.batchCode).map { response ->
            response.resources.map { resource ->
                val ready = ViewUtils.isVideoReady(resource.videoStatus)
                // The label reflects the status when loading. play checks readiness again, and
                // also needs a video key.
                Row(resource.title, getString(if (ready) R.string.resource_ready else R.string.resource_not_ready)) { play(resource) }
            }
        }.doFinally { listener?.onRefreshRequestedDone() }
    }

    private fun play(resource: BatchResource) {
        // Only an explicit false blocks the tap. Example: with no listener, null == false is
        // false, so playback goes ahead.
        if (listener?.canInteract() == false) return
        // A resource marked ready but with an empty key still falls through to the snackbar.
        if (ViewUtils.isVideoReady(resource.videoStatus) && ViewUtils.isNonEmpty(resource.youtubeKey)) {
            val model = DeeplinkModel()
            // The screen name and the three params are what the router reads. paramOne carries the
            // video key and paramTwo the video type.
            model.screen = "UTIL_VIDEO"
            model.paramOne = resource.youtubeKey
            model.paramTwo = Utility.VIDEO_TYPE.YOUTUBE_HTML.type
            model.paramThree = "false"
            // The router gets the fragment's context and no extra third argument.
            DeeplinkNavigator.DeepLinkRouter.route(requireContext(), model, null)
        } else {
            showSnackbar(getString(R.string.inactive_resource_fallback_message))
        }
    }

    companion object {
        const val TAG = "ResourcesFragment"
        private const val ARG_BATCH = "param_batch_details"
        private const val ARG_COOWNER_SETTINGS = "param_coowner_settings"
        private const val ARG_IS_FREE_RESOURCE = "PARAM_IS_FREE_RESOURCE"
        private const val ARG_FOLDER_ID = "PARAM_FOLDER_ID"

        @JvmStatic
        fun newInstance(batch: BatchList?, coownerSettings: BatchCoownerSettings?, isFreeResource: Boolean, folderId: Int): BatchResourcesFragment {
            val fragment = BatchResourcesFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(ARG_BATCH, batch)
                putParcelable(ARG_COOWNER_SETTINGS, coownerSettings)
                putBoolean(ARG_IS_FREE_RESOURCE, isFreeResource)
                putInt(ARG_FOLDER_ID, folderId)
            }
            return fragment
        }
    }
}
