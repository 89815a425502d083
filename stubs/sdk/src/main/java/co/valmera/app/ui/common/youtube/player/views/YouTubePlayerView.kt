// Stand-in for the YouTube player view library (an outside player, not served here): only the members this app calls; no network.
package co.valmera.app.ui.common.youtube.player.views

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import co.valmera.app.ui.common.youtube.player.YouTubePlayer
import co.valmera.app.ui.common.youtube.player.listeners.FullscreenListener
import co.valmera.app.ui.common.youtube.player.listeners.YouTubePlayerListener

/**
 * The player view. Once initialized, each listener added hears onReady on the main looper, as the
 * library reports it when its player has loaded; the player keeps its video and state, and every
 * listener hears state changes. It pauses when the screen stops and releases when it is destroyed.
 */
class YouTubePlayerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs), LifecycleEventObserver {

    private val listeners = ArrayList<YouTubePlayerListener>()
    private val handler = Handler(Looper.getMainLooper())
    private var initialized = false
    private var fullscreen = false
    private var fullscreenListener: FullscreenListener? = null
    private val player = Player()

    private inner class Player : YouTubePlayer {
        var videoId: String? = null
        var state = YouTubePlayer.State.UNSTARTED

        override fun play() {
            if (videoId != null) changeState(YouTubePlayer.State.PLAYING)
        }

        override fun pause() {
            if (state == YouTubePlayer.State.PLAYING) changeState(YouTubePlayer.State.PAUSED)
        }

        override fun loadVideo(videoId: String, startSeconds: Float) {
            this.videoId = videoId
            changeState(YouTubePlayer.State.PLAYING)
        }

        override fun cueVideo(videoId: String, startSeconds: Float) {
            this.videoId = videoId
            changeState(YouTubePlayer.State.CUED)
        }

        override fun setPlaybackRate(rate: Float) {}

        override fun addControls(controls: YouTubePlayerListener): Boolean = addYouTubeListener(controls)

        private fun changeState(newState: YouTubePlayer.State) {
            state = newState
            for (listener in ArrayList(listeners)) listener.onStateChange(this, newState)
        }
    }

    /** Starts the player; the HTML player takes the org's key, the native one none. */
    fun initialize(apiKey: String?) {
        initialized = true
    }

    /** Replaces the player's own controls with the layout and answers its root view. */
    fun inflateCustomLayout(layoutId: Int): View {
        removeAllViews()
        return LayoutInflater.from(context).inflate(layoutId, this, true)
    }

    fun addYouTubeListener(listener: YouTubePlayerListener): Boolean {
        if (listeners.contains(listener)) return false
        listeners.add(listener)
        if (initialized) handler.post { if (listeners.contains(listener)) listener.onReady(player) }
        return true
    }

    fun setFullscreenListener(listener: FullscreenListener) {
        fullscreenListener = listener
    }

    fun enterFullscreen() {
        if (fullscreen) return
        fullscreen = true
        fullscreenListener?.onEnterFullscreen()
    }

    fun exitFullscreen() {
        if (!fullscreen) return
        fullscreen = false
        fullscreenListener?.onExitFullscreen()
    }

    fun isFullscreen(): Boolean = fullscreen

    /** Stops playback and drops the listeners; listeners added later hear onReady again. */
    fun release() {
        player.pause()
        listeners.clear()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_STOP -> player.pause()
            Lifecycle.Event.ON_DESTROY -> release()
            else -> {}
        }
    }
}
