/*
 * Takes the login identifier and passes it on, and runs guest login through the view model it
 * shares with the activity. onCreateView reads the org settings from the arguments, wires the
 * buttons, and applies any navigation flow that arrived before the view. setNavigationFlow may
 * therefore come before or after the view exists. submit checks the trimmed entry against the
 * current mode before telling the host. A successful guest login opens the role's home and
 * finishes the host activity.
 */
package shared.app.core.ui.common.login

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.databinding.FragmentCredentialsBinding
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.Status
import co.valmera.app.ui.common.extensions.isEmailAddress
import co.valmera.app.ui.common.extensions.isMobileNumber
import co.valmera.app.ui.common.login.LoginBottomSheetActivityViewModel
import co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.toVisibility
import co.valmera.vs.R

/**
 * The login sheet's credentials page: the user's mobile number or email, as the org's login type
 * asks (with a switch to the other one when the org offers it), and guest login when the org
 * allows it. Nothing is sent for an empty or malformed entry.
 */
class CredentialsFragment : BaseFragment() {

    /**
     * Implemented by the host activity (see onAttach); if the host isn't one, a valid entry is
     * simply not passed on.
     */
    interface Listener {
        fun onCredentialsReceived(credentials: String)

        fun openLevel1WithCredentials(credentials: String?)
    }

    companion object {
        private const val PARAM_ORG_SETTINGS = "param_org_settings"

        fun newInstance(settings: OrgSettingsResponse.OrgSettings): CredentialsFragment {
            return CredentialsFragment().apply {
                // Kept in the arguments, so Android restores the settings when the fragment is
                // recreated.
                arguments = Bundle().apply { putSerializable(PARAM_ORG_SETTINGS, settings) }
            }
        }
    }

    private lateinit var binding: FragmentCredentialsBinding
    private lateinit var viewModel: LoginBottomSheetActivityViewModel
    private var listener: Listener? = null
    private var settings: OrgSettingsResponse.OrgSettings? = null
    /**
     * The current input mode. It starts from the org's login type, is flipped by the alternate
     * option, and follows the shape of a prefilled value.
     */
    private var isEmailMode = false

    /** A flow handed over before the view existed; applied once it does. */
    private var pendingFlow: Pair<Int, String?>? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? Listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentCredentialsBinding.inflate(inflater, container, false)
        // Injection has to come first, because it supplies the vmFactory used on the next line.
        getComponent().inject(this)
        // The sheet's own view model, shared with the activity.
        viewModel = ViewModelProvider(requireActivity(), vmFactory)[LoginBottomSheetActivityViewModel::class.java]
        settings = arguments?.getSerializable(PARAM_ORG_SETTINGS) as? OrgSettingsResponse.OrgSettings
        // A loginType of 1 means email; any other value, or missing settings, means mobile.
        isEmailMode = settings?.loginType == 1

        binding.btnContinue.setOnClickListener { submit() }
        binding.tvAlternateOption.visibility = ViewUtils.isStatusYes(settings?.toShowAlternateOption).toVisibility()
        binding.tvAlternateOption.setOnClickListener {
            isEmailMode = !isEmailMode
            // The field is cleared on a switch so text typed for one mode isn't checked against
            // the other.
            binding.etCredentials.setText("")
            updateInputMode()
        }
        binding.tvGuestLogin.visibility = ViewUtils.isStatusYes(settings?.guestLoginEnabled).toVisibility()
        binding.tvGuestLogin.setOnClickListener { viewModel.guestLogin() }
        observeGuestLogin()
        // Sets the labels, hint and country code for the starting mode, and hides any error.
        updateInputMode()
        pendingFlow?.let {
            // Cleared before it is applied, so a flow is applied only once.
            pendingFlow = null
            applyNavigationFlow(it)
        }
        return binding.root
    }

    /**
     * Prefills the entry: a MANUAL flow leaves it open for editing, a PREFILLED one has it ready
     * to continue with.
     */
    fun setNavigationFlow(flow: Pair<Int, String?>) {
        // While there is no view the binding can't be used, so the flow is kept for onCreateView.
        if (view == null) {
            pendingFlow = flow
        } else {
            applyNavigationFlow(flow)
        }
    }

    private fun applyNavigationFlow(flow: Pair<Int, String?>) {
        // Without an identifier nothing changes, not even the mode.
        val credentials = flow.second ?: return
        // An email value switches to email mode; anything else gives mobile mode, even if it isn't
        // a valid number.
        isEmailMode = credentials.isEmailAddress()
        updateInputMode()
        binding.etCredentials.setText(credentials)
        binding.etCredentials.setSelection(credentials.length)
        // A MANUAL flow puts focus on the field for editing; any other flow puts it on Continue.
        if (flow.first == LoginBottomSheetActivity.NAVIGATION_FLOW_MANUAL) {
            binding.etCredentials.requestFocus()
        } else {
            binding.btnContinue.requestFocus()
        }
    }

    private fun updateInputMode() {
        binding.tvCountryCode.visibility = (!isEmailMode).toVisibility()
        binding.tvCredentialsTitle.text = getString(
            if (isEmailMode) R.string.enter_your_email_address else R.string.enter_your_mobile_number)
        binding.etCredentials.hint = getString(if (isEmailMode) R.string.email_address_hint else R.string.mobile_number_hint)
        binding.tvAlternateOption.text = getString(
            if (isEmailMode) R.string.use_mobile_number_instead else R.string.use_email_instead)
        binding.tvCredentialsError.visibility = View.GONE
    }

    private fun submit() {
        val credentials = binding.etCredentials.text.toString().trim()
        // Emptiness is checked first, with a message for the mode, then the format for the current
        // mode only; e.g. "abc" in email mode gives enter_valid_email.
        val error = when {
            credentials.isEmpty() ->
                if (isEmailMode) R.string.please_enter_your_email else R.string.please_enter_your_mobile
            isEmailMode && !credentials.isEmailAddress() -> R.string.enter_valid_email
            !isEmailMode && !credentials.isMobileNumber() -> R.string.enter_valid_mobile
            else -> null
        }
        if (error != null) {
            binding.tvCredentialsError.text = getString(error)
            binding.tvCredentialsError.visibility = View.VISIBLE
            return
        }
        binding.tvCredentialsError.visibility = View.GONE
        // The keyboard is closed before the host moves on to its next page.
        hideKeyboard()
        listener?.onCredentialsReceived(credentials)
    }

    private fun observeGuestLogin() {
        // The observer is tied to the view's lifecycle, so it is removed when the view is
        // destroyed, while the state stays in the activity's view model.
        viewModel.getGuestLoginState().observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                Status.LOADING -> showProgress()
                Status.SUCCESS -> {
                    hideProgress()
                    // With no activity left, progress is still hidden but nothing is opened.
                    val host = activity ?: return@observe
                    resource.data?.let {
                        // homeIntent picks the role's home and clears the task, and finish closes
                        // the login sheet.
                        host.startActivity(OtpPresenter.homeIntent(host, it))
                        host.finish()
                    }
                }
                Status.ERROR -> {
                    hideProgress()
                    onError(resource.message)
                }
            }
        }
    }
}
