/*
 * Shows the current build configuration and lets the user edit and apply it. On open it displays
 * the org, environment and device details. The editor is inflated once, on first show, from
 * environment.config: each environment is a radio button over its verticals, and each vertical has
 * a group of URL radio buttons. Checking a URL writes its index into that vertical's
 * selectedIndex. Save and restore both ask the view model to log out with a purpose tag. The
 * observed result then persists the config or reinitializes it, and restarts the app.
 */
package co.valmera.app

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.data.network.env.BuildEnvironment
import co.valmera.app.data.network.env.BuildInfoViewModel
import co.valmera.app.data.network.env.ConfigResult
import co.valmera.app.data.network.env.EnvClickListener
import co.valmera.app.data.network.env.EnvLabels
import co.valmera.app.data.network.env.VerticalConfig
import co.valmera.app.databinding.ActivityBuildInfoBinding
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.utils.helpers.device.DeviceInfo2
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.vs.R
import com.google.android.material.snackbar.Snackbar
import javax.inject.Inject
import timber.log.Timber

class ValmeraBuildInfo : BaseActivity() {

    /**
     * Assigned in onCreate; touching either before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityBuildInfoBinding
    lateinit var viewModel: BuildInfoViewModel

    /**
     * Filled by activityComponent.inject in onCreate; the editor's views mutate its config objects
     * directly, with no copy.
     */
    @Inject
    lateinit var environment: BuildEnvironment
    /**
     * Passed to logoutUser and compared with ConfigResult.purpose in onSaveResult, so both ends
     * must use these exact strings.
     */
    private val updateAction = "UPDATE"
    private val deleteAction = "DELETE"
    /**
     * Added to an environment's index to form its radio button id, e.g. index 2 gives 19832;
     * EnvClickListener receives the same base.
     */
    private val envIdBase = 19830
    /**
     * Vertical view id is this base plus the vertical's index, which restarts at zero for every
     * environment.
     */
    private val verticalIdBase = 29830
    /**
     * Refilled by populateEnvironment and handed by reference to every EnvClickListener.
     */
    private val envRadioButtons: MutableList<RadioButton> = mutableListOf()
    /**
     * Set at the end of populateEnvironment so reopening the editor keeps the existing views and
     * edits instead of inflating duplicates.
     */
    private var configLoaded: Boolean = false

    /**
     * Casts every child to RadioButton, so these groups must hold only RadioButtons.
     */
    private fun setDependentGroupsEnabled(
        dependentRadioGroups: List<RadioGroup>,
        button: CompoundButton,
        enabled: Boolean
    ) {
        dependentRadioGroups.forEach { rg ->
            for (i in 0 until rg.childCount) {
                (rg.getChildAt(i) as RadioButton).isEnabled = enabled
            }
        }
    }

    /**
     * The show button stays disabled until onHideEditorClick re-enables it.
     */
    fun onShowEditorClick(v: View) {
        binding.layoutEditor.visibility = View.VISIBLE
        populateEnvironment(environment)
        v.isEnabled = false
        binding.scrollView.scrollTo(0, binding.btHideEditor.bottom)
    }

    /**
     * Only hides the editor; its views and unsaved edits remain.
     */
    fun onHideEditorClick(v: View) {
        binding.layoutEditor.visibility = View.GONE
        binding.btShowEditor.isEnabled = true
    }

    /**
     * Old errors are cleared first, and each failed check returns before config is touched.
     */
    fun onSaveClick(view: View) {
        binding.etOrgCode.error = null
        binding.etOrgId.error = null
        if (binding.etOrgId.text.isNullOrBlank() || !ViewUtils.isNumber(binding.etOrgId.text.toString())) {
            binding.etOrgId.error = "Please provide valid Org Id (Numbers only)"
            return
        }
        if (binding.etOrgCode.text.isNullOrBlank()) {
            binding.etOrgCode.error = "Please provide Org Code"
            return
        }
        // Only the in-memory config changes here; it is written to storage in onSaveResult after
        // the logout succeeds.
        environment.config.orgCode = binding.etOrgCode.text.toString()
        environment.config.orgId = binding.etOrgId.text.toString()
        viewModel.logoutUser(updateAction)
    }

    fun onDeleteClick(view: View) {
        // The restore runs only if Yes is tapped while the snackbar is showing.
        Snackbar.make(binding.btDeleteSave, "Confirm Restore ?", Snackbar.LENGTH_LONG)
            .setAction("Yes") {
                onRestoreConfirmed(it)
            }
            .show()
    }

    fun onRestoreConfirmed(it: View?) {
        // The saved config is deleted at once, before the logout result is known.
        ViewUtils.showToast(this, "Successfully deleted config file ${environment.deleteSavedConfig()}")
        viewModel.logoutUser(deleteAction)
    }

    /**
     * A failed result does nothing: no message, no restart, and edits from onSaveClick stay in
     * memory.
     */
    private fun onSaveResult(it: ConfigResult) {
        if (it.success) {
            if (it.purpose == updateAction) {
                Timber.e("Saving Config: \n${environment.config}")
                // A copy is saved, so later changes to the live config don't alias the saved
                // object.
                environment.saveConfig(environment.config.copy())
                ViewUtils.showToast(this, "Saved Updated Config!")
            } else if (it.purpose == deleteAction) {
                // Logged out against the old server; the running app now takes the defaults.
                environment.initialize()
            }
            // Any successful result restarts the app, whatever its purpose.
            ViewUtils.restartApp(this)
        }
    }

    private fun showAddUrlDialog(vertical: VerticalConfig, view: View) {
        val inputEt = EditText(this)
        inputEt.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        inputEt.hint = "Enter URL"
        // This height is in pixels.
        inputEt.height = 250

        AlertDialog.Builder(this)
            .setView(inputEt)
            .setPositiveButton("Add") { di, i ->
                addUrlFromInput(inputEt, vertical, di, i)
            }
            .setNegativeButton("Close") { d, s ->
                dismissDialog(d, s)
            }
            .show()
    }

    private fun addUrlFromInput(
        inputEt: EditText,
        vertical: VerticalConfig,
        di: DialogInterface,
        i: Int
    ) {
        if (inputEt.text.isNullOrBlank()) {
            inputEt.error = "Please enter URL"
            return
        }
        // The URL is appended to a fresh list and made selected, e.g. three existing URLs give
        // selectedIndex 3 for the new one.
        val urlList = ArrayList<String>(vertical.urls)
        urlList.add(inputEt.text.toString())
        vertical.urls = urlList
        vertical.selectedIndex = urlList.size - 1
        di.dismiss()
        showMessage("URL added.")
        // Runs onSaveClick. If the org fields fail validation, the new URL stays only in memory.
        binding.btSave.performClick()
    }

    private fun dismissDialog(dialog: DialogInterface, whichButton: Int) {
        dialog.dismiss()
    }

    /**
     * The URL's index is its button id minus the group's base, e.g. base 1200 and id 1202 give
     * index 2. Unchecking only logs.
     */
    fun onEnvironmentChecked(
        radioGroupId: Int,
        env: BuildEnvironment,
        button: CompoundButton,
        checked: Boolean
    ) {
        val selectedVertical = button.tag as VerticalConfig
        if (checked) {
            selectedVertical.selectedIndex = button.id - radioGroupId
        }
        Timber.e("Config: \n$selectedVertical\nComplete == \n${env.config}")
    }

    /**
     * Yields 0 through 29999 and serves as the base for one vertical's URL button ids.
     */
    private fun randomId() = (Math.random() * 30000).toInt()

    override fun getViewModel(): ActivityComponent {
        return viewModel.provideComponent()
    }

    private fun setupViews() {
        Timber.e("ENV: BuildInfo $environment")
        // Built from the live config, so it reflects the values at the time the screen is created.
        binding.tvCurrentConfig.text = environment.config.orgId + " - " + environment.config.orgCode + " | " + environment.selectedEnv.name
        binding.tvVersionCode.text = "18"
        binding.tvVersionName.text = "1.4.37.1"
        binding.tvPrimaryLabel.text = EnvLabels.primaryLabel(environment.selectedEnv)
        binding.tvSecondaryLabel.text = EnvLabels.secondaryLabel(environment.selectedEnv)
        binding.tvTertiaryLabel.text = EnvLabels.tertiaryLabel(environment.selectedEnv)
        binding.tvDeviceInfo.text = DeviceInfo2.summary()

        binding.btShowEditor.setOnClickListener { onShowEditorClick(it) }
        binding.btHideEditor.setOnClickListener { onHideEditorClick(it) }
        binding.btSave.setOnClickListener { onSaveClick(it) }
        binding.btDeleteSave.setOnClickListener { onDeleteClick(it) }

        // The observer is bound to this activity's lifecycle, and every emitted result goes to
        // onSaveResult.
        viewModel.logoutResult().observe(this) {
            onSaveResult(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBuildInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Injection must come before the next lines, which read environment and vmFactory.
        activityComponent.inject(this)
        if (!BuildEnvironment.isEnabled(application)) {
            // finish() doesn't stop this call, so the view model and views are still set up.
            finish()
        }
        viewModel = ViewModelProvider(this, vmFactory)[BuildInfoViewModel::class.java]
        setupViews()
    }

    private fun populateEnvironment(env: BuildEnvironment) {
        if (configLoaded)
            return
        val config = env.config
        binding.etOrgId.setText(config.orgId)
        binding.etOrgCode.setText(config.orgCode)
        envRadioButtons.clear()
        // Collects each environment's vertical container for EnvClickListener.
        val dependentRadioGroups = mutableListOf<View>()
        env.config.environments.forEachIndexed { index, environmentItem ->
            val itemView =
                LayoutInflater.from(this)
                    .inflate(
                        R.layout.item_single_env,
                        binding.llEnvContainer,
                        false
                    )
            // Decides the environment's check state, whether its URL buttons are enabled, and
            // whether its verticals are visible.
            val isChecked = env.config.selectedIndex == index
            itemView.findViewById<RadioButton>(ViewIds.rb_name).text = environmentItem.name
            itemView.findViewById<RadioButton>(ViewIds.rb_name).tag = environmentItem
            itemView.findViewById<RadioButton>(ViewIds.rb_name).isChecked = isChecked
            val viewId0 = itemView.findViewById<RadioButton>(ViewIds.rb_name)!!
            envRadioButtons.add(viewId0)
            val viewId1 = itemView.findViewById<LinearLayout>(ViewIds.ll_vertical_container)!!
            dependentRadioGroups.add(viewId1)
            val urlRadioGroupSet = mutableListOf<RadioGroup>()
            environmentItem.verticals.forEachIndexed { i, verticalConfig ->
                val verticalView =
                    LayoutInflater.from(this)
                        .inflate(
                            R.layout.item_single_vertical,
                            itemView.findViewById<LinearLayout>(ViewIds.ll_vertical_container),
                            false
                        )
                verticalView.id = verticalIdBase + i
                verticalView.findViewById<TextView>(ViewIds.tv_name).text = verticalConfig.name
                verticalView.findViewById<TextView>(ViewIds.tv_name)
                    .setOnClickListener { showAddUrlDialog(verticalConfig, it) }

                // Each vertical gets its own base, which its listener captures so
                // onEnvironmentChecked can turn ids back into indices.
                val urlRadioGroupBaseId = randomId()
                val urlListener: (button: CompoundButton, checked: Boolean) -> Unit = fun(
                    button: CompoundButton,
                    checked: Boolean
                ) {
                    onEnvironmentChecked(urlRadioGroupBaseId, env, button, checked)
                }

                var urlIndex = 0
                verticalConfig.urls.forEach { url ->
                    val radioButton = RadioButton(verticalView.context)
                    radioButton.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    radioButton.textSize = 14f
                    radioButton.id = urlRadioGroupBaseId + urlIndex
                    radioButton.text = url
                    // The check state is set before the listener below is attached, so building
                    // the view doesn't call onEnvironmentChecked.
                    radioButton.isChecked = verticalConfig.selectedIndex == urlIndex
                    radioButton.setOnCheckedChangeListener(urlListener)
                    radioButton.tag = verticalConfig
                    // Only URLs of the selected environment can be picked at first.
                    radioButton.isEnabled = isChecked
                    verticalView.findViewById<RadioGroup>(ViewIds.rg_url_group)
                        .addView(radioButton)
                    urlIndex++
                }
                val viewId2 = verticalView.findViewById<RadioGroup>(ViewIds.rg_url_group)!!
                urlRadioGroupSet.add(viewId2)
                itemView.findViewById<LinearLayout>(ViewIds.ll_vertical_container)
                    .addView(verticalView)
            }
            // Checking or unchecking an environment enables or disables every URL button in its
            // verticals.
            itemView.findViewById<RadioButton>(ViewIds.rb_name)
                .setOnCheckedChangeListener { button, isChecked ->
                    setDependentGroupsEnabled(urlRadioGroupSet, button, isChecked)
                }
            // Clicks go to EnvClickListener, which shares the id base and both view lists built in
            // this loop.
            itemView.findViewById<RadioButton>(ViewIds.rb_name).setOnClickListener(
                EnvClickListener(
                    env,
                    envIdBase,
                    envRadioButtons,
                    dependentRadioGroups
                )
            )
            // The id is assigned after the lookups above, which used the layout id; index 0
            // becomes 19830.
            itemView.findViewById<RadioButton>(ViewIds.rb_name).id = envIdBase + index
            // Only the selected environment's verticals are shown at first.
            itemView.findViewById<LinearLayout>(ViewIds.ll_vertical_container).visibility =
                ViewUtils.toVisibility(isChecked)
            binding.llEnvContainer.addView(itemView)
        }
        configLoaded = true
    }

}
