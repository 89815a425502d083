@file:JvmName("FlagExt")

package co.valmera.app.ui.common.utils

/** The server's 0/1 flags: 1 is true. */
fun Int?.isTrue(): Boolean = this == 1

/** Anything but 1 (0, null) is false. */
fun Int?.isFalse(): Boolean = this != 1

fun Int?.isInvalidId(): Boolean = !isValidId()
