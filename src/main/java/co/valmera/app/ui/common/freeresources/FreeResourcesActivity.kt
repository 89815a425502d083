/*
 * Hosts a single StudyMaterialFragment in R.id.fl_free_resources and passes its refresh requests
 * back to it. When launched with a video id, it also opens that video through DeeplinkNavigator.
 */
package co.valmera.app.ui.common.freeresources

import android.content.Context
import android.content.Intent
import android.os.Bundle
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialFragment
import co.valmera.app.utils.DeeplinkNavigator
import co.valmera.vs.R

/**
 * The org's free resources: its free study material. A link that names a video
 * (PARAM_VIDEO_ID) plays it on top; PARAM_TAB_NAME is the section the link named.
 */
class FreeResourcesActivity : BaseActivity(), StudyMaterialFragment.OnFragmentInteractionListener {

    private var material: StudyMaterialFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_free_resources)
        title = getString(R.string.free_resources_title)
        // After recreation the fragment manager has already restored the fragment, so it is found
        // here and no second one is added.
        material = supportFragmentManager.findFragmentById(R.id.fl_free_resources) as? StudyMaterialFragment
        if (material == null) {
            val fragment = StudyMaterialFragment.newInstance()
            material = fragment
            supportFragmentManager.beginTransaction().replace(R.id.fl_free_resources, fragment).commit()
        }
        val videoId = intent.getStringExtra(PARAM_VIDEO_ID)
        // On recreation savedInstanceState is non-null, so the video opens only on first creation
        // and not again after rotation.
        if (savedInstanceState == null && !videoId.isNullOrBlank()) {
            val video = DeeplinkModel()
            // The video is opened as a deep link to screen UTIL_VIDEO, with the video id as its
            // first parameter.
            video.screen = "UTIL_VIDEO"
            video.paramOne = videoId
            DeeplinkNavigator.navigate(this, video, null)
        }
    }

    override fun canInteract(): Boolean = true

    /**
     * The fragment's refresh request comes back to it as onDataChanged. Nothing happens if no
     * fragment was found or created.
     */
    override fun onRefreshRequested() {
        material?.onDataChanged()
    }

    override fun getViewModel(): ActivityComponent? = null

    companion object {
        const val PARAM_TAB_NAME = "PARAM_TAB_NAME"
        const val PARAM_VIDEO_ID = "PARAM_VIDEO_ID"

        @JvmStatic
        fun launch(context: Context, tabName: String?, videoId: String?) {
            // Either extra may be null. start passes the same arguments to launch.
            context.startActivity(Intent(context, FreeResourcesActivity::class.java)
                    .putExtra(PARAM_TAB_NAME, tabName)
                    .putExtra(PARAM_VIDEO_ID, videoId))
        }

        @JvmStatic
        fun start(context: Context, tabName: String?, videoId: String?) = launch(context, tabName, videoId)
    }
}
