/*
 * Lets a tutor fill in a video template form and submit it. The form comes in through the intent,
 * and its variables are listed. Scene images are picked in GrowScenesActivity. On confirmation,
 * the picked images are uploaded and their URLs are merged into the prefilled variable map. That
 * map is turned into a payload by the view model. The view model holds all shared state as maps:
 * variable name to text or URL, picked key to Uri, local path to key, and key to URL. When the
 * merged result succeeds, the screen opens MarketingCollateralActivity.
 */
package co.valmera.app.ui.tutor.grow.videos

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.TextAppearanceSpan
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.data.model.grow.videos.Scene
import co.valmera.app.data.model.grow.videos.SelectedSceneImageModel
import co.valmera.app.data.model.grow.videos.TemplateForm
import co.valmera.app.data.model.grow.videos.Variable
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Status
import co.valmera.app.ui.tutor.grow.common.MarketingCollateralActivity
import co.valmera.vs.R
import co.valmera.app.utils.analytics.Analytics
import co.valmera.app.databinding.VideoEditFormBinding
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.common.attachment.AttachmentUploadDialog
import co.valmera.app.ui.common.utils.dialogs.ConfirmDialog
import co.valmera.app.ui.common.utils.isGreaterThan
import co.valmera.app.ui.common.utils.toVisibility
import core.app.main.ui.tutor.grow.videos.adapters.SelectedImagesAdapter
import core.app.main.ui.tutor.grow.videos.adapters.VariableAdapter
import core.app.main.ui.tutor.grow.videos.viewmodel.VideoEditFormViewModel
import co.valmera.app.utils.FileUtils

class VideoEditFormActivity : BaseActivity(), VariableAdapter.VariableListener {

    companion object {
        /**
         * Request code that onActivityResult uses to recognise the scene picker's result.
         */
        private const val REQ_CODE_FOR_SCENE = 202107

        /**
         * The extra keys written here must match the literal keys read by loadEditFormData,
         * initViewModel, trackAnalyticsEvent and onCreateOptionsMenu.
         */
        fun createIntent(
            context: Context,
            editFormData: TemplateForm,
            isSourceCourseOrBatch: Boolean,
            categoryType: String?
        ): Intent {
            val intent = Intent(context, VideoEditFormActivity::class.java)
            intent.putExtra("VIDEO_EDIT_FORM_DATA", editFormData)
            intent.putExtra("IS_SOURCE_COURSE_OR_BATCH", isSourceCourseOrBatch)
            intent.putExtra("PARAM_CATEGORY_TYPE", categoryType)
            return intent
        }
    }

    private lateinit var viewModel: VideoEditFormViewModel
    lateinit var binding: VideoEditFormBinding
    lateinit var variableAdapter: VariableAdapter

    override fun getViewModel(): ActivityComponent? {
        // Returns null until initViewModel has run, because reading an uninitialised lateinit
        // property would throw.
        return if (::viewModel.isInitialized) viewModel.activityComponent else null
    }

    // Overwrites only the keys that already exist in map1
    private fun mergeMapValues(
        map1: HashMap<String, String>,
        map2: HashMap<String, String>?
    ): HashMap<String, String>? {
        // map1 is changed in place and returned, and keys found only in map2 are dropped. For
        // example, map1 {a:"x", b:"y"} merged with map2 {b:"z", c:"w"} gives {a:"x", b:"z"}. A
        // null map2 leaves map1 unchanged.
        map2?.let {
            for ((key, value) in it) {
                if (map1.containsKey(key)) {
                    map1[key] = value
                }
            }
        }
        return map1
    }

    // A form with neither scenes nor variables cannot be edited
    fun loadEditFormData() {
        // With the extra missing, the form is null and falls into the same un-editable branch as
        // an empty form.
        val editFormData = if (intent.hasExtra("VIDEO_EDIT_FORM_DATA")) {
            intent.getParcelableExtra<TemplateForm>("VIDEO_EDIT_FORM_DATA")
        } else {
            null
        }
        editFormData?.let {
            if (it.scenes?.size.isGreaterThan(0) || it.variables?.size.isGreaterThan(0)) {
                viewModel.setEditFormData(it)
            } else {
                showMessage(resources.getString(R.string.un_editable))
                finish()
            }
        } ?: run {
            showMessage(resources.getString(R.string.un_editable))
            finish()
        }
    }

    /**
     * Only the two event names below send anything, and each one sends only when the intent
     * carries a category type.
     */
    fun trackAnalyticsEvent(eventName: String?) {
        var params = hashMapOf<String, Any?>(Pair("ACTION", eventName))
        if (eventName.equals("Create video click")) {
            intent.getStringExtra("PARAM_CATEGORY_TYPE")?.let {
                params["Category selected"] = it
                Analytics.sendEvent(params, this)
            }
        } else if (eventName.equals("Custom image add")) {
            intent.getStringExtra("PARAM_CATEGORY_TYPE")?.let {
                params["Category selected"] = it
                // The flag is true only when the selected image map exists and is non-empty, and a
                // null map counts as false. It is sent as 1 or 0.
                val isCustomImageAdded = viewModel.getSelectedSceneImages()?.run {
                    return@run this.size > 0
                } ?: run {
                    false
                }
                params["IS_CUSTOM_IMAGE_ADDED"] = if (isCustomImageAdded) 1 else 0
                Analytics.sendEvent(params, this)
            }
        }

    }

    /**
     * Both submit paths call observeViewModel on every confirmation, so this flag keeps the
     * activity to a single observer.
     */
    private var isObservingViewModel = false

    private fun observeViewModel() {
        if (isObservingViewModel) return
        isObservingViewModel = true
        viewModel.mergedTemplateVideoData.observe(this@VideoEditFormActivity) {
            when (it.status) {
                Status.LOADING -> viewModel.activityComponent.showOverlayProgress(true)

                Status.SUCCESS -> {
                    viewModel.activityComponent.showOverlayProgress(false)
                    // CLEAR_TOP brings back an existing MarketingCollateralActivity in the task
                    // and clears the activities above it, including this one. The screen position
                    // is passed as the string "1".
                    startActivity(Intent(this@VideoEditFormActivity, MarketingCollateralActivity::class.java).run {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        putExtra("PARAM_SCREEN_POSITION", "1")
                    })
                }

                Status.ERROR -> {
                    viewModel.activityComponent.showOverlayProgress(false)
                    onError(it.throwable?.localizedMessage)
                }

                else -> {}
            }
        }
    }

    /**
     * The wrapped text is stored in the key-to-URL map under the variable name, so the later merge
     * overwrites that variable's prefilled value. For example, tags "<b>" and "</b>" around "Hi"
     * give "<b>Hi</b>". Nothing is stored if the text or the name is null.
     */
    override fun onVariableSelected(variable: Variable) {
        val startTag = variable.htmlStartTag
        val endTag = variable.htmlEndTag
        variable.preFilledText?.let {
            variable.variableName?.let { key ->
                viewModel.getSelectedSceneImagesKeyUrlPairs()[key] = startTag + it + endTag
            }
        }
    }

    /**
     * Seeds the prefilled map with each variable's default text, then with each scene element's
     * URL, keyed by variable name. A scene element sharing a variable's name therefore wins. These
     * keys are the only ones mergeMapValues can overwrite later.
     */
    fun prefillFromForm() {
        viewModel.getEditFormData()?.let {
            it.variables?.let { it.forEach {
                if (it.preFilledText != null && it.variableName != null) {
                    viewModel.getPrefilledVariables()[it.variableName ?: ""] = it.preFilledText ?: ""
                }
            } }
            it.scenes?.let { it.forEach {
                it.sceneElements?.forEach { it.url?.let { url ->
                    if (it.variableName != null) {
                        viewModel.getPrefilledVariables()[it.variableName ?: ""] = url
                    }
                } }
            } }
        }
    }

    fun initViewModel() {
        viewModel = ViewModelProvider(this, vmFactory)[VideoEditFormViewModel::class.java]
        // The view model gets the same category type that the analytics calls read from the
        // intent.
        viewModel.categoryType = intent.getStringExtra("PARAM_CATEGORY_TYPE")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        data?.let {
            // Acts only when there is result data, the request code matches, and the picker
            // returned RESULT_OK.
            if (requestCode == REQ_CODE_FOR_SCENE && resultCode == Activity.RESULT_OK) {
                // Replaces the whole selected image map with the one the picker returned.
                viewModel.setSelectedSceneImages(it.getSerializableExtra("SCENE_IMAGES_MAP") as HashMap<String, Uri>)
                binding.rvSelectedImages.apply {
                    // The horizontal list is rebuilt from the new map on every result.
                    layoutManager = LinearLayoutManager(this@VideoEditFormActivity).apply {
                        orientation = LinearLayoutManager.HORIZONTAL
                    }
                    val dataModel = arrayListOf<SelectedSceneImageModel>()
                    viewModel.getSelectedSceneImages()?.run {
                        for ((key, value) in this) {
                            dataModel.add(SelectedSceneImageModel(key, value, null))
                        }
                    }
                    // Sent after the map is replaced, so the custom-image flag reflects the new
                    // selection.
                    trackAnalyticsEvent("Custom image add")
                    adapter = SelectedImagesAdapter(dataModel).apply {
                        setOnImageRemoveListener(object : SelectedImagesAdapter.OnImageRemoveListener {
                            override fun onImageRemoved(variableKey: String) {
                                // Removing an image also removes it from the view model map, so it
                                // is not uploaded on confirmation.
                                viewModel.getSelectedSceneImages()?.remove(variableKey)
                            }
                        })
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = VideoEditFormBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        // initViewModel must come first because the later steps all read viewModel.
        // setupClickListeners loads the form data before prefillFromForm reads it.
        initViewModel()
        setupClickListeners()
        prefillFromForm()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The step title is shown only when the screen was opened from a course or batch.
        // Returning true still shows the menu, which is empty otherwise.
        if (intent.getBooleanExtra("IS_SOURCE_COURSE_OR_BATCH", false)) {
            menuInflater.inflate(R.menu.menu_single_option, menu)
            val item = menu.findItem(R.id.option_1)
            // The step string is formatted with 2 and 2 and styled across its full length.
            val spannable = SpannableString(getString(R.string.step, 2, 2))
            spannable.setSpan(
                TextAppearanceSpan(this, R.style.MenuStepNumber),
                0,
                spannable.length,
                0
            )
            item.title = spannable
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves like the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun setupVariablesList() {
        binding.rvVariables.apply {
            layoutManager = LinearLayoutManager(this@VideoEditFormActivity)
            // The safe cast hands the adapter null when the variables are missing or are not an
            // ArrayList.
            variableAdapter = VariableAdapter(this@VideoEditFormActivity, viewModel.getEditFormData()?.variables as? ArrayList<Variable>)
            adapter = variableAdapter
        }
    }

    fun setupToolbar() {
        binding.toolbar.run {
            setNavigationIcon(R.drawable.ic_arrow_back)
            setSupportActionBar(this)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
        }
    }

    fun setupClickListeners() {
        loadEditFormData()
        setupVariablesList()
        // The text and the icon both open the scene picker with the form's scenes and the current
        // image selection.
        binding.tvSelectImages.setOnClickListener {
            startActivityForResult(
                GrowScenesActivity.createIntent(
                    context = this@VideoEditFormActivity,
                    selectedScenes = viewModel.getEditFormData()?.scenes as ArrayList<Scene>,
                    sceneImagesMap = viewModel.getSelectedSceneImages(),
                    categoryType = intent.getStringExtra("PARAM_CATEGORY_TYPE")
                ), REQ_CODE_FOR_SCENE)
        }
        binding.ivSelectImages.setOnClickListener {
            startActivityForResult(
                GrowScenesActivity.createIntent(
                    context = this@VideoEditFormActivity,
                    selectedScenes = viewModel.getEditFormData()?.scenes as ArrayList<Scene>,
                    sceneImagesMap = viewModel.getSelectedSceneImages(),
                    categoryType = intent.getStringExtra("PARAM_CATEGORY_TYPE")
                ), REQ_CODE_FOR_SCENE)
        }
        // The confirmation dialog is shown before the click is recorded in analytics.
        binding.btnCreateVideo.setOnClickListener {
            showCreateVideoConfirmation()
            trackAnalyticsEvent("Create video click")
        }
        // The scene selection group is hidden when the form has no scenes, and a null list counts
        // as zero.
        binding.groupScenes.visibility = ((viewModel.getEditFormData()?.scenes?.size ?: 0) > 0).toVisibility()
    }

    fun showCreateVideoConfirmation() {
        val title: String = resources.getString(R.string.are_you_sure)
        val message: String = resources.getString(R.string.confirm_create_video_message)
        val confirm: String = resources.getString(R.string.yes_continue)
        val negativeButtonText: String = resources.getString(R.string.cancel_caps)
        val listener = object : ConfirmDialog.ConfirmDialogListener {
            override fun onPositiveClick(type: Int) {
                // Each picked Uri becomes a file path. Recording path to key lets upload results,
                // which come back by local path, find their variable key again.
                val filePaths: ArrayList<String> = arrayListOf<String>().apply {
                    viewModel.getSelectedSceneImages()?.run {
                        for ((key, value) in this) {
                            val path = FileUtils.getFilePath(this@VideoEditFormActivity, value.toString())
                            add(path)
                            viewModel.getSelectedSceneImagesKeyLocalPairs()[path] = key
                        }
                    }
                }
                // An empty path list skips the upload and submits straight away.
                processSelectedImages(filePaths)
            }

            override fun onNegativeClick(type: Int) {}

        }
        ConfirmDialog(
            this,
            5,
            R.drawable.ic_question_yellow,
            title,
            message,
            confirm,
            listener,
            true,
            negativeButtonText,
            true
        ).show()
    }

    private fun processSelectedImages(filesList: ArrayList<String>) {
        // The upload path and the empty path run the same merge, payload and observe sequence.
        // They differ only in that uploaded URLs are added first.
        if (filesList.size > 0) {
            AttachmentUploadDialog(
                this,
                filesList,
                viewModel.dataManager,
                object : AttachmentUploadDialog.UploadCallback {
                    override fun onUploaded(attachmentsArray: ArrayList<Attachment>) {
                        attachmentsArray.forEach {
                            // Attachments whose local path was not recorded are ignored.
                            viewModel.getSelectedSceneImagesKeyLocalPairs()[it.localPath]?.let { key ->
                                viewModel.getSelectedSceneImagesKeyUrlPairs()[key] = it.url
                            }
                        }
                        val mergedMapData = mergeMapValues(
                            viewModel.getPrefilledVariables(),
                            viewModel.getSelectedSceneImagesKeyUrlPairs()
                        )
                        viewModel.setPrefilledVariables(mergedMapData)

                        viewModel.getEditFormData()?.let {
                            // A payload is set only when the view model can build request data
                            // from the form.
                            viewModel.prepareRequestData(it)?.let {
                                viewModel.setPayload(it)
                            }
                        }
                        // Called after setPayload, so the observer receives the loading and result
                        // states of the merged data.
                        observeViewModel()
                    }

                    // On cancel only a message is shown, and nothing is submitted.
                    override fun onCancelled() {
                        showMessageRes(R.string.attachment_upload_cancelled)
                    }

                }).show()
        } else {
            // With no images to upload, the text entries from onVariableSelected are merged
            // directly.
            val mergedMapData = mergeMapValues(
                viewModel.getPrefilledVariables(),
                viewModel.getSelectedSceneImagesKeyUrlPairs()
            )
            viewModel.setPrefilledVariables(mergedMapData)
            viewModel.getEditFormData()?.let {
                viewModel.prepareRequestData(it)?.let {
                    viewModel.setPayload(it)
                }
            }
            observeViewModel()
        }

    }
}
