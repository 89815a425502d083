package shared.app.core.ui.common.oldstore

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.valmera.app.databinding.FragmentStoreBinding
import co.valmera.app.ui.base.BaseFragment


/** The earlier store tab: it opens the whole course listing, or the store tab a link named. */
class OldStoreFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentStoreBinding.inflate(inflater, container, false)
        binding.btnBrowseCourses.setOnClickListener {
            // The course listing is started by name: it is another screen of the store.
            val intent = Intent().setClassName(requireContext(), COURSE_LISTING)
            val tabId = arguments?.getString(PARAM_TAB_ID)
            if (!tabId.isNullOrEmpty()) {
                intent.putExtra("PARAM_QUERY_PARAM", "")
                intent.putExtra("PARAM_TAB_CATEGORY_ID", tabId)
            }
            startActivity(intent)
        }
        return binding.root
    }

    override fun loadData() {
        setDataLoaded(true)
    }

    companion object {
        private const val COURSE_LISTING = "co.valmera.app.ui.common.videostore.courseListing.CourseListingActivity"
        private const val PARAM_TAB_ID = "param_tab_id"

        @JvmStatic
        fun newInstance(tabId: String): OldStoreFragment {
            val fragment = OldStoreFragment()
            fragment.arguments = Bundle().apply { putString(PARAM_TAB_ID, tabId) }
            return fragment
        }
    }
}
