/*
 * Plays one video, either a template preview or one of the user's saved videos, and offers actions
 * chosen by the PARAM_SOURCE_SCREEN extra. onCreate injects and builds GrowVideoPlayViewModel,
 * copies the parcelable from the intent into it, and starts an ExoPlayer on the preview or video
 * URL; after that the player follows the activity lifecycle. On the template screen the Edit
 * button either opens RecipientDetailsActivity or fetches a form through the view model, and
 * VideoEditFormActivity opens when that LiveData succeeds. On the saved-video screen sharing first
 * looks for a local copy; if there is none it downloads the video, asking for storage permission
 * where needed, and shares once the download succeeds.
 */
package co.valmera.app.ui.tutor.grow.videos

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider

import co.valmera.app.data.model.grow.videos.GrowVideoTemplateFormModel
import co.valmera.app.data.model.grow.videos.MyVideoTemplateModel
import co.valmera.app.data.model.grow.videos.VideoTemplate
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Status
import co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails.RecipientDetailsActivity
import co.valmera.vs.R

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory

import co.valmera.app.ViewIds
import co.valmera.app.databinding.GrowVideoPlayBinding
import co.valmera.app.utils.analytics.Analytics
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.common.utils.dialogs.ConfirmDialog
import core.app.shared.ui.common.dialog.views.VideoDownloader
import core.app.shared.ui.tutor.grow.videos.files.FileNameGenerator
import core.app.shared.ui.tutor.grow.videos.viewmodel.GrowVideoPlayViewModel
import co.valmera.app.utils.FileStorageHelper

import platform.device.permission.PermissionCompat
import java.io.File

class GrowVideoPlayActivity : BaseActivity() {

    private lateinit var viewModel: GrowVideoPlayViewModel
    private lateinit var binding: GrowVideoPlayBinding
    /**
     * Null until initPlayer runs with a non-null URL, and null again after onDestroy; every use
     * goes through a safe call, so the lifecycle callbacks do nothing when there is no player.
     */
    private var player: ExoPlayer? = null
    /**
     * Download deferred while a storage permission request is pending; each request replaces it,
     * and onPermissionResult runs it only when request 345 is fully granted.
     */
    private var pendingDownload: (() -> Unit)? = null

    override fun getViewModel(): ActivityComponent? {
        // The isInitialized check lets this be called before initViewModel without throwing; it
        // returns null until then.
        return if (::viewModel.isInitialized) viewModel.getActivityComponent() else null
    }

    companion object {

        /**
         * sourceScreen must be "SOURCE_SCREEN_TEMPLATE" for loadTemplateFromIntent to store the
         * template and for the Edit button to be wired; categoryType is read later by edit
         * navigation and analytics.
         */
        fun createTemplateIntent(
            context: Context,
            videoTemplate: VideoTemplate,
            sourceScreen: String,
            categoryType: String?
        ): Intent {
            val intent = Intent(context, GrowVideoPlayActivity::class.java)
            intent.putExtra("PARAM_VIDEO_TEMPLATE_DATA", videoTemplate)
            intent.putExtra("PARAM_SOURCE_SCREEN", sourceScreen)
            intent.putExtra("PARAM_CATEGORY_TYPE", categoryType)
            return intent
        }

        /**
         * Carries no PARAM_CATEGORY_TYPE, so reads of that extra return null on this path;
         * sourceScreen must be "SOURCE_SCREEN_MY_VIDEOS" for the video and its option buttons to
         * load.
         */
        fun createMyVideoIntent(
            context: Context,
            myVideoData: MyVideoTemplateModel,
            sourceScreen: String
        ): Intent {
            val intent = Intent(context, GrowVideoPlayActivity::class.java)
            intent.putExtra(
                "PARAM_MY_VIDEO_DATA", myVideoData
            )
            intent.putExtra("PARAM_SOURCE_SCREEN", sourceScreen)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = GrowVideoPlayBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must run before loadTemplateFromIntent and every other viewModel call, because viewModel
        // is lateinit; setupUi reads only the intent, so buttons can be wired before the data is
        // loaded.
        initViewModel()
        setupToolbar()
        setupUi()
        loadTemplateFromIntent()
        // The template wins if both are set; with neither, or with a null URL, no player is
        // created and nothing plays.
        val template = viewModel.getTemplate()
        val myVideo = viewModel.getMyVideo()
        if (template != null) {
            template.previewURL?.let { initPlayer(it) }
        } else if (myVideo != null) {
            myVideo.videoUrl?.let {
                initPlayer(
                    it
                )
            }
        }
        // Registered once per activity instance; fetchTemplate results started from onEditClick
        // arrive through this observer.
        observeTemplateStatus()
    }

    /**
     * Stores at most one of the two models, chosen by the source screen; a missing data extra
     * stores null, and any other source value stores nothing.
     */
    private fun loadTemplateFromIntent() {
        if (intent.hasExtra("PARAM_SOURCE_SCREEN") && intent.getStringExtra(
                "PARAM_SOURCE_SCREEN"
            ) == "SOURCE_SCREEN_TEMPLATE"
        ) {
            viewModel.setTemplate(
                if (intent.hasExtra("PARAM_VIDEO_TEMPLATE_DATA")) intent.getParcelableExtra<VideoTemplate>(
                    "PARAM_VIDEO_TEMPLATE_DATA"
                ) else null
            )
        } else if (intent.hasExtra("PARAM_SOURCE_SCREEN") && intent.getStringExtra(
                "PARAM_SOURCE_SCREEN"
            ) == "SOURCE_SCREEN_MY_VIDEOS"
        ) {
            viewModel.setMyVideo(
                if (intent.hasExtra("PARAM_MY_VIDEO_DATA")) intent.getParcelableExtra<MyVideoTemplateModel>(
                    "PARAM_MY_VIDEO_DATA"
                ) else null
            )
        }
    }

    /**
     * For a source screen other than the two known values, neither layout is switched and no
     * listener is attached.
     */
    private fun setupActionButtons() {
        val sourceScreen: String? =
            if (intent.hasExtra("PARAM_SOURCE_SCREEN")) intent.getStringExtra(
                "PARAM_SOURCE_SCREEN"
            ) else null
        if (sourceScreen == "SOURCE_SCREEN_TEMPLATE") {
            binding.editButton.setOnClickListener {
                onEditClick(it)
            }
            showTemplateLayout()
        } else if (sourceScreen == "SOURCE_SCREEN_MY_VIDEOS") {
            showMyVideoLayout()
            binding.delete.root.setOnClickListener {
                onDeleteClick(it)
            }

            binding.download.root.setOnClickListener {
                onDownloadClick(it)
            }

            binding.whatsappShare.root.setOnClickListener {
                onWhatsappShareClick(it)
            }
            binding.shareNow.root.setOnClickListener {
                onShareNowClick(it)
            }
        }
    }

    private fun setupUi() {
        setupActionButtons()
    }

    private fun showTemplateLayout() {
        binding.optionsLayout.visibility = View.GONE
        binding.editButton.visibility = View.VISIBLE
    }

    /**
     * Each option is an included layout whose item_text and icon views are filled by
     * setOptionItem; the share option is looked up by ViewIds.share instead of through the
     * binding.
     */
    private fun showMyVideoLayout() {
        binding.optionsLayout.visibility = View.VISIBLE
        binding.editButton.visibility = View.GONE

        // Whatsapp option
        resources.getString(R.string.whatsapp_option)
            .let { setOptionItem(it, binding.whatsappShare.root, R.drawable.ic_whatsapp_green) }

        // Share option
        resources.getString(R.string.share).let {
            val sharView = findViewById<View>(ViewIds.share)
            setOptionItem(it.toString(), sharView, R.drawable.ic_white_share_icon)
        }

        // Download option
        resources.getString(R.string.download_option)
            .let { setOptionItem(it, binding.download.root, R.drawable.ic_download_white) }

        // Delete option
        resources.getString(R.string.delete)
            .let { setOptionItem(it, binding.delete.root, R.drawable.ic_chat_delete_new_white) }
    }

    private fun initViewModel() {
        // Injection fills vmFactory, so it has to happen before the ViewModelProvider lookup
        // below.
        activityComponent.inject(this)
        viewModel =
            ViewModelProvider(this, vmFactory)[GrowVideoPlayViewModel::class.java]
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }

        // An empty title keeps the action bar from showing the activity label.
        binding.toolbar.title = ""
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's up arrow behaves like Back, returning to whichever screen launched
                // this one.
                onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        pausePlayer()
        // Release frees the player's decoders and network resources; setting the field to null
        // keeps later safe calls off the released instance.
        player?.release()
        player = null
    }

    override fun onPause() {
        super.onPause()
        // Only playWhenReady is toggled, so position and buffered data survive going to the
        // background and back.
        pausePlayer()
    }

    override fun onResume() {
        super.onResume()
        resumePlayer()
    }

    private fun resumePlayer() {
        player?.playWhenReady = true
    }

    private fun pausePlayer() {
        player?.playWhenReady = false
    }

    /**
     * drawable is a drawable resource id; passing a null theme resolves it without theme
     * attributes.
     */
    private fun setOptionItem(optionText: String, optionLayout: View, drawable: Int) {
        optionLayout.findViewById<TextView>(R.id.item_text).text = optionText

        val drawableResource: Drawable? = ResourcesCompat.getDrawable(
            resources, drawable, null
        )
        optionLayout.findViewById<ImageView>(R.id.icon).setImageDrawable(drawableResource)
    }

    private fun initPlayer(url: String) {
        val context = binding.playerView.context
        // A new player is built on every call; onCreate calls this at most once.
        player = SimpleExoPlayer.Builder(context).build()
        player?.repeatMode = Player.REPEAT_MODE_OFF
        binding.playerView.player = player
        val uri = Uri.parse(url)
        val mediaSource = buildMediaSource(uri)
        // resetPosition is true and resetState false, so playback starts from the beginning of the
        // new source.
        player?.prepare(mediaSource, true, false)
        player?.repeatMode = Player.REPEAT_MODE_OFF
        player?.playWhenReady = true
        // always show the buffering indicator
        binding.playerView.setShowBuffering(2)
        player?.addListener(PlayerEventListener())
    }

    /**
     * The Edit button is unclickable during LOADING so repeated taps cannot start duplicate
     * fetches, and it becomes clickable again on SUCCESS and ERROR; a SUCCESS without a
     * videoTemplateFormModel opens nothing.
     */
    private fun observeTemplateStatus() {
        viewModel.getTemplateFormLiveData().observe(this) { response ->
            when (response.status) {
                Status.LOADING -> {
                    viewModel.getActivityComponent().setLoading(true)
                    binding.editButton.isClickable = (false)
                }
                Status.SUCCESS -> {
                    viewModel.getActivityComponent().setLoading(false)
                    val templateData = response.data as GrowVideoTemplateFormModel?
                    templateData?.videoTemplateFormModel?.let {
                        startActivity(
                            VideoEditFormActivity.createIntent(
                                this,
                                it, false,
                                intent.getStringExtra("PARAM_CATEGORY_TYPE")
                            ).apply {
                                // SINGLE_TOP reuses a VideoEditFormActivity already at the top of
                                // the stack instead of stacking a second one if the LiveData
                                // delivers again.
                                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            }
                        )
                    }
                    binding.editButton.isClickable = (true)
                }
                Status.ERROR -> {
                    viewModel.getActivityComponent().setLoading(false)
                    onError(response.error?.localizedMessage)
                    binding.editButton.isClickable = (true)
                }
                else -> {

                }
            }
        }
    }

    /**
     * The source type comes from substrings of the last path segment, tested in order: "clip.mp4"
     * plays as progressive, "index.m3u8" as HLS, and "manifest.mpd" or a missing segment (empty
     * string) as DASH. A segment such as "a_mp4.m3u8" matches "mp4" first and plays as
     * progressive.
     */
    private fun buildMediaSource(uri: Uri): MediaSource {
        // A throwaway WebView supplies the device's default browser user agent for the HTTP data
        // sources.
        val userAgent = WebView(this).settings.userAgentString
        val lastPathSegment: String = uri.lastPathSegment.orEmpty()
        return if (lastPathSegment.contains("mp3") || lastPathSegment.contains("mp4")) {
            ProgressiveMediaSource.Factory(
                DefaultHttpDataSourceFactory(userAgent)
            ).createMediaSource(uri)

        } else if (lastPathSegment.contains("m3u8")) {

            HlsMediaSource.Factory(
                DefaultHttpDataSourceFactory(userAgent)
            ).createMediaSource(uri)

        } else {
            // DASH needs two factories: one fetches media chunks and one fetches the manifest.
            val dashChunkSourceFactory = DefaultDashChunkSource.Factory(
                DefaultHttpDataSourceFactory("ua", null)
            )
            val manifestDataSourceFactory = DefaultHttpDataSourceFactory(userAgent)
            DashMediaSource.Factory(
                dashChunkSourceFactory,
                manifestDataSourceFactory
            ).createMediaSource(uri)
        }
    }

    /**
     * Passed to addListener in initPlayer; it overrides none of Player.EventListener's default
     * methods.
     */
    private class PlayerEventListener : Player.EventListener {

    }


    // User Actions
    private fun onEditClick(view: View) {
        // Ignores taps that reach the listener while the view is disabled.
        if (!view.isEnabled) return
        var intent: Intent? = null
        // templateFormScreen chooses the route: "courseScreen" or "batchScreen" opens
        // RecipientDetailsActivity with type "course" or "batch". Any other value, null included,
        // fetches the form by templateId, and the result is handled in observeTemplateStatus.
        when (viewModel.getTemplate()?.templateFormScreen) {
            "courseScreen" -> {
                intent = viewModel.getTemplate()?.templateId?.let {
                    RecipientDetailsActivity.createIntent(
                        context = this,
                        templateId = it,
                        type = "course",
                        category = this.intent.getStringExtra("PARAM_CATEGORY_TYPE")
                    )
                }
                this.startActivity(intent)
            }
            "batchScreen" -> {
                intent = viewModel.getTemplate()?.templateId?.let {
                    RecipientDetailsActivity.createIntent(
                        context = this,
                        templateId = it,
                        type = "batch",
                        category = this.intent.getStringExtra("PARAM_CATEGORY_TYPE")
                    )
                }
                this.startActivity(intent)
            }
            else -> {
                viewModel.getTemplate()?.templateId?.let { viewModel.fetchTemplate(it, null, null) }
            }
        }
        // Tracked whichever branch ran, even when there was no templateId to act on.
        trackEvent("Edit video click")
    }

    private fun onDownloadClick(view: View) {
        val myVideo = viewModel.getMyVideo()
        // fromWhatsApp is null here, so downloadVideo only downloads and does not share
        // afterwards.
        shareWithStoragePermission(null, shareText = myVideo?.shareText)
        trackEvent("Download video click")
    }

    private fun onWhatsappShareClick(view: View) {
        val myVideo = viewModel.getMyVideo()
        downloadAndShare(true, shareText = myVideo?.shareText)
        trackEvent("Whatsapp share")
    }

    private fun onShareNowClick(view: View) {
        val myVideo = viewModel.getMyVideo()
        downloadAndShare(false, shareText = myVideo?.shareText)
        trackEvent("SHARE_NOW_CLICK")
    }

    private fun onDeleteClick(view: View) {
        showDeleteDialog()
        trackEvent("Delete video click")
    }

    /**
     * "Edit video click" always goes through Analytics.track, with an empty category when the
     * extra is missing. The four saved-video events go through Analytics.trackAnalytics only when
     * the video has a categoryType, otherwise nothing is sent. Any other string sends nothing.
     */
    private fun trackEvent(event: String) {
        val analyticHashMap: HashMap<String, Any> = HashMap()
        analyticHashMap["ACTION"] = event
        when (event) {
            "Edit video click" -> {
                analyticHashMap["Category selected"] = intent.getStringExtra(
                    "PARAM_CATEGORY_TYPE"
                ) ?: ""
                Analytics.track(analyticHashMap, context = this)
            }
            "Download video click", "SHARE_NOW_CLICK", "Whatsapp share", "Delete video click" -> {
                viewModel.getMyVideo()?.categoryType?.let {
                    analyticHashMap["Category selected"] = it
                    Analytics.trackAnalytics(analyticHashMap, context = this)
                }
            }
        }
    }

    // Observers
    private fun observeDeleteStatus() {
        // Called on every confirmed delete; the hasObservers check keeps repeat confirmations from
        // adding a second observer that would handle each response twice.
        if (viewModel.getDeleteLiveData().hasObservers()) return
        viewModel.getDeleteLiveData().observe(this) { response ->
            when (response.status) {
                Status.LOADING -> {
                    viewModel.getActivityComponent().setLoading(true)
                }
                Status.SUCCESS -> {
                    viewModel.getActivityComponent().setLoading(false)
                    showMessageRes(R.string.video_deleted)
                    val intent = Intent(
                        this,
                        MyVideosActivity::class.java
                    )
                    // If MyVideosActivity is already in the back stack, CLEAR_TOP finishes the
                    // activities above it, this one included.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                }
                Status.ERROR -> {
                    viewModel.getActivityComponent().setLoading(false)
                    onError(response.error?.localizedMessage)
                }
                else -> {

                }
            }
        }
    }

    // Helper methods
    private fun shareWithStoragePermission(fromWhatsApp: Boolean?, shareText: String?) {
        // From Android 13 the storage permission is never granted; the app's own download folder
        // needs none.
        if (PermissionCompat.isReadStorageOnly() || isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            downloadVideo(shareText = shareText, fromWhatsApp = fromWhatsApp, videoTitle = null)
        } else {
            // The view model supplies the permission list; request code 345 has to match the check
            // in onPermissionResult.
            val permissions =
                viewModel.getPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // The download starts once the request is granted (onPermissionResult).
            pendingDownload = { downloadVideo(shareText = shareText, fromWhatsApp = fromWhatsApp, videoTitle = null) }
            requestPermissions(345, *permissions)
        }
    }

    override fun onPermissionResult(requestCode: Int, allGranted: Boolean) {
        // Denied or partial grants do nothing; pendingDownload keeps the last closure until the
        // next request replaces it.
        if (requestCode == 345 && allGranted) pendingDownload?.invoke()
    }

    private fun showDeleteDialog() {
        val title = resources.getString(R.string.delete_video)
        val description = resources.getString(R.string.delete_video_msg)
        val positiveBtnText = resources.getString(R.string.delete_caps)
        val listener = object : ConfirmDialog.ConfirmDialogListener {
            override fun onConfirm(id: Int) {
                // The delete starts before the observer is registered; LiveData hands its latest
                // value to a newly active observer, so a result posted in between is still seen.
                viewModel.getMyVideo()?.videoId?.let { viewModel.deleteVideo(it) }
                observeDeleteStatus()
            }

            override fun onCancel(id: Int) {
            }
        }

        ConfirmDialog(
            activity = this,
            actionType = 5,
            drawableId = R.drawable.ic_delete_dialog,
            title = title,
            description = description,
            positiveButtonText = positiveBtnText,
            listener = listener,
            isPositiveButtonSmall = false,
            negativeButtonText = "",
            isCrossButtonVisible = true
        ).show()
    }

    /**
     * Shares the saved video if a local copy exists; otherwise it hands off to the download path,
     * whose success callback calls back here so the share happens then. It returns quietly when
     * the title or URL is missing.
     */
    private fun downloadAndShare(fromWhatsApp: Boolean, shareText: String?) {
        val videoTitle = viewModel.getMyVideo()?.videoTitle
        val videoUrl = viewModel.getMyVideo()?.videoUrl

        if (videoTitle == null || videoUrl == null) {
            Log.d(
                "GrowVideoPlayActivity",
                "downloadAndShare: Either Video title or download url was null for video"
            )
            return
        }

        // Version 0 means the file is named after the title. A higher version, recorded after name
        // clashes in downloadVideo, uses FileNameGenerator's name for that title and version, so
        // this lookup follows the same naming as the download.
        val videoFile = if (viewModel.getFileVersion(videoTitle) == 0) {
            FileStorageHelper.getDownloadFile(this, videoTitle)
        } else {
            FileStorageHelper.getDownloadFile(
                context = this,
                fileName = FileNameGenerator.generateFileName(
                    videoTitle,
                    viewModel.getFileVersion(videoTitle)
                )
            )
        }
        if (videoFile == null || !videoFile.exists()) {
            shareWithStoragePermission(fromWhatsApp, shareText)
            return
        }

        // FileProvider turns the private file into a content URI under the app's provider
        // authority; the file must sit in a path configured for that provider, or getUriForFile
        // throws IllegalArgumentException.
        val videoUri = FileProvider.getUriForFile(
            this,
            resources.getString(
                R.string.valmera_provider_authority
            ), videoFile
        )
        if (videoUri != null) {
            val intent = Intent()
            with(intent) {
                action = Intent.ACTION_SEND
                // The read grant lets the receiving app open the content URI without storage
                // permission of its own.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                setDataAndType(videoUri, contentResolver.getType(videoUri))
                putExtra(Intent.EXTRA_STREAM, videoUri)
                putExtra(Intent.EXTRA_TEXT, shareText)
                if (fromWhatsApp) {
                    // With a package set, startActivity throws ActivityNotFoundException when that
                    // app is not installed; the catch below swallows it, so the tap then does
                    // nothing.
                    setPackage("com.whatsapp")
                }
            }
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {

            }
        }
    }

    /**
     * fileVersion counts retries within one download chain; outside callers leave it at 0, and
     * only the name-clash branch below passes a higher value.
     */
    private fun downloadVideo(
        fromWhatsApp: Boolean?,
        shareText: String?,
        videoTitle: String?,
        fileVersion: Int = 0
    ) {
        val videTitleLocal = videoTitle ?: viewModel.getMyVideo()?.videoTitle
        val videoUrl = viewModel.getMyVideo()?.videoUrl
        if (videTitleLocal == null || videoUrl == null) {
            return
        }

        val videoFile = if (viewModel.getFileVersion(videTitleLocal) == 0) {
            FileStorageHelper.getDownloadFile(this, videTitleLocal)
        } else {
            FileStorageHelper.getDownloadFile(
                context = this,
                fileName = FileNameGenerator.generateFileName(
                    videTitleLocal,
                    viewModel.getFileVersion(videTitleLocal)
                )
            )
        }
        // When a copy already exists the method shows a message and returns, so this path does not
        // share either.
        if (videoFile != null && videoFile.exists()) {
            showMessage(getString(R.string.video_already_downloaded))
            return
        }

        VideoDownloader.download(this, videTitleLocal, videoUrl, object :
            VideoDownloader.DownloadCallback {
            override fun onSuccess(file: File) {
                showMessage(getString(R.string.video_downloaded))
                // fromWhatsApp is non-null only when the call came from downloadAndShare, which
                // then finds the new file and shares it; the Download button passes null and stops
                // here.
                fromWhatsApp?.let { downloadAndShare(it, shareText) }
            }

            override fun onError(error: String?, errorCode: Int) {
                // 1001: a file with this name already exists, retry with a new version up to 3 times
                if (errorCode == 1001) {
                    // Trace: at fileVersion 0, 1 and 2 the stored version is incremented and the
                    // download is retried under a generated name; at 3 the error is shown, so
                    // there are at most three retries.
                    if (fileVersion < 3) {
                        viewModel.incrementFileVersion(videTitleLocal)
                        downloadVideo(
                            fromWhatsApp,
                            shareText,
                            FileNameGenerator.generateFileName(
                                videTitleLocal,
                                viewModel.getFileVersion(
                                    videTitleLocal
                                )
                            ),
                            fileVersion + 1
                        )
                    } else {
                        error?.let { showMessage(it) }
                    }
                } else {
                    error?.let { showMessage(it) }
                }
            }

            // Cancelling the download shows nothing, and any share that was waiting on it does not
            // happen.
            override fun onCancel() {

            }

        }).show()
    }
}
