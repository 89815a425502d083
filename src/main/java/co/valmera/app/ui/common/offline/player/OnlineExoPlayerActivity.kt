/*
 * Plays one video full screen with ExoPlayer. The video comes either from a content model in the
 * intent or from a view link whose path carries a Base64 URL, and view counts and watched time are
 * reported through the injected presenter. Start-up runs onCreate, then setupPlayback, then
 * handleIntent, which builds the player. startPlayback follows, either directly or after the
 * presenter answers through onVideoUrlFetched, and it wires the views, the controls and a
 * one-second watch ticker. Player state callbacks build the quality menu on the first ready state
 * and restart a countdown that enforces the sampling limit. Lifecycle hooks pause playback and
 * show dialogs for extra displays, isAdbEnabled or listed packages, and exitPlayer tears
 * everything down and returns the sampling state as the activity result.
 */
package co.valmera.app.ui.common.offline.player

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.util.Base64
import android.util.Rational
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.widget.ImageViewCompat
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.jwplayer.SubscriberData
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.utils.dialogs.ConfirmDeleteDialog
import co.valmera.app.ui.common.utils.hasValidValue
import co.valmera.app.ui.common.utils.isValidId
import co.valmera.app.ui.common.utils.listeners.DialogClickListener
import co.valmera.app.ui.common.utils.toBoolean
import co.valmera.app.ui.common.utils.toTimeString
import co.valmera.app.ui.common.utils.toVisibility
import co.valmera.app.ui.common.video.extensions.isValidTrackInfo
import co.valmera.app.ui.common.video.player.MenuItemClickListener
import co.valmera.app.ui.common.video.player.OnlineVideoView
import co.valmera.app.ui.common.video.player.PlaybackSpeedOption
import co.valmera.app.ui.common.video.player.TrackOption
import co.valmera.app.ui.common.video.player.VideoPresenter
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.CrashLogger
import co.valmera.app.utils.PackageScanner
import co.valmera.app.utils.RevolveTextView
import co.valmera.vs.R
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.BaseMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.trackselection.RandomTrackSelection
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The activity is its own Player.Listener, its own OnlineVideoView for the presenter and the touch
 * listener of the seek buttons, so all these callbacks land on this one instance and share its
 * fields.
 */
class OnlineExoPlayerActivity : BaseActivity(), Player.Listener, OnlineVideoView, View.OnTouchListener {

    companion object {

        /**
         * Builds the launch intent. The content, video type and decoration flag are always put.
         * The format is put only when hasValidValue accepts it, so startPlayback reads a null
         * format and picks HLS unless "mp4" was passed.
         */
        fun newInstance(
            context: Context, content: ContentBaseModel, videoType: Int? = -1,
            format: String? = null, showDecoration: Boolean = true
        ): Intent {
            val intent = Intent(
                context, OnlineExoPlayerActivity::class.java
            )
                .putExtra(PARAM_CONTENT, content)
                .putExtra(PARAM_VIDEO_TYPE, videoType)
                .putExtra(PARAM_SHOW_DECORATION, showDecoration)
            if (format.hasValidValue()) {
                intent.putExtra(PARAM_FORMAT, format)
            }
            return intent
        }

        private const val PARAM_CONTENT = "PARAM_CONTENT"
        private const val PARAM_VIDEO_TYPE = "PARAM_VIDEO_TYPE"
        private const val PARAM_FORMAT = "PARAM_FORMAT"
        private const val PARAM_SHOW_DECORATION = "PARAM_SHOW_DECORATION"
        /**
         * The two sampling keys are written into a view-link intent by parseIntentContent, read by
         * initViews and written into the result intent by exitPlayer.
         */
        private const val PARAM_SAMPLING_ENABLED = "PARAM_SAMPLING_ENABLED"
        private const val PARAM_SAMPLING_DURATION = "PARAM_SAMPLING_DURATION"
    }

    private var isInPictureInPicture: Boolean = false
    private var isFullscreen: Boolean = false
    private var isPlaying = false
    /**
     * Stays true until the first STATE_READY, where the quality options and menu are built and the
     * blank cover view is hidden. It is not reset when handleIntent builds a new player.
     */
    private var isFirstReady = true
    /**
     * Holds the quality menu built by showQualityMenu and opened from qualityLayout. popupWindow
     * below holds the speed menu built by initSpeedOptionsPopup and opened from speedLayout.
     */
    private var speedPopup: PopupWindow? = null
    private var popupWindow: PopupWindow? = null
    private var disposable: Disposable? = null
    private var messageDialog: ConfirmDeleteDialog? = null
    private var content: ContentBaseModel? = null
    /**
     * Set by onResume when isAdbEnabled blocked playback, so the next clean onResume rebuilds the
     * player before resuming.
     */
    private var needsReload: Boolean = false
    /**
     * Both flags are derived in setupListeners from the content's max count and max duration,
     * where -1 means there is no limit.
     */
    private var isCountLimited = false
    private var isFreeTimeEnabled = false
    /**
     * Seconds of playback counted by the one-second ticker, scaled by the whole part of the
     * playback speed. sendViewUpdate reports it in milliseconds and then resets it to zero.
     */
    private var watchedSeconds = 0L
    /**
     * The allowed watch time, taken from the content's videoDurationAvailable. The ticker shows
     * the exit dialog once watchedSeconds, converted to milliseconds, reaches this value.
     */
    private var durationMillis = 0L
    private var trackSelector: DefaultTrackSelector? = null
    /**
     * The sampling limit read from the intent. showSamplingLimit compares it directly with the
     * player position in milliseconds.
     */
    private var samplingDuration = 0L
    private var watchTimer: CountDownTimer? = null

    /**
     * Counts down from the start position to the end position and ticks every 200 ms. For example,
     * when created at position 10000 of a 60000 duration, it runs for 50000 ms with about five
     * ticks per second. It starts itself when constructed, so callers only keep the reference in
     * order to cancel it.
     */
    inner class WatchTimer(startTime: Long, endTime: Long) :
        CountDownTimer(endTime - startTime, 200L) {
        init {
            start()
        }

        override fun onTick(millisUntilFinished: Long) {
            // Without a player this falls back to the unknown-position constant, which
            // showSamplingLimit skips unless that constant is null.
            val position = player?.currentPosition ?: AppConstants.PLAYER_POSITION_UNKNOWN
            showSamplingLimit(position)
        }

        /**
         * Nothing happens at the end. The exit on reaching the limit is done by the tick whose
         * position is at or past samplingDuration.
         */
        override fun onFinish() {
        }

    }

    private var playButton: ImageView? = null
    private var pauseButton: ImageView? = null
    private var rewindButton: ImageView? = null
    private var forwardButton: ImageView? = null
    private var qualityLayout: View? = null
    private var fullscreenLayout: View? = null
    private var speedLayout: View? = null
    private var backButton: View? = null
    private var titleView: TextView? = null
    private var speedView: TextView? = null
    private var fullscreenStateView: TextView? = null
    private var leftTimeView: TextView? = null
    private var progressBar: DefaultTimeBar? = null
    private var positionView: View? = null
    private var durationView: View? = null
    private var controlView: PlayerControlView? = null

    private var videoPresenter: VideoPresenter<OnlineVideoView>? = null

    /**
     * speedOptions is filled by setupSpeedOptions, and qualityOptions is rebuilt on the first
     * ready state. Both popups map a tapped item back to these lists by index.
     */
    private var speedOptions = ArrayList<PlaybackSpeedOption>()
    private var qualityOptions = ArrayList<TrackOption>()

    private var selectedSpeed: PlaybackSpeedOption? = null
    /**
     * Multiplier applied to watchedSeconds. Only speeds above 1 are stored here, so slower speeds
     * count as 1.
     */
    private var playbackSpeed = 1f
    /**
     * The last quality chosen. showQualityMenu clicks the matching item again whenever it rebuilds
     * the menu.
     */
    private var trackOption: TrackOption? = null

    private var player: SimpleExoPlayer? = null

    /**
     * Receives the label of the last quality option chosen in onQualitySelected.
     */
    private var orgCode: String? = null

    /**
     * Runs the package scan. exitPlayer cancels this scope, so a scan callback that arrives
     * afterwards sees its coroutine inactive and does nothing.
     */
    private var scope: CoroutineScope = MainScope()

    override fun getViewModel(): ActivityComponent? = null


    /**
     * Method injection target, called through getActivityComponent().inject in attachPresenter.
     * That call must run before videoPresenter is used anywhere.
     */
    @Inject
    fun injectPresenter(presenter: VideoPresenter<OnlineVideoView>) {
        videoPresenter = presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the window out of screenshots and screen recordings.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.exoplayer_activity)
        // When isAdbEnabled is true, only the dialog is shown and setup is skipped, so
        // videoPresenter stays null. onResume then marks needsReload and runs setupPlayback once
        // the check passes.
        if (isAdbEnabled()) {
            showContentDialog()
            return
        }
        setupPlayback()
    }

    /**
     * The order matters. The presenter is attached first. parseIntentContent turns a view link
     * into PARAM_CONTENT extras before handleIntent reads them. The speed options must exist
     * before initSpeedOptionsPopup reads them during startPlayback.
     */
    private fun setupPlayback() {
        attachPresenter()
        parseIntentContent()
        showDecoration = intent?.getBooleanExtra(PARAM_SHOW_DECORATION, true) ?: true
        // The cover view stays visible until the first STATE_READY hides it.
        findViewById<View>(R.id.blank_view).visibility = View.VISIBLE
        // The restriction dialog is created once here and shown by showExitDialog when the free
        // watch time runs out.
        messageDialog = ConfirmDeleteDialog.newInstance(
            "",
            getString(R.string.ok),
            resources.getString(R.string.video_restriction_title),
            resources.getString(R.string.video_restriction_text)
        )
        setupSpeedOptions()
        hideSystemUiCompat()
        handleIntent(intent)
    }

    private fun attachPresenter() {
        getActivityComponent().inject(this)
        videoPresenter?.onAttach(this)
    }

    /**
     * Goes through exitPlayer, so progress is sent and the player, ticker, countdown and scope are
     * released even when the activity is destroyed without using back.
     */
    override fun onDestroy() {
        exitPlayer()
        super.onDestroy()
    }

    override fun onBlockedPackagesFetched(blockedPackages: ArrayList<String>) {
        super.onBlockedPackagesFetched(blockedPackages)
        // Checks installed apps against the blocked list inside the scope. When any match, an
        // analytics "recording" event lists them, playback pauses and a non-cancelable dialog
        // names the apps. Its only button finishes the activity.
        scope.launch {
            PackageScanner(this@OnlineExoPlayerActivity).checkPackages(blockedPackages, object : PackageScanner.Callback {
                override fun onPackagesChecked(harmfulPackageNames: List<String>) {

                    // The isActive check drops results that arrive after exitPlayer has cancelled
                    // the scope.
                    if (this@launch.isActive && harmfulPackageNames.isNotEmpty()) {

                        val analytic = FirebaseAnalytics.getInstance(this@OnlineExoPlayerActivity)
                        val bundle = Bundle()
                        bundle.putString("app_name", harmfulPackageNames.joinToString())
                        analytic.logEvent("recording", bundle)

                        pausePlayback()
                        AlertDialog.Builder(this@OnlineExoPlayerActivity)
                            .setTitle(R.string.warning)
                            .setMessage(
                                getString(R.string.please_uninstall_following_apps)
                                        + harmfulPackageNames.joinToString("\n")
                            )
                            .setCancelable(false)
                            .setPositiveButton(R.string.okay) { di, _ ->
                                di?.dismiss()
                                finish()
                            }
                            .show()
                    } else {
                        Timber.e("No harmful Package Found!")
                    }
                }
            })
        }
    }

    /**
     * Looks up the controller views, then applies sampling mode. Sampling hides the position,
     * duration, time bar and tv_1, and shows the remaining-time label. It also makes the seek
     * icons fully transparent and gives them empty click listeners. The method runs on every
     * startPlayback and re-reads the sampling extras each time.
     */
    private fun initViews() {
        isSampling = intent?.getBooleanExtra(PARAM_SAMPLING_ENABLED, false) ?: false
        samplingDuration = intent?.getLongExtra(PARAM_SAMPLING_DURATION, 0L) ?: 0L
        controlView =
            findViewById<PlayerView>(R.id.player_view).findViewById(R.id.exo_controller)
        playButton = controlView?.findViewById<ImageButton>(R.id.exo_play)
        pauseButton = controlView?.findViewById<ImageButton>(R.id.exo_pause)
        rewindButton = controlView?.findViewById(R.id.exo_rew)
        forwardButton = controlView?.findViewById(R.id.exo_ffwd)
        fullscreenLayout = controlView?.findViewById<LinearLayout>(R.id.ll_fullscreen)
        progressBar = controlView?.findViewById(R.id.exo_progress)
        backButton = controlView?.findViewById<ImageView>(R.id.iv_back)
        qualityLayout = controlView?.findViewById<LinearLayout>(R.id.ll_quality)
        speedLayout = controlView?.findViewById<LinearLayout>(R.id.ll_speed)
        titleView = controlView?.findViewById(R.id.tv_video_title)
        leftTimeView = controlView?.findViewById(R.id.tv_left_time)
        fullscreenStateView = controlView?.findViewById(R.id.tv_fullscreen_state)
        speedView = controlView?.findViewById(R.id.tv_speed)
        positionView = controlView?.findViewById<TextView>(R.id.exo_position)
        durationView = controlView?.findViewById<TextView>(R.id.exo_duration)
        // Sampling always turns the quality and speed controls off, whatever the caller passed.
        showDecoration = showDecoration && !isSampling
        titleView?.text = content?.name
        speedView?.text = getString(R.string.speed, "1X")
        leftTimeView?.visibility = isSampling.toVisibility()

        if (isSampling) {
            // An alpha of 0 makes the tint fully transparent, so the seek icons disappear.
            val tintColor = ColorUtils.setAlphaComponent(Color.rgb(160, 160, 160), 0)
            rewindButton?.let {
                ImageViewCompat.setImageTintList(it, ColorStateList.valueOf(tintColor))
                // Seeking is disabled while sampling
                it.setOnClickListener { }
            }

            forwardButton?.let {
                ImageViewCompat.setImageTintList(it, ColorStateList.valueOf(tintColor))
                it.setOnClickListener { }
            }
        }

        positionView?.visibility = (!isSampling).toVisibility()
        durationView?.visibility = (!isSampling).toVisibility()
        progressBar?.visibility = (!isSampling).toVisibility()
        findViewById<TextView>(R.id.tv_1)?.visibility = (!isSampling).toVisibility()
        qualityLayout?.visibility = showDecoration.toVisibility()
        speedLayout?.visibility = showDecoration.toVisibility()

        // Sets the time bar's enabled state on every controller visibility change, keeping it
        // disabled while sampling.
        findViewById<PlayerView>(R.id.player_view).setControllerVisibilityListener {
            progressBar?.isEnabled = !isSampling
        }
        findViewById<PlayerView>(R.id.player_view).useController = true
    }

    private var isSampling = false
    private var showDecoration = true

    /**
     * Skips unknown positions and does nothing when not sampling. Otherwise it shows the time left
     * and exits once the position reaches the limit. For example, with samplingDuration 60000 and
     * position 45000, the label shows 15000 formatted by toTimeString. At 60000 or later,
     * exitPlayer runs.
     */
    private fun showSamplingLimit(position: Long) {
        val unknownPosition = AppConstants.PLAYER_POSITION_UNKNOWN
        if ((unknownPosition == null || position != unknownPosition) && isSampling) {
            progressBar?.isEnabled = false
            leftTimeView?.text =
                getString(R.string.free_time, (samplingDuration - position).toTimeString())
            if (position >= samplingDuration) {
                exitPlayer()
            }
        }
    }

    /**
     * Only ACTION_VIEW intents are handled; any other intent keeps its extras as they are. Path
     * segment 2 is Base64 text, decoded with default flags as UTF-8 into the URL. Segment 3 is the
     * name and segment 4 is the sampling duration. With fewer than three segments, or on any
     * exception such as bad Base64 or a non-numeric segment 4, an error shows and the activity
     * finishes.
     */
    private fun parseIntentContent() {
        val intent = intent
        if (intent?.action == Intent.ACTION_VIEW) {
            fun showLoadError() {
                showMessageRes(R.string.error_loading)
                finish()
            }
            try {
                val path = intent.data?.pathSegments
                if (path != null && path.size > 2) {
                    val content = ContentBaseModel()
                    val decodedBytes = Base64.decode(path[2], 0)
                    content.url = String(decodedBytes, Charset.forName("UTF-8"))

                    if (path.size > 3) {
                        content.name = path[3]
                    }

                    if (path.size > 4) {
                        path[4]?.let {
                            val time = it.toLong()
                            // A zero or negative duration leaves sampling off.
                            if (time > 0) {
                                intent.putExtra(PARAM_SAMPLING_DURATION, time)
                                intent.putExtra(PARAM_SAMPLING_ENABLED, true)
                            }
                        }
                    }
                    // Writes the built content back into the same intent, so handleIntent and
                    // initViews read it like a normal launch.
                    intent.putExtra(PARAM_CONTENT, content)
                } else {
                    showLoadError()
                }
            } catch (exception: Exception) {
                CrashLogger.log(exception)
                showLoadError()
            }
        }
    }

    private fun pausePlayback() {
        // Pauses the revolving text overlay together with the player. isPlaying is cleared at
        // once, so the ticker stops counting before the player callback arrives.
        findViewById<RevolveTextView>(R.id.rotationView).pauseRevolve()
        player?.playWhenReady = false
        isPlaying = false
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun applyVideoSetup() {
        player?.addListener(this)
        findViewById<PlayerView>(R.id.player_view).visibility = View.VISIBLE
        findViewById<PlayerView>(R.id.player_view)
            .resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        initSpeedOptionsPopup()
        qualityLayout?.setOnClickListener {
            speedPopup?.showAtLocation(
                controlView?.findViewById<DefaultTimeBar>(R.id.exo_progress), Gravity.BOTTOM, 0, 0
            )
            controlView?.hide()
        }
        speedLayout?.setOnClickListener {
            popupWindow?.showAtLocation(
                controlView?.findViewById<DefaultTimeBar>(R.id.exo_progress), Gravity.BOTTOM, 0, 0
            )
            controlView?.hide()
        }
        fullscreenLayout?.setOnClickListener { toggleFullscreen(!isFullscreen) }
        backButton?.setOnClickListener { exitPlayer() }
        // The seek buttons route through onTouch, which plays the icon animation before performing
        // the click.
        rewindButton?.setOnTouchListener(this)
        forwardButton?.setOnTouchListener(this)
    }

    /**
     * Landscape means fullscreen. toggleFullscreen locks the orientation, so when system
     * auto-rotate is on the lock is lifted again afterwards and the sensor can rotate the screen
     * back.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        isFullscreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        toggleFullscreen(isFullscreen)

        val isAutoRotateOn = (Settings.System.getInt(
            contentResolver,
            Settings.System.ACCELEROMETER_ROTATION,
            0
        ) == 1)

        if (isAutoRotateOn) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        super.onConfigurationChanged(newConfig)
    }


    /**
     * A format of "mp4", in any case, uses a progressive source; anything else uses HLS. The
     * player seeks to the content's lastSeek before the views are set up. initViews,
     * applyVideoSetup and setupListeners then run in that order. A null URL shows an error and
     * finishes the activity.
     */
    private fun startPlayback(url: String?) {
        if (url != null) {
            val factory = (application as ValmeraApplication).buildHttpDataSourceFactory()
            // This is the MediaSource representing the media to be played.
            val mediaSource: BaseMediaSource = if (intent?.getStringExtra(PARAM_FORMAT).equals("mp4", true)) {
                ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(Uri.parse(url)))
            } else {
                HlsMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(Uri.parse(url)))
            }

            isFullscreen = false
            player?.setMediaSource(mediaSource)
            player?.prepare()

            player?.seekTo(content?.lastSeek ?: 0L)

            initViews()

            applyVideoSetup()

            setupListeners()

        } else {
            showMessage("Error. Please try again")
            finish()
        }
    }

    /**
     * Called by the presenter once fetchVideoUrl has resolved hosted content.
     */
    override fun onVideoUrlFetched(url: String?) {
        startPlayback(url)
    }

    /**
     * Keeps isPlaying in step with the player, so the ticker counts only real playback.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        this.isPlaying = isPlaying
    }

    fun exitPlayer() {
        // Pauses, then sends the view update while the player can still report a position, and
        // only then releases it. Disposing the ticker, cancelling the countdown and cancelling the
        // scope stops every pending callback. The result carries the sampling duration and flag
        // back to the caller. Back followed by onDestroy reaches this method twice, and the second
        // view update carries zero watched time because the first send reset the counter.
        pausePlayback()
        sendViewUpdate()
        disposable?.dispose()
        watchTimer?.cancel()
        player?.release()
        scope.cancel()

        val result = Intent()
        result.putExtra(PARAM_SAMPLING_DURATION, samplingDuration)
        result.putExtra(PARAM_SAMPLING_ENABLED, isSampling)
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        // Source failures caused by HTTP errors show a message and leave through onBackPressed,
        // which runs exitPlayer. prepare is then called on the player, which retries the current
        // source for every other error.
        if (error.type == ExoPlaybackException.TYPE_SOURCE) {
            val e = error.sourceException
            if (e is HttpDataSource.HttpDataSourceException) {
                showMessage("Error, please try again.")
                onBackPressed()
            }
        }
        player?.prepare()
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // The countdown is cancelled on every state change and recreated only on STATE_READY, from
        // the current position to the duration. A buffering or ended state therefore leaves no
        // running timer.
        watchTimer?.cancel()
        if (playbackState == Player.STATE_READY) {
            if (isFirstReady) {
                isFirstReady = false
                // The track selector has mapped track info only once tracks are known, which is
                // why the quality options are built on the first ready state.
                trackSelector?.let { initSpeedOptions(it) }
                showQualityMenu()
                findViewById<View>(R.id.blank_view).visibility = View.GONE
            }
            player?.let {
                watchTimer = WatchTimer(it.currentPosition, it.duration)
            }

            // The watermark image is reloaded on every ready state whenever the content has a
            // valid URL.
            if (content?.watermarkUrl.hasValidValue()) {
                findViewById<AppCompatImageView>(R.id.iv_exo_watermark).visibility = View.VISIBLE
                Glide.with(this@OnlineExoPlayerActivity)
                    .load(content?.watermarkUrl)
                    .into(findViewById<AppCompatImageView>(R.id.iv_exo_watermark))
            }
        }

        // The time bar is disabled again on every state change while sampling.
        if (isSampling) {
            progressBar?.isEnabled = false
        }
    }

    private fun setupListeners() {
        // Reads the limits from the content, then replaces any previous ticker with a one-second
        // repeating timer delivered on the main thread. Each tick does four things. It pauses if
        // isAdbEnabled, adds seconds while playing, shows the exit dialog once the allowed time is
        // used, and sends the count once.
        var tickCount = 0
        isCountLimited = if (content?.videoMaxCount != null && content != null) {
            content?.videoMaxCount != -1
        } else {
            false
        }

        isFreeTimeEnabled = if (content?.videoMaxDuration != null && content != null) {
            content?.videoMaxDuration != -1L
        } else {
            false
        }
        durationMillis = content?.videoDurationAvailable ?: 0L
        disposable?.dispose()
        disposable = Observable.timer(1, TimeUnit.SECONDS)
            .repeat()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (isAdbEnabled()) {
                    pausePlayback()
                }
                if (isPlaying) {
                    // Adds the whole part of the speed. At 1.5X a tick adds 1, and at 2.25X or
                    // 2.5X it adds 2. Slower speeds add 1, because playbackSpeed is never below 1.
                    watchedSeconds += playbackSpeed.toInt().toLong()
                    // Playing ticks 1 to 5 raise tickCount to 5, which triggers the count on the
                    // fifth tick. The sixth raises it to 6, where it stays. The counter is local,
                    // so a new setupListeners call starts again from zero.
                    if (tickCount <= 5) {
                        tickCount++
                    }
                }
                // For example, a durationMillis of 30000 is used up after 30 playing ticks at 1X,
                // or 15 at 2X. showExitDialog disposes this ticker, so the check fires only once.
                if (isFreeTimeEnabled && durationMillis - TimeUnit.SECONDS.toMillis(watchedSeconds) <= 0L) {
                    showExitDialog()
                }
                // The view count is sent once, after five seconds of playback
                if (isPlaying && tickCount == 5 && isCountLimited) {
                    sendCountUpdate()
                }
            }
    }

    private fun sendCountUpdate() {
        // Sends only when both ids pass isValidId, and reports an unknown player position as 0. It
        // posts a progress update and a COUNT subscriber record through the presenter.
        val courseId = content?.courseId ?: AppConstants.STATUS.INVALID.value
        val contentId = content?.id ?: AppConstants.STATUS.INVALID.value

        if (courseId.isValidId() && contentId.isValidId()) {
            val position = if (player?.currentPosition == AppConstants.PLAYER_POSITION_UNKNOWN) 0L
            else player?.currentPosition ?: 0L
            videoPresenter?.sendVideoProgress("$contentId", -1L, 1, position, 1)
            videoPresenter?.sendSubscriberData(
                SubscriberData(
                    courseId,
                    contentId,
                    content?.type ?: -1,
                    AppConstants.VideoActivity.COUNT.value,
                    content?.sourceType
                )
            )
        }
    }

    private fun sendViewUpdate() {
        // Posts progress and a VIEW subscriber record with the watched milliseconds and the
        // position. The progress duration is the watched time only when free time is limited,
        // otherwise -1. When either id is invalid, nothing is sent and the counter keeps its
        // value.
        val courseId = content?.courseId ?: AppConstants.STATUS.INVALID.value
        val contentId = content?.id ?: AppConstants.STATUS.INVALID.value

        if (courseId.isValidId() && contentId.isValidId()) {
            val position = if (player?.currentPosition == AppConstants.PLAYER_POSITION_UNKNOWN) 0L
            else player?.currentPosition ?: 0L
            val duration = if (isFreeTimeEnabled) TimeUnit.SECONDS.toMillis(watchedSeconds) else -1L
            videoPresenter?.sendVideoProgress("$contentId", duration, -1, position, 2)
            videoPresenter?.sendSubscriberData(
                SubscriberData(
                    content?.courseId!!,
                    content?.id!!,
                    content?.type ?: -1,
                    AppConstants.VideoActivity.VIEW.value,
                    content?.sourceType,
                    TimeUnit.SECONDS.toMillis(watchedSeconds),
                    position,
                    !isFreeTimeEnabled
                )
            )
            // Resetting here keeps a later call from reporting the same seconds again.
            watchedSeconds = 0L
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun hideSystemUi() {
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LOW_PROFILE
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /**
     * Falls back to the plain fullscreen flag before KitKat.
     */
    private fun hideSystemUiCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            hideSystemUi()
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        }
    }

    /**
     * Clears qualityOptions and refills it from the selector's mapped track info, labelling each
     * option with the format size, for example "1280 x 720". Each option also carries an override
     * that points at its own group and track. When no tracks are mapped, the list stays empty.
     */
    private fun initSpeedOptions(trackSelector: DefaultTrackSelector) {
        qualityOptions.clear()
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo
        val rendererCount = mappedTrackInfo?.rendererCount ?: 0

        if (rendererCount > 0) {
            for (rendererIndex in 0 until rendererCount) {
                if (mappedTrackInfo != null && mappedTrackInfo.isValidTrackInfo()) {
                    val rendererType = mappedTrackInfo.getRendererType(rendererIndex)
                    val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
                    // Every supported video track becomes a quality option
                    if (rendererType == C.TRACK_TYPE_VIDEO) {
                        for (trackGroupIndex in 0 until trackGroups.length) {
                            for (trackIndex in 0 until trackGroups[trackGroupIndex].length) {
                                if (mappedTrackInfo.getTrackSupport(
                                        rendererIndex,
                                        trackGroupIndex,
                                        trackIndex
                                    ) == C.FORMAT_HANDLED
                                ) {
                                    val width =
                                        trackGroups[trackGroupIndex].getFormat(trackIndex).width
                                    val height =
                                        trackGroups[trackGroupIndex].getFormat(trackIndex).height
                                    val widthHeight = "$width x $height"
                                    qualityOptions.add(
                                        TrackOption(
                                            widthHeight,
                                            rendererIndex,
                                            DefaultTrackSelector.SelectionOverride(
                                                trackGroupIndex,
                                                trackIndex
                                            ),
                                            rendererType
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Enters picture in picture when the user leaves with Home, only on Android O or later, on
     * devices with the PiP feature and with a logged-in presenter. The aspect ratio is 2:1. The
     * flag is set before switching, so onPause leaves playback running.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        videoPresenter?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && packageManager
                    .hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) &&
                it.isLoggedIn()
            ) {
                val pictureInPictureParams = PictureInPictureParams.Builder()
                    .setAspectRatio(Rational(2, 1))
                    .build()
                isInPictureInPicture = true
                enterPictureInPictureMode(pictureInPictureParams)
            }
        }
    }

    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        // The controller is turned off while in PiP and turned back on when leaving it.
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        isInPictureInPicture = isInPictureInPictureMode
        findViewById<PlayerView>(R.id.player_view).useController = !isInPictureInPictureMode
    }

    @SuppressLint("SourceLockedOrientationActivity")
    fun toggleFullscreen(toFullscreen: Boolean) {
        isFullscreen = toFullscreen
        val ivFullscreen = controlView?.findViewById<ImageView>(R.id.iv_fullscreen)
        if (isFullscreen) {
            ivFullscreen?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exo_controls_fullscreen_exit))
            val params =
                ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
            supportActionBar?.hide()
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            findViewById<PlayerView>(R.id.player_view).layoutParams = params
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            fullscreenStateView?.text = getString(R.string.exit_fullscreen)
        } else {
            ivFullscreen?.setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.exo_controls_fullscreen_enter)
            )
            val params =
                ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
            )
            supportActionBar?.show()
            findViewById<PlayerView>(R.id.player_view).layoutParams = params
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            fullscreenStateView?.text = getString(R.string.fullscreen)
        }
    }

    private fun onQualitySelected(trackOption: TrackOption?) {
        // Null options are ignored. The label is recorded in orgCode. When the option has a
        // selection override, the selector parameters are rebuilt with that override for the
        // option's renderer and then set, which fixes video to that track. The option is stored so
        // a rebuilt menu can select it again.
        if (trackOption == null) {
            return
        }

        val params = trackSelector?.parameters
        val parametersBuilder = params?.buildUpon()
        val mappedTrackInfo = trackSelector?.currentMappedTrackInfo
        this.orgCode = trackOption.label
        parametersBuilder?.clearSelectionOverrides(trackOption.rendererIndex)?.setRendererDisabled(trackOption.rendererIndex, false)
        val trackGroups = mappedTrackInfo?.getTrackGroups(trackOption.rendererIndex)

        if (trackGroups != null) {
            // Set the selected track for playback.
            parametersBuilder?.setSelectionOverride(trackOption.rendererIndex, trackGroups, trackOption.selectionOverride)

            if (trackOption.selectionOverride == null) {
                trackSelector?.buildUponParameters()?.clearSelectionOverride(trackOption.rendererIndex, trackGroups)
            } else {
                trackSelector?.buildUponParameters()
                    ?.setSelectionOverride(trackOption.rendererIndex, trackGroups, trackOption.selectionOverride)?.let {
                        trackSelector?.setParameters(it)
                    }
            }
        }
        this.trackOption = trackOption
    }

    private fun onSpeedSelected(speedOption: PlaybackSpeedOption?) {

        if (speedOption != null) {
            val parameters = speedOption.speed?.let { PlaybackParameters(it) }
            player?.playbackParameters = parameters!!
            playbackSpeed = speedOption.speed?.toFloat()?.takeIf { it > 1f } ?: 1f
            speedView?.text =
                getString(R.string.speed, speedOption.label?.split(" ")?.getOrNull(0))
            selectedSpeed = speedOption
        }
    }

    /**
     * Seven speeds from 0.5X to 2.5X. Index 1, the 1X option, is the default that
     * initSpeedOptionsPopup clicks during setup.
     */
    private fun setupSpeedOptions() {
        speedOptions = ArrayList()
        speedOptions.add(PlaybackSpeedOption(0.5f, "0.5X"))
        speedOptions.add(PlaybackSpeedOption(1.0f, "1X NORMAL"))
        speedOptions.add(PlaybackSpeedOption(1.25f, "1.25X"))
        speedOptions.add(PlaybackSpeedOption(1.5f, "1.5X"))
        speedOptions.add(PlaybackSpeedOption(2.0f, "2X"))
        speedOptions.add(PlaybackSpeedOption(2.25f, "2.25X"))
        speedOptions.add(PlaybackSpeedOption(2.5f, "2.5X"))
        selectedSpeed = speedOptions.getOrNull(1)
    }

    /**
     * Returns early when the speed layout is missing. It builds one text item per speed, with id
     * equal to the index plus a random offset. Every item shares one MenuItemClickListener, which
     * is given the index lookup, onSpeedSelected, the offset and the popup. Finally it clicks the
     * item equal to selectedSpeed, so the listener runs once for the current speed.
     */
    private fun initSpeedOptionsPopup() {
        speedLayout ?: return
        val inflater = LayoutInflater.from(this)
        val popupView: View = inflater.inflate(R.layout.horizontal_popup_menu, null)
        popupWindow = PopupWindow(
            popupView, ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT, true
        )
        popupWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val nd = randomId()
        val onSpeedListener =
            MenuItemClickListener(
                { speedOptions.getOrNull(it) }, ::onSpeedSelected,
                nd, popupWindow
            )
        popupView.findViewById<LinearLayout>(R.id.menu_container)?.removeAllViews()
        speedOptions
            .let { values ->
                var viewToSelect: View? = null
                values.forEachIndexed { index, value ->
                    val menuItemView = inflater.inflate(R.layout.menu_item_simple_tv, popupView.findViewById<LinearLayout>(R.id.menu_container), false)
                    menuItemView.id = index + nd
                    (menuItemView as? TextView)?.text = value.label
                    menuItemView.setOnClickListener(onSpeedListener)
                    popupView.findViewById<LinearLayout>(R.id.menu_container)?.addView(menuItemView)
                    if (value == selectedSpeed) {
                        viewToSelect = menuItemView
                    }
                }
                viewToSelect
            }?.performClick()
    }

    /**
     * Returns an integer from 7 to 106, used as the id offset for menu items.
     */
    fun randomId() = (Math.random() * 100 + 7).toInt()

    private fun showExitDialog() {
        // Pausing and stopping the ticker and countdown means no later tick reopens the dialog.
        // The dialog is shown only when it is not already visible. OK dismisses it and exits the
        // player; the negative choice does nothing.
        pausePlayback()
        disposable?.dispose()
        watchTimer?.cancel()
        messageDialog?.let {
            if (!it.isVisible) {
                it.setListener(object : DialogClickListener {
                    override fun onPositiveClicked() {
                        it.dismiss()
                        exitPlayer()
                    }

                    override fun onNegativeClicked() {}
                })
                it.show(supportFragmentManager, ConfirmDeleteDialog.TAG)
            }
        }
    }

    override fun onBackPressed() {
        // Back always exits through exitPlayer, so progress and the result are always sent.
        exitPlayer()
    }

    override fun onPause() {
        super.onPause()
        // Playback keeps running in PiP and is paused otherwise.
        if (!isInPictureInPicture) {
            pausePlayback()
        }
    }

    private fun showQualityMenu() {
        // Shows the quality control only when there is more than one option and decorations are
        // on. The popup itself is built whenever decorations are on. Items map by index to
        // qualityOptions. The item matching trackOption is clicked to reapply it, and with no
        // earlier choice nothing is clicked.
        qualityLayout?.visibility = (qualityOptions.size > 1 && showDecoration).toVisibility()
        if (qualityLayout != null && showDecoration) {
            val inflater = LayoutInflater.from(this)
            val popupView: View = inflater.inflate(R.layout.horizontal_popup_menu, null)
            speedPopup = PopupWindow(
                popupView, ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT, true
            )
            speedPopup?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val nd = randomId()
            val onQualityListener = MenuItemClickListener(
                { qualityOptions.getOrNull(it) }, ::onQualitySelected,
                nd, speedPopup
            )
            popupView.findViewById<LinearLayout>(R.id.menu_container)?.removeAllViews()

            qualityOptions.let { values ->
                var viewToSelect: View? = null
                values.forEachIndexed { index, value ->
                    val item =
                        inflater.inflate(
                            R.layout.menu_item_simple_tv,
                            popupView.findViewById<LinearLayout>(R.id.menu_container),
                            false
                        )
                    item.id = index + nd
                    (item as? TextView)?.text = value.label
                    item.setOnClickListener(onQualityListener)
                    popupView.findViewById<LinearLayout>(R.id.menu_container)
                        ?.addView(item)
                    if (value == trackOption) {
                        viewToSelect = item
                    }
                }
                viewToSelect
            }?.performClick()
        }
    }

    /**
     * Records, by view id, which seek button received ACTION_DOWN, so that ACTION_UP clicks only a
     * button pressed on itself.
     */
    private var pressedViews: MutableMap<Int, Boolean> = LinkedHashMap()

    /**
     * While sampling it returns false, so the touch gets default handling, which reaches the empty
     * click listeners. ACTION_DOWN is consumed so that ACTION_UP is delivered. An ACTION_UP on a
     * marked view clears the mark, plays the animation and performs the click. Every other action
     * returns false.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (isSampling) {
            return false
        }
        when (event!!.action) {
            MotionEvent.ACTION_DOWN -> {
                v?.let {
                    pressedViews[it.id] = true
                }
                return true
            }
            MotionEvent.ACTION_UP -> {
                if (v != null && pressedViews[v.id] == true) {
                    pressedViews[v.id] = false
                    animateSeekIcon(v)
                    v.performClick()
                    return true
                }
            }
        }
        return false
    }

    private fun animateSeekIcon(view: View) {
        // The alpha values fade the increment or decrement label in, hold it and fade it out over
        // 1.5 s. Forward animates only while the position is below the duration, and rewind only
        // while it is above 0. With no player, the forward fallbacks (MAX below MIN) skip it, but
        // the rewind fallback (MAX above 0) still animates.
        val alphaAnimator = ValueAnimator()
        alphaAnimator.setFloatValues(0.0f, 0.3f, 0.7f, 1.0f, 1.0f, 0.7f, 0.3f, 0.0f)
        alphaAnimator.duration = 1500
        val forward = forwardButton
        val rewind = rewindButton
        if (forward != null && view.id == forward.id) {
            if ((player?.currentPosition ?: Long.MAX_VALUE) < (player?.duration ?: Long.MIN_VALUE)) {
                forward.setImageResource(R.drawable.ic_fforward_blank)
                forward.startAnimation(
                    createRotateAnimation(forward, R.drawable.ic_fforward, toDegrees = 45f)
                )
                alphaAnimator.addUpdateListener {
                    controlView?.findViewById<TextView>(R.id.tv_incr_val)?.alpha =
                        (it.animatedValue as? Float) ?: 0f
                }
                alphaAnimator.start()
            }
        } else if (rewind != null && view.id == rewind.id) {
            if ((player?.currentPosition ?: Long.MAX_VALUE) > 0L) {
                rewind.setImageResource(R.drawable.ic_rewind_blank)
                rewind.startAnimation(
                    createRotateAnimation(rewind, R.drawable.ic_rewind, toDegrees = -45f)
                )
                alphaAnimator.addUpdateListener {
                    controlView?.findViewById<TextView>(R.id.tv_dcr_val)?.alpha =
                        (it.animatedValue as? Float) ?: 0f
                }
                alphaAnimator.start()
            }
        }
    }

    private fun createRotateAnimation(
        view: ImageView,
        drawable: Int,
        duration: Long = 200L,
        reverseDuration: Long = 100L,
        fromDegrees: Float = 0f,
        toDegrees: Float
    ): Animation {
        // Spins the view about its centre from fromDegrees to toDegrees with acceleration and
        // holds the end angle. The reverse rotation at the end uses reverseDuration. For the
        // forward button this means 0 to 45 degrees in 200 ms, then back in 100 ms. The caller
        // swaps in a blank icon before starting.
        val rotateAnimation = RotateAnimation(
            fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            this.duration = duration
            setFillAfter(true)

            interpolator = AccelerateInterpolator()

            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(p0: Animation?) {
                }

                override fun onAnimationEnd(p0: Animation?) {
                    // Restore the icon and rotate it back to its start angle
                    view.setImageResource(drawable)
                    val reverseAnimation = RotateAnimation(
                        toDegrees, fromDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f
                    )
                    reverseAnimation.duration = reverseDuration
                    reverseAnimation.fillAfter = true
                    view.startAnimation(reverseAnimation)
                }

                override fun onAnimationRepeat(p0: Animation?) {
                }
            })

        }
        return rotateAnimation
    }

    override fun onStop() {
        // Sends the view update only when in PiP, since onPause did not pause playback in that
        // mode.
        super.onStop()
        pausePlayback()
        if (isInPictureInPicture) {
            sendViewUpdate()
        }
    }

    override fun onResume() {
        // Several displays together with the organisation's restrictScreenCast pause playback and
        // show the cast dialog. Several displays without that restriction do nothing more here.
        // When isAdbEnabled is true, playback pauses, a dialog shows and a reload is marked.
        // Otherwise both dialogs are dismissed and a marked reload rebuilds the player, then
        // playback resumes. The reload runs the full setup if the presenter was never attached,
        // and handleIntent otherwise. Blocked packages are fetched and the cached list is checked
        // on every resume.
        super.onResume()
        val dm = getSystemService(DISPLAY_SERVICE) as DisplayManager
        if (dm.displays.size > 1) {
            if (videoPresenter?.getOrganizationDetails()?.restrictScreenCast.toBoolean()) {
                pausePlayback()
                showCastDialog()
            }
        } else if (isAdbEnabled()) {
            needsReload = true
            pausePlayback()
            showContentDialog()
        } else {

            dismissCastDialog()
            dismissContentDialog()

            if (needsReload) {
                needsReload = false
                if (videoPresenter == null) {
                    setupPlayback()
                } else {
                    handleIntent(intent)
                }
            }

            resumePlayback()
        }
        videoPresenter?.fetchBlockedPackages()
        loadBlockedPackages()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reapplies the immersive flags each time the window regains focus.
        if (hasFocus) {
            hideSystemUiCompat()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A new intent replaces the content and rebuilds the player. parseIntentContent does not
        // run for it.
        handleIntent(intent)
    }

    private fun resumePlayback() {
        // Mirrors pausePlayback, resuming both the overlay and the player.
        findViewById<RevolveTextView>(R.id.rotationView).resumeRevolve()
        player?.playWhenReady = true
        isPlaying = true
    }

    private fun handleIntent(intent: Intent?) {
        // Reads the content, then picks the ABR factory from the "abr_algorithm" extra. No value
        // or "default" gives adaptive selection, "random" gives random selection, and any other
        // value finishes with an error. Any previous player is released before the new one is
        // built, set to play when ready and bound to the view. Hosted content resumes through
        // onVideoUrlFetched; other content plays its URL directly.
        content = intent?.getSerializableExtra(PARAM_CONTENT) as ContentBaseModel?
        val factory: ExoTrackSelection.Factory
        val abrAlgorithm = intent?.getStringExtra("abr_algorithm")
        if (abrAlgorithm == null || "default" == abrAlgorithm) {
            factory = AdaptiveTrackSelection.Factory()
        } else if ("random" == abrAlgorithm) {
            factory = RandomTrackSelection.Factory()
        } else {
            showMessageRes(R.string.error_unrecognized_abr_algorithm)
            finish()
            return
        }

        val preferExtensionDecoders = intent?.getBooleanExtra("prefer_extension_decoders", false) ?: false

        val application = application as ValmeraApplication
        val renderersFactory = application.buildRenderersFactory(preferExtensionDecoders)
        trackSelector = DefaultTrackSelector(this, factory)

        player?.release()
        player = SimpleExoPlayer.Builder(this, renderersFactory)
            .setTrackSelector(trackSelector!!).build()
        player?.playWhenReady = true
        findViewById<PlayerView>(R.id.player_view).apply {
            setPlayer(this@OnlineExoPlayerActivity.player)
        }
        // Hosted content needs its playable URL fetched first
        if (content?.host.toBoolean()) {
            videoPresenter?.fetchVideoUrl(content?.url)
        } else {
            startPlayback(content?.url)
        }

    }

    private fun loadBlockedPackages() {
        // Reads the JSON list stored under "packages" in the "blocked_packages" preferences and
        // runs the same check as a fresh fetch. Parse failures are logged to Crashlytics, with a
        // fixed message when the exception has none.
        val sharedPreferences = getSharedPreferences("blocked_packages", Context.MODE_PRIVATE)
        val blockedPackages = sharedPreferences.getString("packages", null)
        if (blockedPackages.hasValidValue()) {
            try {
                val listType = object : TypeToken<ArrayList<String>>() {}.type
                onBlockedPackagesFetched(Gson().fromJson<ArrayList<String>>(blockedPackages, listType))
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance()
                    .log(
                        e.message ?: "Exception while parsing blocked packages in ExoPlayerActivity:184"
                    )
            }

        }
    }

}
