// Stand-in for the YouTube player view library (an outside player, not served here): only the members this app calls; no network.
package co.valmera.app.ui.common.youtube.player.utils

import androidx.lifecycle.Lifecycle
import co.valmera.app.ui.common.youtube.player.YouTubePlayer

object YouTubeCueHelper {
    /** Plays the video when the screen is in front (resumed), else only cues it. */
    @JvmStatic
    fun cueVideo(youTubePlayer: YouTubePlayer, lifecycle: Lifecycle, videoId: String, startSeconds: Float) {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) youTubePlayer.loadVideo(videoId, startSeconds)
        else youTubePlayer.cueVideo(videoId, startSeconds)
    }
}
