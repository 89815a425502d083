@file:JvmName("TrackInfoExt")

package co.valmera.app.ui.common.video.extensions

import com.google.android.exoplayer2.trackselection.MappingTrackSelector

/** Whether the mapped tracks hold anything to choose from: a renderer with at least one track group. */
fun MappingTrackSelector.MappedTrackInfo.isValidTrackInfo(): Boolean =
    (0 until rendererCount).any { getTrackGroups(it).length > 0 }
