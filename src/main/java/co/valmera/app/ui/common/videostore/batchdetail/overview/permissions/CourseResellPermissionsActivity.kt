/*
 * Shows each resell permission of a course as a switch and returns the edited list as the result.
 * The list from the intent is copied into a field, the adapter reads and changes its entries in
 * place, and the done button sends that same list back with RESULT_OK. Leaving by back or up sets
 * no result, so toggles made there are not returned.
 */
package co.valmera.app.ui.common.videostore.batchdetail.overview.permissions

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.overview.ResellPermissionModel
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.vs.R

/**
 * Lets the creator of a shared course switch what resellers may change (PARAM_PERMISSIONS_LIST),
 * and hands the list back under the same key. PARAM_COURSE_NAME titles the screen.
 */
class CourseResellPermissionsActivity : BaseActivity() {

    /**
     * The working list: switches write into its entries, and the done button returns it as it
     * stands.
     */
    private val permissions = ArrayList<ResellPermissionModel>()

    override fun getViewModel(): ActivityComponent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_resell_permissions)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = intent.getStringExtra("PARAM_COURSE_NAME") ?: getString(R.string.edit_permissions)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // With no list in the intent the screen shows no rows and done returns an empty list.
        intent.getParcelableArrayListExtra<ResellPermissionModel>("PARAM_PERMISSIONS_LIST")?.let { permissions.addAll(it) }
        val list = findViewById<RecyclerView>(R.id.rv_permissions)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = PermissionsAdapter()
        findViewById<Button>(R.id.btn_done).setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("PARAM_PERMISSIONS_LIST", permissions))
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private inner class PermissionsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Each row is a bare SwitchCompat made in code, with no layout file.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(SwitchCompat(parent.context)) {}

        override fun getItemCount(): Int = permissions.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val permission = permissions[position]
            val switch = holder.itemView as SwitchCompat
            // Removing the old listener first keeps the isChecked change below from writing into
            // the permission this recycled switch showed before.
            switch.setOnCheckedChangeListener(null)
            switch.text = permission.label
            // Status 1 is on and any other value off; a toggle writes only 1 or 0.
            switch.isChecked = permission.status == 1
            switch.setOnCheckedChangeListener { _, checked -> permission.status = if (checked) 1 else 0 }
        }
    }
}
