/*
 * Hosts a StudyMaterialFragment in a screen that has a toolbar and a back arrow. onCreate reads
 * optional batch and co-owner parcelables, a free-resource flag, a folder name and an id from the
 * intent. It titles the toolbar with the folder name and then adds the fragment. The activity
 * keeps the fragment instance so that refresh requests coming through the listener interface reach
 * it.
 */
package co.valmera.app.ui.common.freeresources.studymaterial

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar

import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.attendance.viewmark.AttendanceFragment
import co.valmera.vs.R

import co.valmera.app.ui.base.ActivityComponent

class StudyMaterialActivity : BaseActivity(), StudyMaterialFragment.OnFragmentInteractionListener {

    /**
     * Set in onCreate before the transaction commits; it stays null until then.
     */
    private var fragment: StudyMaterialFragment? = null

    override fun getViewModel(): ActivityComponent? {
        return null
    }

    private fun setToolbar(title: String?) {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setTitle(title)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Back finishes the activity at once, so the back-stack entry added in onCreate is never
     * popped first.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_study_material)

        // Both parcelable extras are optional; any missing one reaches the fragment as null.
        val batch: BatchList? = if (intent.hasExtra("param_batch_details"))
            intent.getParcelableExtra("param_batch_details") else null

        val coOwnerSettings: BatchCoownerSettings? = if (intent.hasExtra("param_coowner_settings")) {
            intent.getParcelableExtra("param_coowner_settings")
        } else {
            null
        }

        // When the extras are absent, the free-resource flag defaults to true, the title to an
        // empty string and the id to -1.
        val isFreeResources = intent.getBooleanExtra("PARAM_IS_FREE_RESOURCE", true)
        val folderName = intent.getStringExtra("PARAM_FOLDER_NAME") ?: ""
        val sttId = intent.getIntExtra("PARAM_ID", -1)

        setToolbar(folderName)

        supportFragmentManager.beginTransaction().run {
            // also() stores the new instance in the field, so onRefreshRequested can reach it
            // later.
            val fragment = StudyMaterialFragment.newBatchInstance(batch, coOwnerSettings, isFreeResources, sttId).also { this@StudyMaterialActivity.fragment = it }
            val tag = AttendanceFragment.TAG
            replace(R.id.frame_layout, fragment, tag)
                    .addToBackStack(tag)
            commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRefreshRequested() {
        // Does nothing if no fragment has been created yet.
        fragment?.onDataChanged()
    }

    override fun canInteract(): Boolean {
        return true
    }
}
