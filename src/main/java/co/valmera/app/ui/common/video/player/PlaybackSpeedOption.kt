package co.valmera.app.ui.common.video.player

/** A playback speed in the speed menu, e.g. 1.25f shown as "1.25X". */
data class PlaybackSpeedOption(val speed: Float?, val label: String?)
