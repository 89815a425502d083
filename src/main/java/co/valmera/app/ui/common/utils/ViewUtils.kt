package co.valmera.app.ui.common.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import co.valmera.app.utils.AppConstants

object ViewUtils {

    @JvmStatic
    fun isNotEmpty(text: CharSequence?): Boolean = !text.isNullOrEmpty()

    @JvmStatic
    fun isNumber(text: String): Boolean = text.isNotEmpty() && text.all { it.isDigit() }

    @JvmStatic
    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun toVisibility(visible: Boolean): Int = if (visible) View.VISIBLE else View.GONE

    /** Starts the app again from its launcher, in a fresh task. */
    @JvmStatic
    fun restartApp(activity: Activity) {
        val launch = activity.packageManager.getLaunchIntentForPackage(activity.packageName) ?: return
        activity.startActivity(Intent.makeRestartActivityTask(launch.component))
        activity.finishAffinity()
    }

    // region home tabs

    @JvmStatic
    fun isGreaterThan(value: Int, limit: Int): Boolean = value > limit

    @JvmStatic
    fun isSizeAtLeast(size: Int, minimum: Int): Boolean = size >= minimum

    @JvmStatic
    fun isNotBlank(text: CharSequence?): Boolean = !text.isNullOrBlank()

    /** A server flag (STATUS value) that is on. */
    @JvmStatic
    fun isEnabled(flag: Int?): Boolean = flag == AppConstants.STATUS.YES.value

    @JvmStatic
    fun isTrue(flag: Int?): Boolean = isEnabled(flag)

    /** A position that points at an item: not null and not negative. */
    @JvmStatic
    fun isValid(position: Int?): Boolean = position != null && position >= 0

    @JvmStatic
    fun isNotNull(value: Any?): Boolean = value != null

    // endregion

    // region tutor home

    /** A batch code as tutors share it: letters and digits only. */
    @JvmStatic
    fun isValidBatchCode(code: String?): Boolean = !code.isNullOrBlank() && code.all { it.isLetterOrDigit() }

    // endregion

    // region profile and batch students

    @JvmStatic
    fun getVisibility(visible: Boolean): Int = toVisibility(visible)

    /** A share button's label, in bold. */
    @JvmStatic
    fun formatShareText(text: String): CharSequence {
        val label = android.text.SpannableString(text)
        label.setSpan(android.text.style.StyleSpan(android.graphics.Typeface.BOLD), 0, text.length, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return label
    }

    // endregion

    // region login landing

    @JvmStatic
    fun isDisabled(flag: Int?): Boolean = flag == AppConstants.STATUS.NO.value

    @JvmStatic
    fun isEmail(text: String): Boolean = android.util.Patterns.EMAIL_ADDRESS.matcher(text).matches()

    /** A 10-digit mobile number, without country code. */
    @JvmStatic
    fun isPhoneNumber(text: String): Boolean = text.length == 10 && text.all { it.isDigit() }

    // endregion

    // region batch details

    /** A batch video that can be played ("READY"). */
    @JvmStatic
    fun isVideoReady(videoStatus: String?): Boolean = "READY".equals(videoStatus, ignoreCase = true)

    @JvmStatic
    fun isNonEmpty(text: String?): Boolean = !text.isNullOrEmpty()

    /** Whether a size is known and more than [than]. */
    @JvmStatic
    fun isSize(size: Int?, than: Int): Boolean = size != null && size > than

    /** A page position that names no page (below 0). */
    @JvmStatic
    fun isInvalidPosition(position: Int): Boolean = position < 0

    /** A link that came URL-encoded (it holds %xx escapes). */
    @JvmStatic
    fun needsDecoding(url: String?): Boolean = url != null && Regex("%[0-9a-fA-F]{2}").containsMatchIn(url)

    /** The URL-decoded link; the link itself when it cannot be decoded. */
    @JvmStatic
    fun transform(url: String?): String? {
        if (url == null) return null
        return try {
            java.net.URLDecoder.decode(url, "UTF-8")
        } catch (e: IllegalArgumentException) {
            url
        }
    }

    // endregion

    // region login and sign-up

    @JvmStatic
    fun isNotNullOrEmpty(text: String?): Boolean = !text.isNullOrEmpty()

    /** A role a user can sign up with: tutor, student or parent. */
    @JvmStatic
    fun isInvalidRole(type: Int?): Boolean = type != AppConstants.ROLE_TYPE.TUTOR.value
            && type != AppConstants.ROLE_TYPE.STUDENT.value && type != AppConstants.ROLE_TYPE.PARENT.value

    @JvmStatic
    fun isStatusYes(flag: Int?): Boolean = flag == AppConstants.STATUS.YES.value

    /** Shakes the view sideways, to draw the eye to an error. */
    fun View.shake() {
        android.animation.ObjectAnimator.ofFloat(this, "translationX", 0f, 24f, -24f, 16f, -16f, 8f, -8f, 0f)
            .setDuration(400)
            .start()
    }

    // endregion

    // region study material

    @JvmStatic
    fun show(view: View?) {
        view?.visibility = View.VISIBLE
    }

    @JvmStatic
    fun hide(view: View?) {
        view?.visibility = View.GONE
    }

    // endregion

    // region course store

    /** A course's purchasedViaInstallment flag: 1 when it is paid by instalments. */
    @JvmStatic
    fun isInstallmentFlagSet(flag: Int?): Boolean = flag == AppConstants.STATUS.YES.value

    @JvmStatic
    fun isInstallmentPurchased(flag: Int?): Boolean = isInstallmentFlagSet(flag)

    /** Whether the course has an instalment plan. */
    @JvmStatic
    fun hasInstallmentId(installmentId: Int?): Boolean = installmentId != null && installmentId > 0

    // endregion

    // region homework review and YouTube player

    /** Text that is there: not null and not blank. */
    @JvmStatic
    fun isValid(text: String?): Boolean = !text.isNullOrBlank()

    /** The role (AppConstants.ROLE_TYPE value) is a tutor's. */
    @JvmStatic
    fun isTutorRole(role: Int?): Boolean = role == co.valmera.app.utils.AppConstants.ROLE_TYPE.TUTOR.value

    // endregion

    // region grow videos

    /** Text that is there: not null and not blank. */
    @JvmStatic
    fun isValidString(text: String?): Boolean = !text.isNullOrBlank()

    @JvmStatic
    fun visibility(visible: Boolean): Int = toVisibility(visible)

    // endregion
}
