package co.valmera.app.ui.tutor.upgradepro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.valmera.app.databinding.FragmentUpgradeProBinding
import co.valmera.vs.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.intercom.android.sdk.Intercom

/**
 * Offers a tutor the premium plan for a premium-only feature; upgrading is arranged with support,
 * as from the drawer.
 */
class UpgradeProTutorFragment : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "UpgradeProTutorFragment"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentUpgradeProBinding.inflate(inflater, container, false)
        binding.btnUpgradePro.setOnClickListener {
            Intercom.client().displayMessageComposer(getString(R.string.str_get_premium_text_new))
            dismiss()
        }
        return binding.root
    }
}
