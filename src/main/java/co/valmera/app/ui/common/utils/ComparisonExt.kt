@file:JvmName("ComparisonExt")

package co.valmera.app.ui.common.utils

import android.view.View

/** False for null, so a missing size or length never counts as greater. */
fun Int?.isGreaterThan(other: Int): Boolean = this != null && this > other

/** VISIBLE when the condition holds, else GONE. */
fun visibleIf(condition: Boolean): Int = if (condition) View.VISIBLE else View.GONE
