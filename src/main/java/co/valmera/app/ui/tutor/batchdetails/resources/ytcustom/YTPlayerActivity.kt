/*
 * Plays one YouTube video in a secure full-screen window with custom controls, counts the seconds
 * watched and can offer a WhatsApp share card. onCreate reads the launch extras, initializes the
 * player view and inflates the custom layout. It also builds a listener that, once the player is
 * ready, creates PlayerControls and cues the video. The listener, the one-second timer and the
 * share bar are set up only when isAdbEnabled() is false. After more than 180 played seconds the
 * timer reveals the share bar, and onDestroy hands the total to YoutubeAnalyticsService. onResume
 * pauses and releases the player while an extra display exists (tutor role) or ADB is enabled,
 * sets pendingPlayerRestore so a later clean resume reattaches the listener, and reruns SafetyNet
 * and blocked-package checks.
 */
package co.valmera.app.ui.tutor.batchdetails.resources.ytcustom

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import co.valmera.app.ValmeraApplication
import co.valmera.app.ViewIds
import co.valmera.app.data.DataManager
import co.valmera.app.data.analytics.AnalyticsTracker
import co.valmera.app.data.model.leaderboard.WhatsAppSharingContent
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.youtube.player.YouTubePlayer
import co.valmera.app.ui.common.youtube.player.listeners.BasePlayerListener
import co.valmera.app.ui.common.youtube.player.utils.YouTubeCueHelper
import co.valmera.app.ui.common.youtube.player.views.YouTubePlayerView
import co.valmera.app.ui.tutor.batchdetails.resources.controls.PlayerControls
import co.valmera.app.ui.tutor.batchdetails.resources.playvideo.youtubeanalytics.YoutubeAnalyticsService
import co.valmera.app.utils.CrashLogger
import co.valmera.app.utils.HarmfulAppChecker
import co.valmera.app.utils.SafetyNetHelper
import co.valmera.app.utils.ShareHelper
import co.valmera.app.utils.Utility
import co.valmera.vs.R
import com.bumptech.glide.Glide
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

class YTPlayerActivity : BaseActivity() {

    companion object {
        /**
         * The extra keys written here must match the ones readIntentExtras reads back.
         */
        fun newIntent(
            context: Context,
            isHtmlBackend: Boolean,
            isSpeedControl: Boolean,
            videoId: String?,
            sourceId: String?,
            source: String?,
            resourceId: Int?,
            shareAbilityData: AppSharingData?
        ): Intent {
            return Intent(context, YTPlayerActivity::class.java)
                .putExtra("PARAM_VIDEO_ID", videoId)
                .putExtra("PARAM_VIDEO_RESOURCE_ID", resourceId)
                .putExtra("PARAM_SOURCE_ID", sourceId)
                .putExtra("PARAM_SOURCE", source)
                .putExtra("PARAM_HTML", isHtmlBackend)
                .putExtra("PARAM_SPEED", isSpeedControl)
                .putExtra("PARAM_SHAREABILITY_DATA", shareAbilityData)
        }
    }

    /**
     * Created once in onCreate and attached by attachListener, both at creation and after a
     * pending restore in onResume.
     */
    var youTubeListener: BasePlayerListener? = null
    /**
     * Stays null until onReady runs, and onConfigurationChanged relies on that null to decide
     * whether to leave fullscreen.
     */
    var playerControls: PlayerControls? = null
    var videoId: String? = null
    var videoResourceId = 0
    var source: String? = null
    var sourceId: String? = null
    var customLayout: View? = null
    /**
     * Incremented only by the timer while isPlaying is true, and reset to 0 once sendWatchDuration
     * has reported it.
     */
    var watchedSeconds = 0
    var isHtml = false
    var isSpeedControl = false
    var timerDisposable: Disposable? = null
    var youTubePlayer: YouTubePlayer? = null

    /**
     * Cancelled in onDestroy; HarmfulPackagesCallback checks isActive, so a late result shows no
     * dialog on a destroyed activity.
     */
    val scope = MainScope()

    var shareData: AppSharingData? = null
    var isPlaying = false
    /**
     * Keeps the share bar from being revealed more than once per activity instance, even if the
     * user closes it.
     */
    var shareBarShown = false

    @Inject
    lateinit var dataManager: DataManager

    /**
     * Set when onResume releases the player, so the next resume with no extra display and no ADB
     * reattaches the listener.
     */
    var pendingPlayerRestore = false

    override fun getViewModel(): ActivityComponent? {
        return null
    }

    fun injectDependencies() {
        activityComponent.inject(this)
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun hideSystemUi() {
        // IMMERSIVE_STICKY lets a swipe reveal the bars briefly before they hide again, and
        // onWindowFocusChanged reapplies these flags whenever focus returns.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                or View.SYSTEM_UI_FLAG_LOW_PROFILE
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    fun applyFullScreen() {
        // Below KitKat only the status bar can be hidden this way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            hideSystemUi()
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        }
    }

    override fun saveBlockedPackages(blockedPackages: ArrayList<String>) {
        super.saveBlockedPackages(blockedPackages)

        // The callback gets this coroutine's scope, so its isActive check fails once
        // scope.cancel() runs in onDestroy.
        scope.launch {
            HarmfulAppChecker(this@YTPlayerActivity).checkPackages(
                blockedPackages,
                HarmfulPackagesCallback(
                    this, this@YTPlayerActivity
                )
            )
        }
    }

    override fun showContentDialog() {
        // The dialog is built once and reused; its only button opens developer settings and
        // finishes this activity.
        if (contentDialog == null) {
            contentDialog = AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.alert)
                .setMessage(R.string.label_content_dialog)
                .setPositiveButton(
                    getString(R.string.go_to_setting)
                ) { dialog, id ->
                    startActivity(Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS))
                    finish()
                }
                .create()
        }
        // onResume can call this on every resume, so the isShowing check avoids calling show on a
        // dialog already visible.
        if (!contentDialog!!.isShowing) {
            contentDialog!!.show()
        }
    }

    fun updateShareBarWidth(orientation: Int) {
        val bar = findViewById<View>(ViewIds.whatsAppShareBar)
        val params = bar.layoutParams
        // Layout params widths are pixels, so landscape gets a fixed 1000 px bar while portrait
        // stretches it across the screen.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = 1000
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        bar.layoutParams = params
    }

    fun loadBlockedPackages() {
        val sharedPreferences = getSharedPreferences(
            "blocked_packages", Context.MODE_PRIVATE
        )
        // The list is stored as a JSON array of package names under "packages"; a missing key
        // yields null and skips the check.
        val blockedPackagesJson = sharedPreferences.getString("packages", null)

        if (ViewUtils.isNotNullOrEmpty(blockedPackagesJson)) {
            try {
                val type = object : TypeToken<ArrayList<String>>() {}.type
                val savedList: ArrayList<String> = Gson().fromJson(blockedPackagesJson, type)
                // Routes through saveBlockedPackages, so every resume also launches the
                // harmful-app check with the stored list.
                saveBlockedPackages(savedList)

            } catch (e: Exception) {
                // Malformed JSON is only logged to Crashlytics, and no package check runs for that
                // resume.
                FirebaseCrashlytics.getInstance()
                    .log(e.message ?: "Exception while parsing blocked packages in ExoPlayerActivity:184")
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Keep player controls state in sync with current orientation
        playerControls?.setFullscreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        // In landscape, fullscreen is entered only once controls exist; portrait always exits; any
        // other orientation exits only when controls exist.
        when {
            playerControls?.isFullscreen() == true -> findViewById<YouTubePlayerView>(ViewIds.youTubePlayerView)?.enterFullscreen()
            newConfig.orientation == Configuration.ORIENTATION_PORTRAIT -> findViewById<YouTubePlayerView>(ViewIds.youTubePlayerView)?.exitFullscreen()
            else -> {
                if (playerControls != null) {
                    findViewById<YouTubePlayerView>(ViewIds.youTubePlayerView)?.exitFullscreen()
                }
            }
        }
        // With system auto-rotate on (value 1), any orientation request is cleared so the sensor
        // drives rotation again; a missing setting reads as 0 and leaves the request unchanged.
        if (android.provider.Settings.System.getInt(
                contentResolver,
                Settings.System.ACCELEROMETER_ROTATION,
                0
            ) == 1) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        updateShareBarWidth(newConfig.orientation)
        super.onConfigurationChanged(newConfig)
    }

    override fun onBackPressed() {
        // A first back press in fullscreen only leaves fullscreen; the next one takes the normal
        // back path.
        if(findViewById<YouTubePlayerView>(ViewIds.youTubePlayerView)?.isFullscreen() == true) {
            findViewById<YouTubePlayerView>(ViewIds.youTubePlayerView)?.exitFullscreen()
            return
        }
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        val displayManager = getSystemService(DISPLAY_SERVICE) as DisplayManager
        // More than one display means the screen may be mirrored. Only tutors are blocked; for
        // other roles this branch neither dismisses dialogs nor resumes playback.
        if (displayManager.displays.size > 1) {
            if (ViewUtils.isTutorRole(dataManager.userRole)) {
                pendingPlayerRestore = true
                youTubePlayer?.pause()
                findViewById<YouTubePlayerView>(ViewIds.youTubePlayerView)?.release()
                showCastDialog()
            }
        } else {
            if (isAdbEnabled()) {
                pendingPlayerRestore = true
                youTubePlayer?.pause()
                findViewById<YouTubePlayerView>(ViewIds.youTubePlayerView)?.release()
                showContentDialog()
            } else {
                dismissCastDialog()
                dismissContentDialog()
                // release() dropped the player on the blocked resume, so the listener is added
                // again to get a fresh onReady.
                if (pendingPlayerRestore) {
                    pendingPlayerRestore = false
                    attachListener()
                }
                // Null-safe: before onReady has stored the player, this does nothing.
                youTubePlayer?.play()
            }
        }
        // SafetyNet is rechecked only when an earlier result exists and the org setting enables
        // retries; a missing apiKey or nonce is passed as an empty string.
        ValmeraApplication.getInstance().safetyNetResult?.let {
            Utility.getInstance().loadOrgSettings(dataManager)?.let { orgSettings ->
                if (orgSettings.safetyNetRetryEnabled == true) {
                    SafetyNetHelper.verify(
                        dataManager, it.apiKey ?: "", it.nonce ?: ""
                    )
                }
            }
        }
        loadBlockedPackages()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            applyFullScreen()
        }
    }

    fun readIntentExtras() {
        // Missing extras become empty strings, 0 or false, but shareData stays null when absent,
        // which turns off every share feature.
        videoId = intent?.getStringExtra("PARAM_VIDEO_ID") ?: ""
        videoResourceId = intent?.getIntExtra("PARAM_VIDEO_RESOURCE_ID", 0) ?: 0
        source = intent?.getStringExtra("PARAM_SOURCE") ?: ""
        sourceId = intent?.getStringExtra("PARAM_SOURCE_ID") ?: ""
        isHtml = intent?.getBooleanExtra("PARAM_HTML", false) ?: false
        isSpeedControl = intent?.getBooleanExtra("PARAM_SPEED", false) ?: false
        shareData = intent.getParcelableExtra("PARAM_SHAREABILITY_DATA")
    }

    fun setupShareButtons() {
        bindShareData()

        // Both handlers hide the bar and resume playback only if the player is not already
        // playing.
        findViewById<AppCompatImageView>(ViewIds.ivCloseButton).setOnClickListener {
            findViewById<View>(ViewIds.whatsAppShareBar).visibility = View.GONE
            if (!isPlaying) youTubePlayer?.play()
        }

        findViewById<LinearLayout>(ViewIds.llShareWhatsAppVideo).setOnClickListener {
            trackEvent("Share on video click ")
            val cardView = findViewById<CardView>(ViewIds.cvContent)
            // Passing 0 for both sizes skips re-measuring, so the card is drawn at its current
            // laid-out size.
            val bitmap = captureViewBitmap(cardView, 0, 0)
            val sharingContent = WhatsAppSharingContent(bitmap, shareData!!.shareText)
            ShareHelper.share(this, sharingContent)
            findViewById<View>(ViewIds.whatsAppShareBar).visibility = View.GONE
            if (!isPlaying) youTubePlayer?.play()
        }
    }

    fun bindShareData() {
        // Without a template nothing is themed, not even themeColor, and the views keep their
        // layout defaults.
        val template = shareData?.template ?: return

        shareData?.themeColor?.let { color ->
            val parsed = Color.parseColor(color)
            findViewById<TextView>(ViewIds.tvOrgName).setTextColor(parsed)
            findViewById<TextView>(ViewIds.tvFooterSubtitle).setTextColor(parsed)
        }

        template.bgImage?.let {
            Glide.with(this).load(it).into(findViewById<ImageView>(ViewIds.bgImage))
        }
        template.frontImage?.let {
            Glide.with(this).load(it).into(findViewById<ImageView>(ViewIds.frontImage))
        }
        template.logo?.let {
            Glide.with(this).load(it).into(findViewById<ImageView>(ViewIds.ivLogo))
        }
        template.textColor?.let {
            val color = Color.parseColor(it)
            findViewById<TextView>(ViewIds.tvTitle1).setTextColor(color)
            findViewById<TextView>(ViewIds.tvTitle2).setTextColor(color)
        }
        template.title1?.let { findViewById<TextView>(ViewIds.tvTitle1).text = it }
        template.title2?.let { findViewById<TextView>(ViewIds.tvTitle2).text = it }
        template.orgName?.let { findViewById<TextView>(ViewIds.tvOrgName).text = it }
        template.footerSubtitle?.let { findViewById<TextView>(ViewIds.tvFooterSubtitle).text = it }
    }

    /**
     * Draws a view into a new ARGB_8888 bitmap. Positive container sizes in dp are measured
     * EXACTLY first; otherwise the view's last measurement is reused. A view never measured (0 by
     * 0) yields a 420 by 420 bitmap.
     */
    fun captureViewBitmap(view: View, containerWidth: Int, containerHeight: Int): Bitmap {
        if (containerWidth > 0 && containerHeight > 0) {
            val widthSpec = View.MeasureSpec.makeMeasureSpec(
                ShareHelper.dpToPx(containerWidth),
                View.MeasureSpec.EXACTLY
            )
            val heightSpec = View.MeasureSpec.makeMeasureSpec(
                ShareHelper.dpToPx(containerHeight),
                View.MeasureSpec.EXACTLY
            )
            view.measure(widthSpec, heightSpec)
        }
        // Layout at the measured size is needed before draw, or the canvas would receive a view
        // with stale or empty bounds.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)

        val bitmap = Bitmap.createBitmap(
            if (view.measuredWidth > 0) view.measuredWidth else 420,
            if (view.measuredHeight > 0) view.measuredHeight else 420,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        val bg = view.background
        if (bg != null) {
            bg.draw(canvas)
        }
        view.draw(canvas)
        return bitmap
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE blocks screenshots and makes the window appear blank in screen recordings
        // and on non-secure displays.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_y_t_player)
        injectDependencies()
        readIntentExtras()
        applyFullScreen()
        // Only the HTML backend gets dataManager.apiKey at initialization; the other path passes
        // null.
        if (isHtml) {
            findViewById<YouTubePlayerView>(ViewIds.youTubePlayerView)?.initialize(dataManager.apiKey)
        } else {
            findViewById<YouTubePlayerView>(ViewIds.youTubePlayerView)?.initialize(null)
        }
        findViewById<YouTubePlayerView>(ViewIds.youTubePlayerView)?.let {
            // Registered as a lifecycle observer so the view gets the activity's lifecycle events.
            lifecycle.addObserver(it)
        }

        customLayout = findViewById<YouTubePlayerView>(ViewIds.youTubePlayerView)?.inflateCustomLayout(R.layout.layout_custom_ytplayer)

        if (customLayout == null) {
            showMessageRes(R.string.something_went_wrong)
            onBackPressed()
        }

        youTubeListener = object : BasePlayerListener(), PlayerControls.Listener {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                this@YTPlayerActivity.youTubePlayer = youTubePlayer
                // Controls are built only when both the player view and the inflated custom layout
                // exist; otherwise playerControls stays null and no controls are added.
                playerControls = findViewById<YouTubePlayerView>(ViewIds.youTubePlayerView)?.let { playerView ->
                    customLayout?.let { customView ->
                        PlayerControls(
                            this@YTPlayerActivity,
                            customView,
                            youTubePlayer,
                            playerView,
                            this,
                            isSpeedControl
                        )
                    }
                }
                playerControls?.let {
                    // The controls also become the view's fullscreen listener, so fullscreen
                    // toggles reach them.
                    youTubePlayer.addControls(it)
                    findViewById<YouTubePlayerView>(ViewIds.youTubePlayerView)?.setFullscreenListener(it)
                }
                if (ViewUtils.isNotNullOrEmpty(videoId)) {
                    // An empty videoId skips cueing, and the player stays loaded with no video.
                    YouTubeCueHelper.cueVideo(youTubePlayer, lifecycle, videoId!!, 0F)
                }
            }

            override fun onStateChange(youTubePlayer: YouTubePlayer, state: YouTubePlayer.State) {
                // Watch seconds count only while the video plays, in either orientation, and the
                // close and share handlers resume a paused video.
                isPlaying = state == YouTubePlayer.State.PLAYING
            }

            override fun onFullscreenToggled(fullscreenEnabled: Boolean) {
            }
        }

        // With ADB on at creation, the listener, timer and share buttons are not set up here; only
        // the dialog appears.
        if (isAdbEnabled()) {
            showContentDialog()
        } else {
            attachListener()
            startTimer()
            if (shareData != null) {
                setupShareButtons()
                updateShareBarWidth(resources.configuration.orientation)
            }
        }
    }

    // Counts the seconds watched while the video plays
    fun startTimer() {
        // timer plus repeat emits about once a second by resubscribing after each tick; ticks are
        // observed on the main thread, so the counter and views change only there.
        timerDisposable = Observable.timer(1, TimeUnit.SECONDS)
            .repeat()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (isPlaying) {
                    Log.i("Duration Watched", (++watchedSeconds).toString())
                    // The bar appears on the first tick past 180 played seconds (the 181st), only
                    // once and only when share data exists.
                    if (watchedSeconds > 60*3 && !shareBarShown && shareData != null) {
                        shareBarShown = true
                        findViewById<View>(ViewIds.whatsAppShareBar).visibility = View.VISIBLE
                    }
                }
            }
    }

    fun attachListener() {
        // A null listener means onCreate has not built it yet, and nothing is attached.
        youTubeListener?.let {
            findViewById<YouTubePlayerView>(ViewIds.youTubePlayerView)?.addYouTubeListener(it)
        }
    }

    fun trackEvent(action: String?) {
        try {
            val map = HashMap<String, Any?>()
            map["ACTION"] = action
            // The numeric resource id is sent, not the YouTube video id, and the source label is
            // fixed.
            map["Video ID"] = videoResourceId
            map["source"] = "Free Study Material"
            AnalyticsTracker.track(map, this)
        } catch (e: Exception) {
            // Analytics failures are logged and swallowed so a click never crashes the share flow.
            CrashLogger.logException(e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The duration is reported before the timer is disposed; a tick cannot land between the
        // two, since both run on the main thread.
        sendWatchDuration()
        timerDisposable?.dispose()
        scope.cancel()
    }

    fun sendWatchDuration() {
        // Nothing is sent for zero seconds. The duration travels as a string, and the reset stops
        // a second call from reporting the same seconds again.
        if (watchedSeconds > 0) {
            val service = Intent(this, YoutubeAnalyticsService::class.java)
            service.putExtra("PARAM_VIDEO_ID", videoId)
            if (ViewUtils.isNotNullOrEmpty(source)) {
                service.putExtra("PARAM_SOURCE", source)
            }
            if (ViewUtils.isNotNullOrEmpty(sourceId)) {
                service.putExtra("PARAM_SOURCE_ID", sourceId)
            }
            service.putExtra("PARAM_DURATION", watchedSeconds.toString())
            startService(service)
            watchedSeconds = 0
        }
    }

    /**
     * Receives the check result with the scope that launched it and the activity whose player and
     * dialog it controls.
     */
    class HarmfulPackagesCallback(val scope: CoroutineScope, val activity: YTPlayerActivity) : HarmfulAppChecker.Callback {
        override fun onHarmfulPackagesFound(harmfulPackageNames: List<String>) {
            // Only a live scope and a non-empty list trigger the warning; an empty result is just
            // logged through Timber.
            if (scope.isActive && harmfulPackageNames.isNotEmpty()) {
                val firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
                val bundle = Bundle()
                bundle.putString("app_name", harmfulPackageNames.joinToString())
                // Logs the comma-joined package names, pauses the video, then shows a
                // non-cancelable dialog listing one package per line whose button finishes the
                // activity.
                firebaseAnalytics.logEvent("recording", bundle)

                activity.youTubePlayer?.pause()
                android.app.AlertDialog.Builder(activity)
                    .setTitle(R.string.warning)
                    .setMessage(
                        activity.getString(R.string.please_uninstall_following_apps) +
                                harmfulPackageNames.joinToString(separator = "\n")
                    )
                    .setCancelable(false)
                    .setPositiveButton(activity.getString(R.string.okay)) { dialog, _ ->
                        dialog?.dismiss()
                        activity.finish()
                    }.show()

            } else {
                Timber.e("No harmful Package Found!")
            }
        }
    }
}
