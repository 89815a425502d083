// Stand-in for the YouTube player view library (an outside player, not served here): only the members this app calls; no network.
package co.valmera.app.ui.common.youtube.player

import co.valmera.app.ui.common.youtube.player.listeners.YouTubePlayerListener

/** The player a view hands its listeners in onReady. */
interface YouTubePlayer {
    fun play()

    fun pause()

    /** Loads the video and plays it from startSeconds. */
    fun loadVideo(videoId: String, startSeconds: Float)

    /** Loads the video without playing it. */
    fun cueVideo(videoId: String, startSeconds: Float)

    fun setPlaybackRate(rate: Float)

    /** Custom controls hear the player's state changes. */
    fun addControls(controls: YouTubePlayerListener): Boolean

    /** The player's state, as the iframe API names it. */
    enum class State { UNSTARTED, CUED, PLAYING, PAUSED, ENDED }
}
