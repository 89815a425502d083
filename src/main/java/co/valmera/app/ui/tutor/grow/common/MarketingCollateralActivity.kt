/*
 * Hosts a tabbed pager for marketing material, with tab titles taken from the posters and
 * free-resource-videos strings. onCreate inflates a view binding, obtains the view model from
 * vmFactory, styles the toolbar, builds the pager adapter from intent extras and then links the
 * tabs to the pager. The order matters for two reasons. The view model must exist before
 * getViewModel or getBaseComponent is called. The pager adapter must be set before
 * TabLayoutMediator.attach, which throws if the pager has no adapter. The up arrow maps to a back
 * press.
 */
package co.valmera.app.ui.tutor.grow.common

import android.os.Bundle
import android.view.MenuItem
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import co.valmera.app.ui.base.BaseActivity
import co.valmera.vs.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import co.valmera.app.databinding.ActivityMarketingCollateralBinding
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.common.utils.ViewUtils
import core.shared.app.ui.tutor.grow.common.adapter.MarketingCollateralPagerAdapter
import core.shared.app.ui.tutor.grow.common.viewmodel.MarketingCollateralViewModel

class MarketingCollateralActivity : BaseActivity() {
    /**
     * Intent extra keys: the screen position arrives as a string of digits and the category as a
     * plain string.
     */
    companion object{
         const val SCREEN_POSITION_KEY = "PARAM_SCREEN_POSITION"
         const val CATEGORY_INFO = "PARAM_CATEGORY_INFO"
    }

    private lateinit var binding: ActivityMarketingCollateralBinding
    private lateinit var viewModel: MarketingCollateralViewModel
    private var pagerAdapter: MarketingCollateralPagerAdapter? = null

    /**
     * Reads the lateinit view model, so calling it before initViewModel throws
     * UninitializedPropertyAccessException.
     */
    fun getBaseComponent(): ActivityComponent? = viewModel.getFragmentComponent()

    fun setBinding(binding: ActivityMarketingCollateralBinding) {
        this.binding = binding
    }

    fun getBinding() = binding

    fun setViewModel(viewModel: MarketingCollateralViewModel) {
        this.viewModel = viewModel
    }

    override fun getViewModel() = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setBinding(ActivityMarketingCollateralBinding.inflate(layoutInflater))
        setContentView(getBinding().root)

        // initViewModel runs first so that getViewModel is usable, and setupViewPager must run
        // before setupTabLayout.
        initViewModel()
        setupToolbar()
        setupViewPager()
        setupTabLayout()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {

            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun initViewModel() {
        val viewModel =
            ViewModelProvider(this, vmFactory).get(MarketingCollateralViewModel::class.java)
        setViewModel(viewModel)
    }

    // Opens the tab passed in the intent, if any; otherwise the posters are shown by default.
    private fun setupViewPager() {
        val viewPager: ViewPager2 = getBinding().viewPager
        // A valid position string is both passed to the adapter and parsed as the start page. For
        // example, "1" opens the second tab at currentItem 1.
        if(intent.hasExtra(SCREEN_POSITION_KEY) && ViewUtils.isValidString(intent.getStringExtra(SCREEN_POSITION_KEY))){
            pagerAdapter = MarketingCollateralPagerAdapter(this,intent.getStringExtra(SCREEN_POSITION_KEY)?:"SCREEN_POSTER_BY_DEFAULT",intent.getStringExtra(CATEGORY_INFO))
            viewPager.adapter = pagerAdapter
            viewPager.currentItem = intent.getStringExtra(SCREEN_POSITION_KEY)?.toInt()?:0
        }else{
            // Without a usable extra, the adapter gets the default marker and no category, and the
            // pager stays on page 0.
            pagerAdapter = MarketingCollateralPagerAdapter(this,"SCREEN_POSTER_BY_DEFAULT",null)
            viewPager.adapter = pagerAdapter
        }
    }

    private fun setupTabLayout() {
        // The mediator asks configureTab for each position's title and keeps tab selection in step
        // with pager swipes.
        TabLayoutMediator(
            getBinding().tabLayout,
            getBinding().viewPager
        ) { tab, position ->
            configureTab(tab, position)
        }.attach()
    }

    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        // "0".toInt() is simply 0, so only positions 0 and 1 get titles and any further page would
        // get no text.
        when (position) {
            "0".toInt() -> tab.text = resources.getString(R.string.posters)
            "1".toInt() -> tab.text = resources.getString(R.string.view_pager_free_resource_videos)
        }
    }

    private fun setupToolbar() {
        // Clicks on this icon arrive as android.R.id.home in onOptionsItemSelected.
        getBinding().toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(getBinding().toolbar)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
