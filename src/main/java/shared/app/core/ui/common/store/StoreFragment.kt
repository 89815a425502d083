package shared.app.core.ui.common.store

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.valmera.app.databinding.FragmentStoreBinding
import co.valmera.app.ui.base.BaseFragment


/**
 * The store tab: it opens the course listing for the tab's query (and the store tab a link named,
 * if any). With openOnLoad the listing opens as soon as the tab first loads.
 */
class StoreFragment : BaseFragment() {

    private var opened = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentStoreBinding.inflate(inflater, container, false)
        binding.btnBrowseCourses.setOnClickListener { openCourses() }
        return binding.root
    }

    override fun loadData() {
        setDataLoaded(true)
        if (arguments?.getBoolean(PARAM_OPEN_ON_LOAD) == true && !opened) {
            opened = true
            openCourses()
        }
    }

    private fun openCourses() {
        // The course listing is started by name: it is another screen of the store.
        val intent = Intent().setClassName(requireContext(), COURSE_LISTING)
        val args = arguments
        val query = args?.getString(PARAM_QUERY)
        val tabId = args?.getString(PARAM_TAB_ID)
        // The listing needs both; with no query and no tab id it lists every course.
        intent.putExtra("PARAM_QUERY_PARAM", query.orEmpty())
        intent.putExtra("PARAM_TAB_CATEGORY_ID", tabId.orEmpty())
        startActivity(intent)
    }

    companion object {
        private const val COURSE_LISTING = "co.valmera.app.ui.common.videostore.courseListing.CourseListingActivity"
        private const val PARAM_QUERY = "param_query"
        private const val PARAM_TAB_ID = "param_tab_id"
        private const val PARAM_OPEN_ON_LOAD = "param_open_on_load"

        @JvmStatic
        fun newInstance(query: String?, tabId: String?, openOnLoad: Boolean): StoreFragment {
            val fragment = StoreFragment()
            fragment.arguments = Bundle().apply {
                putString(PARAM_QUERY, query)
                putString(PARAM_TAB_ID, tabId)
                putBoolean(PARAM_OPEN_ON_LOAD, openOnLoad)
            }
            return fragment
        }

        @JvmStatic
        fun newInstance(query: String?, openOnLoad: Boolean): StoreFragment = newInstance(query, null, openOnLoad)
    }
}
