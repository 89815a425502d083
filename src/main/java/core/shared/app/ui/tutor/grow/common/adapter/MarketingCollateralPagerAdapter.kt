package core.shared.app.ui.tutor.grow.common.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import core.shared.app.ui.tutor.grow.common.posters.PostersFragment
import core.shared.app.ui.tutor.grow.common.videos.GrowVideosFragment

/**
 * The two tabs of the marketing collateral screen: posters (0) and videos (1), each showing the
 * category's items (all when category is null). screenPosition is the tab the screen opened on.
 */
class MarketingCollateralPagerAdapter(
    activity: FragmentActivity,
    val screenPosition: String,
    private val category: String?
) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment =
        if (position == 0) PostersFragment.newInstance(category) else GrowVideosFragment.newInstance(category)
}
