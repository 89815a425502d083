/*
 * Loaded tab data flows through onTabLoaded, which passes the name and student status to the
 * host's Callback, keeps the status in isActive and then rebuilds the action row in showActions.
 * The status action opens a ConfirmDialog whose positive click asks tabPresenter to flip the
 * status. onStudentStatusChanged records the result, tells the host and fetches the tab again. The
 * callback is set in onAttach and cleared in onDetach, so calls made while the tab is detached
 * reach no host.
 */
package shared.app.core.ui.common.profile.info

import android.content.Context
import android.view.View
import co.valmera.app.data.model.studentprofile.MetaData
import co.valmera.app.data.model.studentprofile.ProfileTabDataModel
import co.valmera.app.data.model.studentprofile.TabsResponseModel
import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO
import co.valmera.app.ui.common.optionsheet.BottomSheetListener
import co.valmera.app.ui.common.utils.dialogs.ConfirmDialog
import co.valmera.app.utils.AppConstants
import co.valmera.vs.R
import com.app.core.ui.common.profile.ProfileTabFragment

/**
 * The profile tab with the user's details. It keeps the host's header in step with what it loads
 * (name, student status), and offers an admin on someone else's profile to switch a student
 * between active and inactive or to remove the user.
 */
class InfoFragment : ProfileTabFragment() {

    /** The profile screen: told the name and the student status the tab loaded or changed. */
    interface Callback {
        fun showUserName(name: String)
        fun setStudentActive(active: Int)
    }

    /** A home screen showing the tab. */
    interface Listener

    private var callback: Callback? = null
    /**
     * The last known student status. It stays null until a loaded tab carries one, and while it is
     * null the status action stays hidden.
     */
    private var isActive: Int? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        callback = context as? Callback
    }

    override fun onDetach() {
        callback = null
        super.onDetach()
    }

    override fun emptyMessage(): String = getString(R.string.no_details_yet)

    override fun onTabLoaded(data: ProfileTabDataModel.TabData) {
        super.onTabLoaded(data)
        data.name?.let { callback?.showUserName(it) }
        // A null name or status leaves the host's header as it was and keeps the earlier isActive.
        data.isActive?.let {
            isActive = it
            callback?.setStudentActive(it)
        }
        showActions()
    }

    /**
     * Returns without changing anything when metaData or the actions view is missing. Each
     * onTabLoaded runs it again, so the row always follows the latest status.
     */
    private fun showActions() {
        val meta = metaData ?: return
        val actions = actionsView ?: return
        // When canActOn refuses this userId, the whole row is hidden, the remove action included.
        if (!tabPresenter.canActOn(meta.userId)) {
            actions.visibility = View.GONE
            return
        }
        actions.visibility = View.VISIBLE

        val statusAction = actions.findViewById<android.widget.TextView>(R.id.tv_profile_status_action)
        val status = isActive
        // A studentId of -1 hides the status action, even when a status was loaded.
        if (meta.studentId != -1 && status != null) {
            // Any value other than STATUS.YES counts as inactive, so the button then offers to
            // make the student active.
            val active = status == AppConstants.STATUS.YES.value
            statusAction.visibility = View.VISIBLE
            statusAction.text = getString(if (active) R.string.make_inactive else R.string.make_active)
            statusAction.setOnClickListener { confirmStatusChange(meta, active) }
        } else {
            statusAction.visibility = View.GONE
        }

        // Removing goes through the profile screen's own remove entry (id 23), which confirms
        // and then closes the screen.
        actions.findViewById<View>(R.id.tv_profile_remove_action).setOnClickListener {
            (activity as? BottomSheetListener)?.onBottomSheetItemSelected(
                MyBottomSheetDTO(getString(R.string.remove_caps), R.drawable.ic_chat_delete_new, 23), TAG_INFO_ACTIONS
            )
        }
    }

    private fun confirmStatusChange(meta: MetaData, active: Boolean) {
        // The message is the prompt, the name and the target state joined by spaces. A null name
        // leaves two spaces in a row.
        ConfirmDialog(
            requireContext(), 1,
            if (active) R.drawable.ic_unpublish_course else R.drawable.ic_publish_course,
            getString(if (active) R.string.make_inactive else R.string.make_active),
            getString(R.string.are_you_sure_you_want_to_make) + " " + (meta.name ?: "") + " " +
                    getString(if (active) R.string.inactive else R.string.active),
            getString(R.string.okay),
            object : ConfirmDialog.ConfirmDialogListener {
                override fun onPositiveClick(actionType: Int) {
                    // Sends the opposite of the shown state. For example, an active student is
                    // sent STATUS.NO.
                    val newStatus = if (active) AppConstants.STATUS.NO.value else AppConstants.STATUS.YES.value
                    tabPresenter.updateStudentStatus(meta.studentId, newStatus)
                }
            },
            true, getString(R.string.cancel), true
        ).show()
    }

    /**
     * Stores and reports the new status before the reload, so the header and message change at
     * once, then fetch() loads the tab again.
     */
    override fun onStudentStatusChanged(isActive: Int) {
        this.isActive = isActive
        callback?.setStudentActive(isActive)
        showMessageRes(if (isActive == AppConstants.STATUS.YES.value) R.string.student_marked_active else R.string.student_marked_inactive)
        fetch()
    }

    companion object {
        /**
         * Passed with the remove item so the host's BottomSheetListener can tell the selection
         * came from this tab.
         */
        const val TAG_INFO_ACTIONS = "PROFILE_INFO_ACTIONS"

        @JvmStatic
        fun newInstance(metaData: MetaData?, tab: TabsResponseModel.Tab?): InfoFragment {
            val fragment = InfoFragment()
            fragment.arguments = ProfileTabFragment.args(metaData, tab)
            return fragment
        }
    }
}
