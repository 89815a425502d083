@file:JvmName("LoginExt")

package co.valmera.app.ui.common.extensions

import android.animation.ObjectAnimator
import android.util.Patterns
import android.view.View

/** A button that can be tapped only when enabled; a disabled one is shown faded. */
fun View.setButtonEnabled(enabled: Boolean) {
    isEnabled = enabled
    alpha = if (enabled) 1f else 0.5f
}

/** Shakes the view sideways, to draw the eye to an error. */
fun View.shakeView() {
    ObjectAnimator.ofFloat(this, "translationX", 0f, 24f, -24f, 16f, -16f, 8f, -8f, 0f)
        .setDuration(400)
        .start()
}

fun String.isEmailAddress(): Boolean = Patterns.EMAIL_ADDRESS.matcher(trim()).matches()

/** A 10-digit mobile number, without country code (OTPs go to +91 numbers). */
fun String?.isMobileNumber(): Boolean = this != null && length == 10 && all { it.isDigit() }
