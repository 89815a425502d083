// Stand-in for the YouTube player view library (an outside player, not served here): only the members this app calls; no network.
package co.valmera.app.ui.common.youtube.player.listeners

import co.valmera.app.ui.common.youtube.player.YouTubePlayer

interface YouTubePlayerListener {
    /** The player is ready for commands. */
    fun onReady(youTubePlayer: YouTubePlayer)

    fun onStateChange(youTubePlayer: YouTubePlayer, state: YouTubePlayer.State)
}
