/*
 * A profile tab that lists fee payments using the shared ProfileTabFragment loading; it only
 * supplies the empty-list text.
 */
package com.app.core.ui.common.profile.payments

import co.valmera.app.data.model.studentprofile.MetaData
import co.valmera.app.data.model.studentprofile.TabsResponseModel
import co.valmera.vs.R
import com.app.core.ui.common.profile.ProfileTabFragment

/** The profile tab listing the fee payments of the user. */
class PaymentsFragment : ProfileTabFragment() {

    override fun emptyMessage(): String = getString(R.string.no_payments_yet)

    companion object {
        @JvmStatic
        fun newInstance(metaData: MetaData?, tab: TabsResponseModel.Tab?): PaymentsFragment {
            val fragment = PaymentsFragment()
            // No batch code is passed, so openedBatchCode stays null for this tab.
            fragment.arguments = ProfileTabFragment.args(metaData, tab)
            return fragment
        }
    }
}
