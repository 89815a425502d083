package lib.app.core.ui.common.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.valmera.app.data.model.dynamiccards.Fixed
import co.valmera.app.data.model.tabs.CallHelpModel
import co.valmera.app.databinding.FragmentTutorHomeBinding
import co.valmera.app.ui.base.BaseFragment
import co.valmera.vs.R

/**
 * The tutor's home and grow tabs: a greeting (home) or the grow intro (grow), the current
 * subscription offer when the server sent one, and the help line once the home asks for it.
 */
class TutorHomeFragment : BaseFragment() {

    private var binding: FragmentTutorHomeBinding? = null
    private var callHelp: CallHelpModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentTutorHomeBinding.inflate(inflater, container, false)
        this.binding = binding
        val args = arguments
        bindGreeting()
        val offer = args?.getSerializable(PARAM_OFFER) as Fixed.FixedModel?
        binding.llOffer.visibility = if (offer == null) View.GONE else View.VISIBLE
        binding.tvOfferTitle.text = offer?.title
        binding.tvOfferDescription.text = offer?.description
        binding.btnCallHelp.setOnClickListener { dial() }
        bindCallHelp()
        return binding.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun loadData() {
        setDataLoaded(true)
        if (arguments?.getBoolean(PARAM_REFRESH_ON_SHOW) == true) bindGreeting()
    }

    /** Shows the help line the home got from the server, with a button to call it. */
    fun showCallHelp(model: CallHelpModel) {
        callHelp = model
        bindCallHelp()
    }

    /** Grow shows its intro; home greets the user by name. */
    private fun bindGreeting() {
        val binding = binding ?: return
        val name = getHostActivity()?.userRepository?.userName.orEmpty()
        binding.tvGreeting.text = if (arguments?.getString(PARAM_SCREEN) == SCREEN_GROW) {
            getString(R.string.grow_intro)
        } else {
            getString(R.string.home_greeting, name)
        }
    }

    private fun bindCallHelp() {
        val binding = binding ?: return
        val model = callHelp
        binding.llCallHelp.visibility = if (model == null) View.GONE else View.VISIBLE
        binding.tvCallHelpTitle.text = model?.title
        binding.tvCallHelpDescription.text = model?.description
    }

    private fun dial() {
        val mobile = callHelp?.mobile ?: return
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:+$mobile"))
        if (intent.resolveActivity(requireContext().packageManager) != null) startActivity(intent)
    }

    companion object {
        private const val PARAM_QUERY = "param_query"
        private const val PARAM_OFFER = "param_offer"
        private const val PARAM_REFRESH_ON_SHOW = "param_refresh_on_show"
        private const val PARAM_SCREEN = "param_screen"
        private const val SCREEN_GROW = "SCREEN_GROW"

        /**
         * @param query       the tab's content query
         * @param offer       the user's current subscription offer, or null
         * @param refreshOnShow whether the greeting is read again each time the tab is shown
         * @param screen      SCREEN_HOME or SCREEN_GROW
         */
        @JvmStatic
        fun newInstance(query: String?, offer: Fixed.FixedModel?, refreshOnShow: Boolean, screen: String?): TutorHomeFragment {
            val fragment = TutorHomeFragment()
            fragment.arguments = Bundle().apply {
                putString(PARAM_QUERY, query)
                putSerializable(PARAM_OFFER, offer)
                putBoolean(PARAM_REFRESH_ON_SHOW, refreshOnShow)
                putString(PARAM_SCREEN, screen)
            }
            return fragment
        }
    }
}
