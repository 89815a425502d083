// Stand-in for the YouTube player view library (an outside player, not served here): only the members this app calls; no network.
package co.valmera.app.ui.common.youtube.player.listeners

interface FullscreenListener {
    fun onEnterFullscreen()

    fun onExitFullscreen()
}
