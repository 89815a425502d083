package co.valmera.app.ui.common.video.player

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector

/** A quality in the quality menu: its label ("1280 x 720") and the track override that picks it. */
data class TrackOption(
    val label: String?,
    val rendererIndex: Int,
    val selectionOverride: DefaultTrackSelector.SelectionOverride?,
    val type: Int
)
