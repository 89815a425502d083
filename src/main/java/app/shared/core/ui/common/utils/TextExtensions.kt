package app.shared.core.ui.common.utils

/** Text worth using: not null, not blank and not the word "null". */
fun String?.isValidText(): Boolean = !this.isNullOrBlank() && !this.equals("null", ignoreCase = true)
