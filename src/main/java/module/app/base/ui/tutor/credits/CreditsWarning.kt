/*
 * Renders a credits warning into the receiving TextView. The whole message is shown plainly, and
 * the first occurrence of the highlight text is styled bold and in the warning color.
 */
package module.app.base.ui.tutor.credits

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import co.valmera.app.data.model.liveClasses.CreditsExhaustedMessage
import co.valmera.vs.R

/** Shows the credits warning, its highlight text in bold red; hidden without a message. */
fun TextView.formatWarningMessage(warning: CreditsExhaustedMessage, context: Context) {
    val message = warning.message
    // Both null and an empty message hide the view.
    if (message.isNullOrEmpty()) {
        visibility = View.GONE
        return
    }
    val text = SpannableString(message)
    val highlight = warning.highlightText
    // indexOf finds only the first match; if the highlight is absent, start is -1 and the text
    // stays plain. For example, "Only 2 credits left" with highlight "2 credits" gives start 5 and
    // end 14.
    val start = if (highlight.isNullOrEmpty()) -1 else message.indexOf(highlight)
    if (start >= 0) {
        // The !! holds because start is 0 or more only when highlight is non-empty.
        val end = start + highlight!!.length
        text.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.live_credits_warning)), start, end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    setText(text)
    // Set on every call because an earlier call may have hidden the view.
    visibility = View.VISIBLE
}
