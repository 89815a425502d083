package co.valmera.app.ui.common.chatV2.options

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.utils.adapters.BatchDetailPagerAdapter
import co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment
import co.valmera.app.utils.AppConstants
import co.valmera.vs.R
import com.google.android.material.tabs.TabLayout

/**
 * The chat categories, when the home data asks the user to look at them: a tab per kind of
 * conversation (personal chats, groups), each listing the user's conversations of that kind.
 */
class CategoryActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_categories)
        title = getString(R.string.chat_categories_title)
        val pager = findViewById<ViewPager>(R.id.vp_chat_categories)!!
        val adapter = BatchDetailPagerAdapter(supportFragmentManager)
        addCategory(adapter, pager, AppConstants.CONVERSATION_TYPE.ONE_2_ONE, getString(R.string.chat_category_personal))
        addCategory(adapter, pager, AppConstants.CONVERSATION_TYPE.GROUP, getString(R.string.chat_category_groups))
        pager.adapter = adapter
        findViewById<TabLayout>(R.id.tl_chat_categories)!!.setupWithViewPager(pager)
    }

    private fun addCategory(adapter: BatchDetailPagerAdapter, pager: ViewPager, type: AppConstants.CONVERSATION_TYPE, title: String) {
        // A page the fragment manager restored after recreation is reused.
        val page = BatchDetailPagerAdapter.findFragment(supportFragmentManager, pager.id, adapter.count)
            ?: ChatsListFragment.newInstance(true, type.value)
        adapter.addFragment(page, title)
    }

    override fun getViewModel(): ActivityComponent? = null
}
