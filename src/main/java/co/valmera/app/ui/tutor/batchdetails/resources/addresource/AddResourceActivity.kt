/*
 * Lets the user paste a YouTube link, check it, edit the fetched title, pick tags and submit the
 * video as a resource. The Done button works as a two-state control: its text decides whether a
 * tap checks the link (fetching video details through the view model) or adds the checked video.
 * Results arrive on three LiveData streams observed from onCreate, and each result toggles
 * progress and reports errors. Tag picking is handed to SelectTagsActivity through an
 * activity-result launcher. A successful add returns the sharing data to the caller with RESULT_OK
 * and closes the screen.
 */
package co.valmera.app.ui.tutor.batchdetails.resources.addresource

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.resources.YoutubeItem
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Status
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity
import co.valmera.app.utils.AppConstants
import co.valmera.vs.R
import co.valmera.app.data.analytics.AnalyticsTracker
import co.valmera.app.databinding.ActivityAddResourceBinding
import core.app.shared.ui.base.BaseViewModel
import shared.app.core.ui.base.Resource
import lib.app.core.ui.tutor.batch.resources.addresource.AddResourceViewModel
import co.valmera.app.utils.CrashLogger
import co.valmera.app.utils.DateUtils2
import co.valmera.app.utils.ImageUtils
import java.util.ArrayList

class AddResourceActivity : BaseActivity() {

    lateinit var viewModel: AddResourceViewModel
    lateinit var binding: ActivityAddResourceBinding

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, which
     * registerForActivityResult requires.
     */
    private val selectTagsLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onTagsSelected(result)
    }

    /**
     * Reads the lateinit viewModel, so it throws if the base class calls it before onCreate
     * assigns viewModel.
     */
    override fun getViewModel(): BaseViewModel = viewModel.baseViewModel

    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddResourceBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProvider(this, vmFactory).get(AddResourceViewModel::class.java)
        injectDependencies()

        // The free-resource flag extra is mandatory; without it the screen closes at once and
        // shows an error message.
        if (intent == null || !intent.hasExtra("PARAM_FREE_RESOURCE")) {
            finish()
            showMessage(getString(R.string.error_adding_resource_try_again))
            return
        }

        viewModel.setFreeResource(intent.getBooleanExtra("PARAM_FREE_RESOURCE", false))
        // Batch details are read only for non-free resources; for free resources the view model's
        // batch model is left as it is.
        if (!viewModel.isFreeResource) {
            viewModel.setBatchData(intent.getParcelableExtra<BatchBaseModel>("param_batch_details"))
        }

        // The folder id is set only when the extra is present, so the fallback 0 is never passed
        // for a missing extra.
        if (intent.hasExtra("PARENT_FOLDER_ID"))
            viewModel.setFolderID(intent.getIntExtra("PARENT_FOLDER_ID", 0))

        setupListeners()
        observeViewModel()
    }

    private fun injectDependencies() {
        activityComponent.inject(this)
    }

    private fun observeViewModel() {
        viewModel.fetchVideoLiveData.observe(this) {
            onVideoFetchResult(it)
        }

        viewModel.addVideoLiveData.observe(this) {
            onSharingDataResult(it)
        }

        viewModel.tagLiveData.observe(this) {
            onTagsLoaded(it)
        }
    }

    /**
     * A SUCCESS with null data still reaches showVideoDetails, which treats null as an invalid
     * link.
     */
    private fun onVideoFetchResult(resource: Resource<YoutubeItem>) {
        when (resource.status) {
            Status.LOADING -> showProgress()
            Status.SUCCESS -> {
                hideProgress()
                showVideoDetails(resource.data)
            }
            Status.ERROR -> {
                hideProgress()
                onError(resource.throwable?.localizedMessage)
            }
            else -> {
            }
        }
    }

    /**
     * On success the result is handed back and the screen finishes first, then onLoadingStarted
     * logs the add event.
     */
    private fun onSharingDataResult(resource: Resource<AppSharingData>) {
        when (resource.status) {
            Status.LOADING -> showProgress()
            Status.SUCCESS -> {
                hideProgress()
                finishWithSharingData(resource.data)
                onLoadingStarted()
            }
            Status.ERROR -> {
                hideProgress()
                onError(resource.throwable?.localizedMessage)
            }
            else -> {
            }
        }
    }

    /**
     * Fetched tags are stored and the picker opens straight away; null data becomes an empty list.
     */
    private fun onTagsLoaded(resource: Resource<ArrayList<NameId>>) {
        when (resource.status) {
            Status.LOADING -> showProgress()
            Status.SUCCESS -> {
                hideProgress()
                setSelectedTags(resource.data ?: arrayListOf())
            }
            Status.ERROR -> {
                hideProgress()
                onError(resource.throwable?.localizedMessage)
            }
            else -> {
            }
        }
    }

    private fun setupListeners() {
        setupToolbar()
        // Starting with an empty list makes the first tap on categories fetch tags instead of
        // opening the picker.
        viewModel.tags = arrayListOf()

        binding.etEnterLink.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            // Any edit to the link after a preview hides that preview and puts the button back
            // into check-link mode, so an old preview is not submitted with a changed link.
            override fun afterTextChanged(editable: Editable) {
                if (isPreviewVisible()) {
                    clearPreview()
                }
            }
        })

        binding.llCategories.setOnClickListener {
            (this::onCategoriesClicked)(it)
        }

        binding.tvDone.setOnClickListener {
            (this::onDoneButtonClicked)(it)
        }
    }

    private fun isPreviewVisible(): Boolean = binding.flLinkPreview.visibility == View.VISIBLE

    private fun onDoneButtonClicked(view: View) = onDoneClicked()

    private fun setupToolbar() {

        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = getString(R.string.add_resource)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

    }

    /**
     * The button text is the state flag read by onDoneClicked, and clearing itemYtVideo stops the
     * add branch from submitting.
     */
    private fun clearPreview() {
        binding.flLinkPreview.visibility = View.GONE
        binding.tvDone.text = getString(R.string.check_link)
        viewModel.itemYtVideo = null
    }

    private fun setSelectedTags(selectedTags: ArrayList<NameId>) {
        viewModel.tags = selectedTags
        openTagSelection()
    }


    /**
     * When tags are already loaded the picker reopens with them; otherwise they are fetched and
     * onTagsLoaded opens the picker. A fetch that returns an empty list leads to another fetch on
     * the next tap.
     */
    private fun onCategoriesClicked(view: View) {
        if (viewModel.tags.size > 0) openTagSelection()
        else viewModel.fetchTags()
    }

    /**
     * The current tags go in as the selectable list, with the add option turned on.
     */
    private fun openTagSelection() {
        val intent = Intent(this, SelectTagsActivity::class.java)
            .putExtra("PARAM_SHOW_ADD_OPTION", true)
            .putParcelableArrayListExtra("param_selectable_list", viewModel.tags)
        selectTagsLauncher.launch(intent)
    }

    /**
     * A cancelled picker leaves the tags unchanged. An OK result without PARAM_ITEMS clears them,
     * and the next category tap then fetches again.
     */
    private fun onTagsSelected(result: ActivityResult) {
        if (result.resultCode != RESULT_OK) return

        viewModel.tags =
            (result.data?.getParcelableArrayListExtra<NameId>("PARAM_ITEMS"))
                ?: arrayListOf()
        binding.tvCategories.text = viewModel.getTagsText()
    }

    /**
     * Live broadcasts hide the duration and show the live icon; other videos show the duration
     * that the view model formats from the content details. Setting the add_resource text moves
     * the button into add mode.
     */
    private fun showVideoDetails(item: YoutubeItem?) {
        hideKeyboard()
        if (item != null) {
            binding.etEnterTitle.setText(item.snippet.title)
            ImageUtils.loadImage(
                binding.ivVideoThumbnail,
                item.snippet.thumbnails.mediumVal.url,
                ColorDrawable(ContextCompat.getColor(this, R.color.black))
            )

            if (item.snippet.liveBroadcastContent == YoutubeItem.LIVE_VIDEO_OPTIONS.LIVE.value) {
                binding.tvVideoDuration.visibility = View.GONE
                binding.ivTypeLive.visibility = View.VISIBLE
            } else {
                binding.tvVideoDuration.visibility = View.VISIBLE
                binding.ivTypeLive.visibility = View.GONE
                binding.tvVideoDuration.text =
                    viewModel.getHourMinuteSeconds(item.contentDetails.duration)
            }
            binding.flLinkPreview.visibility = View.VISIBLE
            binding.tvDone.text = getString(R.string.add_resource)
        } else {
            showInvalidLinkError()
            clearPreview()
        }
    }

    private fun showInvalidLinkError() {
        showSnackbar(getString(R.string.invalid_video_link_url))
    }


    private fun onDoneClicked() {
        // The mode comes from comparing the button text with the two string resources; any other
        // text makes a tap do nothing.
        val isCheckLinkAction = binding.tvDone.text == getString(R.string.check_link)
        if (isCheckLinkAction) {
            // Check video link
            if (binding.etEnterLink.text.isNotEmpty()) {
                // A null id means the text was not recognised as a YouTube video link.
                val videoId = DateUtils2.getYoutubeVideoIdFromUrl(binding.etEnterLink.text.toString())
                if (videoId != null) viewModel.fetchYoutubeVideo(videoId)
                else showSnackbar(getString(R.string.enter_valid_yt_video_link))
            } else showSnackbar(getString(R.string.enter_url_first))
        } else if (binding.tvDone.text == getString(R.string.add_resource)) {
            // The title needs at least 5 characters of untrimmed text: "Math" (4) is rejected and
            // "Maths" (5) passes.
            if (binding.etEnterTitle.text.isNotEmpty() && binding.etEnterTitle.text.toString().length > 4) {
                // With no checked video held, the tap does nothing and shows no message.
                if (viewModel.itemYtVideo != null) {
                    // An event is logged only when the trimmed title differs from the trimmed
                    // fetched title, which means the user edited it.
                    if (binding.etEnterTitle.text.toString()
                            .trim() != viewModel.itemYtVideo?.snippet?.title?.trim()
                    ) {
                        AppConstants.logEvent("Video added name edit")
                        AppConstants.logEventWithContext(
                            this,
                            "Video added name edit"
                        )
                    }

                    // The edited, trimmed title is written into the fetched item before addVideo,
                    // so the add uses it instead of the original YouTube title.
                    viewModel.itemYtVideo?.snippet?.title = binding.etEnterTitle.text.toString().trim()
                    viewModel.addVideo(binding.etEnterLink.text.toString().trim())
                }
            } else showSnackbar(getString(R.string.title_required_min_5_char))
        }
    }

    /**
     * The batch analytics event fires only when a batch model is held and the view model allows
     * tracking. The sharing data then goes back to the caller under the dialog-data key.
     */
    private fun finishWithSharingData(data: AppSharingData?) {
        val batchBase = viewModel.mBatchBaseModel
        if (batchBase != null && viewModel.canTrackBatchEvent()) {
            val batchCode = batchBase.batchCode
            trackVideoAdded(batchCode)
        }

        val intent = Intent().putExtra("SHAREABILITY_DIALOG_DATA", data)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Analytics failures are logged and swallowed, so finishWithSharingData still sets the result
     * and finishes.
     */
    private fun trackVideoAdded(batchCode: String) {
        try {
            val hashMap = hashMapOf<String, Any>()
            hashMap["ACTION"] = "Batch video added"
            hashMap["batchCode"] = batchCode
            AnalyticsTracker.trackEvent(hashMap, this)
        } catch (e: Exception) {
            CrashLogger.logException(e)
        }
    }

    companion object {}

    @Override
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    @Override
    override fun onLoadingStarted() {
        if (viewModel.isFreeResource) AppConstants.logEvent("Free Resource Add")
        else AppConstants.logEvent("Resource Add")
    }
}
