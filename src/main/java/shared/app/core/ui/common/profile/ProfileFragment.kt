package shared.app.core.ui.common.profile

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.utils.AppConstants
import co.valmera.vs.R
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import shared.app.core.ui.common.HomeListFragment
import shared.app.core.ui.common.HomeRowsAdapter
import shared.app.core.ui.home.screens.HomeScreensViewModel

/**
 * The profile tab of a home: the user's name and contact, and the rows of one of their profile
 * tabs (the one asked for, else the first). A parent gets a tab per child above it; picking one makes that child the selected one
 * (the student the parent's screens show) and shows the child's profile.
 */
open class ProfileFragment : HomeListFragment() {

    /** The home showing the tab; each home acts on the hooks it needs. */
    interface Listener {
        /** The selected child changed, so the user shown in the drawer did. */
        fun onRefresh() {
            onUserNameChanged()
        }

        fun onUserNameChanged() {}

        fun filterItemsByName(name: String) {}

        fun setPlayerState(isPlaying: Boolean) {}

        fun onProfileVisibilityChanged(isVisible: Boolean) {}

        fun onProfileNameChanged(title: String) {}
    }

    private var listener: Listener? = null
    private var userId = -1
    private var children: List<StudentBaseModel> = emptyList()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? Listener
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userId = arguments?.getInt(PARAM_USER_ID, -1) ?: -1
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        val host = activity as? BaseActivity ?: return
        if (host.userRepository.roleType == AppConstants.ROLE_TYPE.PARENT.value) {
            showChildTabs(host)
        }
    }

    override fun emptyMessage(): String = getString(R.string.no_profile_details)

    override fun fetch() {
        val dataManager = dataManager() ?: return
        if (userId == -1) return
        call(dataManager.fetchProfileTabs(userId)) { response ->
            val profile = response.data ?: return@call
            val meta = profile.metaData
            showHeader(meta?.name, listOfNotNull(meta?.mobile, meta?.email).filter { it.isNotEmpty() }.joinToString("  "))
            val wanted = arguments?.getString(PARAM_TAB_NAME)
            val tabName = profile.tabs.firstOrNull { !wanted.isNullOrEmpty() && it.tabName == wanted }?.tabName
                ?: profile.tabs.firstOrNull()?.tabName
            if (tabName == null) {
                showRows(emptyList())
                return@call
            }
            call(dataManager.fetchProfileTab(userId, tabName)) { tab ->
                showRows(tab.data?.items.orEmpty().map { HomeRowsAdapter.Row(it.title, it.subtitle) })
            }
        }
    }

    private fun showChildTabs(host: BaseActivity) {
        val tabs = childTabs ?: return
        val json = host.userRepository.studentsJson
        children = if (json == null) emptyList()
        else Gson().fromJson<ArrayList<StudentBaseModel>>(json, object : TypeToken<ArrayList<StudentBaseModel>>() {}.type).orEmpty()
        if (children.isEmpty()) return
        tabs.visibility = View.VISIBLE
        val selectedId = host.userRepository.selectedStudentId
        for (child in children) {
            tabs.addTab(tabs.newTab().setText(child.name), child.studentId == selectedId)
        }
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = selectChild(host, children[tab.position])

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    /** Makes the child the selected student; the home's batches follow, and the profile shows the child. */
    private fun selectChild(host: BaseActivity, child: StudentBaseModel) {
        if (host.userRepository.selectedStudentId == child.studentId && userId == child.id) return
        host.userRepository.selectedStudentId = child.studentId
        userId = child.id
        ViewModelProvider(host, host.vmFactory)[HomeScreensViewModel::class.java].refreshData()
        listener?.onRefresh()
        reload()
    }

    /** Shows the name as the profile's title. */
    fun updateName(title: String?) {
        titleView?.text = title
    }

    fun setProfileVisible(isVisible: Boolean) {
        header?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /** Keeps the screen on while a video on the profile plays. */
    fun setPlayerState(isPlaying: Boolean) {
        view?.keepScreenOn = isPlaying
    }

    companion object {
        internal const val PARAM_USER_ID = "param_user_id"
        internal const val PARAM_TAB_NAME = "param_tab_name"

        /**
         * @param userId  the user whose profile is shown (for a parent, the selected child)
         * @param tabName the profile tab asked for; "" for the first
         */
        @JvmStatic
        fun newInstance(userId: Int, tabName: String?): ProfileFragment {
            val fragment = ProfileFragment()
            fragment.arguments = Bundle().apply {
                putInt(PARAM_USER_ID, userId)
                putString(PARAM_TAB_NAME, tabName)
            }
            return fragment
        }
    }
}
