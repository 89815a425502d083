package co.valmera.app.ui.tutor.batchdetails.resources.controls

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import co.valmera.app.ui.common.youtube.player.YouTubePlayer
import co.valmera.app.ui.common.youtube.player.listeners.BasePlayerListener
import co.valmera.app.ui.common.youtube.player.listeners.FullscreenListener
import co.valmera.app.ui.common.youtube.player.views.YouTubePlayerView
import co.valmera.vs.R

/**
 * The resource player's own controls over the YouTube player: play/pause, fullscreen (which turns
 * the screen to landscape) and, when allowed, the playback speed. The screen hears each fullscreen
 * change.
 */
class PlayerControls(
    private val activity: Activity,
    customView: View,
    private val player: YouTubePlayer,
    private val playerView: YouTubePlayerView,
    private val listener: Listener,
    isSpeedControl: Boolean
) : BasePlayerListener(), FullscreenListener {

    interface Listener {
        fun onFullscreenToggled(fullscreenEnabled: Boolean)
    }

    private val playPause: ImageView = customView.findViewById(R.id.ivPlayPause)
    private val fullscreenButton: ImageView = customView.findViewById(R.id.ivFullscreen)
    private val speed: TextView = customView.findViewById(R.id.tvSpeed)
    private var playing = false
    private var fullscreen = false
    private var speedIndex = SPEEDS.indexOf(1f)

    init {
        playPause.setOnClickListener { if (playing) player.pause() else player.play() }
        fullscreenButton.setOnClickListener {
            if (playerView.isFullscreen()) playerView.exitFullscreen() else playerView.enterFullscreen()
        }
        speed.visibility = if (isSpeedControl) View.VISIBLE else View.GONE
        speed.text = label(SPEEDS[speedIndex])
        speed.setOnClickListener {
            speedIndex = (speedIndex + 1) % SPEEDS.size
            player.setPlaybackRate(SPEEDS[speedIndex])
            speed.text = label(SPEEDS[speedIndex])
        }
    }

    fun setFullscreen(fullscreen: Boolean) {
        this.fullscreen = fullscreen
        fullscreenButton.setImageResource(if (fullscreen) R.drawable.ic_fullscreen_exit else R.drawable.ic_fullscreen)
    }

    fun isFullscreen(): Boolean = fullscreen

    override fun onStateChange(youTubePlayer: YouTubePlayer, state: YouTubePlayer.State) {
        playing = state == YouTubePlayer.State.PLAYING
        playPause.setImageResource(if (playing) R.drawable.ic_pause else R.drawable.ic_play)
    }

    override fun onEnterFullscreen() {
        setFullscreen(true)
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        listener.onFullscreenToggled(true)
    }

    override fun onExitFullscreen() {
        setFullscreen(false)
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        listener.onFullscreenToggled(false)
    }

    private fun label(rate: Float): String = if (rate % 1f == 0f) "${rate.toInt()}x" else "${rate}x"

    companion object {
        private val SPEEDS = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)
    }
}
