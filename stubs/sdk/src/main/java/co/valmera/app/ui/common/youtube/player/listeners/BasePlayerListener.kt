// Stand-in for the YouTube player view library (an outside player, not served here): only the members this app calls; no network.
package co.valmera.app.ui.common.youtube.player.listeners

import co.valmera.app.ui.common.youtube.player.YouTubePlayer

/** A listener that overrides only what it needs. */
abstract class BasePlayerListener : YouTubePlayerListener {
    override fun onReady(youTubePlayer: YouTubePlayer) {}

    override fun onStateChange(youTubePlayer: YouTubePlayer, state: YouTubePlayer.State) {}
}
