@file:JvmName("ValueExt")

package co.valmera.app.ui.common.utils

import java.util.Locale
import java.util.concurrent.TimeUnit

/** False for null, blank and the text "null". */
fun String?.hasValidValue(): Boolean = !isNullOrBlank() && !equals("null", ignoreCase = true)

/** Ids start at 1; null, 0 and -1 (invalid) are not ids. */
fun Int?.isValidId(): Boolean = this != null && this > 0

/** The server's flags: 1 is true, anything else (and null) false. */
fun Int?.toBoolean(): Boolean = this == 1

/** Milliseconds as "m:ss", or "h:mm:ss" from an hour; negative counts as 0. */
fun Long.toTimeString(): String {
    val totalSeconds = TimeUnit.MILLISECONDS.toSeconds(coerceAtLeast(0L))
    val hours = totalSeconds / 3600
    val minutes = totalSeconds % 3600 / 60
    val seconds = totalSeconds % 60
    return if (hours > 0) String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
    else String.format(Locale.US, "%d:%02d", minutes, seconds)
}
