/*
 * Checks the trimmed email and passes it to the host activity's Listener, which onAttach picks up.
 * Errors show under the field and stop the hand-off. setInputFocus lets the host move focus and
 * the keyboard in or out.
 */
package shared.app.core.ui.common.login

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import co.valmera.app.databinding.FragmentEnterEmailBinding
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.common.extensions.isEmailAddress
import co.valmera.vs.R

/** The login sheet's email page: a valid email goes on to the credentials page. */
class EnterEmailFragment : BaseFragment() {

    interface Listener {
        fun onEmailEntered(email: String?)
    }

    private lateinit var binding: FragmentEnterEmailBinding
    private var listener: Listener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? Listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentEnterEmailBinding.inflate(inflater, container, false)
        binding.btnContinueEmail.setOnClickListener { submit() }
        return binding.root
    }

    /** Focuses the email field with the keyboard up (true), or drops the focus and the keyboard. */
    fun setInputFocus(focus: Boolean) {
        // Before onCreateView, or after the view is gone, the binding can't be used, so the call
        // does nothing.
        if (view == null) return
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (focus) {
            binding.etEmail.requestFocus()
            // SHOW_IMPLICIT asks for the keyboard as a gentle request, not a forced one.
            imm.showSoftInput(binding.etEmail, InputMethodManager.SHOW_IMPLICIT)
        } else {
            binding.etEmail.clearFocus()
            hideKeyboard()
        }
    }

    private fun submit() {
        val email = binding.etEmail.text.toString().trim()
        // Emptiness is checked before format, so a blank entry gets please_enter_your_email rather
        // than enter_valid_email.
        val error = when {
            email.isEmpty() -> R.string.please_enter_your_email
            !email.isEmailAddress() -> R.string.enter_valid_email
            else -> null
        }
        if (error != null) {
            binding.tvEmailError.text = getString(error)
            binding.tvEmailError.visibility = View.VISIBLE
            return
        }
        binding.tvEmailError.visibility = View.GONE
        hideKeyboard()
        // If the host isn't a Listener, a valid email goes nowhere.
        listener?.onEmailEntered(email)
    }
}
