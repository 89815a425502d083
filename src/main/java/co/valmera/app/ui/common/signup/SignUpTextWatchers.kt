/*
 * Three watchers share one base that acts only once an edit is finished. Each subclass only
 * chooses which error label of the sign-up binding it hides, and every one of them calls back into
 * the same activity.
 */
package co.valmera.app.ui.common.signup

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import co.valmera.app.databinding.SignUpBinding

/** On each edit of a sign-up field: its error is cleared and Next is re-checked. */
abstract class SignUpFieldWatcher(
    private val error: TextView,
    private val activity: SignUpActivityV2
) : TextWatcher {

    /**
     * Nothing happens before or during an edit; only the finished text matters.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        error.visibility = View.GONE
        // This runs after the label is hidden and the text has changed, so the activity re-checks
        // Next against the field's new content.
        activity.updateNextButtonState()
    }
}

class NameTextWatcher(binding: SignUpBinding, activity: SignUpActivityV2) :
    SignUpFieldWatcher(binding.tvErrorName, activity)

class EmailTextWatcher(binding: SignUpBinding, activity: SignUpActivityV2) :
    SignUpFieldWatcher(binding.tvErrorEmail, activity)

class PhoneTextWatcher(binding: SignUpBinding, activity: SignUpActivityV2) :
    SignUpFieldWatcher(binding.tvErrorPhone, activity)
