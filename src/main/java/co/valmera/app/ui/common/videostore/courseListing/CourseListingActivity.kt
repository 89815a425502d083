/*
 * Shows a searchable, filterable and paged list of store courses, opened either from a deep link
 * or from an intent with category and query extras. onCreate turns the link query or extras into
 * filterParams and multiValueParams, then wires the toolbar, search, category chips, course list
 * and filter sheet. Every reload goes through presenter.fetchCourses with the current search text,
 * filterParams and appliedFilters, and the presenter answers through the CourseListingView
 * callbacks. Those callbacks fill the adapters and toggle visibility. attachPresenter must run
 * before anything touches the presenter, because the injected fields are only set there.
 */
package co.valmera.app.ui.common.videostore.courseListing

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel
import co.valmera.app.data.model.videostore.course.CourseBaseModel
import co.valmera.app.data.model.videostore.course.CourseListModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity
import co.valmera.app.utils.AppConstants
import co.valmera.vs.R
import co.valmera.app.ViewIds
import co.valmera.app.data.analytics.AppTracker
import co.valmera.app.data.local.analytics.UxCamHelper
import co.valmera.app.data.analytics.events.ActionAnalytics
import co.valmera.app.data.remote.config.AppConfig
import co.valmera.app.ui.base.ActivityComponent
import app.shared.core.ui.common.utils.isValidText
import app.shared.core.ui.common.store.courses.CategoryAdapter
import app.shared.core.ui.common.store.courses.CourseListingPresenter
import app.shared.core.ui.common.store.courses.CourseListingView
import app.shared.core.ui.common.store.adapters.CourseAdapter
import app.shared.core.ui.common.store.filters.FilterBottomSheet
import app.shared.core.ui.common.store.filters.GenericFiltersModel
import app.shared.core.ui.common.store.filters.RecipientFilter
import co.valmera.app.utils.CrashLogger
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class CourseListingActivity : BaseActivity(), CourseListingView {

    /**
     * Read from PARAM_CLICKED_SOURCE only when it is valid text, and added to course click
     * analytics when set.
     */
    private var clickSource: String? = null

    private var categoryAdapter: CategoryAdapter? = null
    private var courseAdapter: CourseAdapter? = null
    private var searchSubject: PublishSubject<String>? = null
    private var searchDisposable: Disposable? = null
    private var searchEditText: EditText? = null
    private var filterSheet: FilterBottomSheet? = null
    /**
     * Set when a course detail screen is opened, so onResume fetches page one again and clears it.
     */
    private var refreshOnResume: Boolean = false

    @Inject
    lateinit var presenter: CourseListingPresenter<CourseListingView>

    @Inject
    lateinit var uxCamSingleton: UxCamHelper

    /**
     * True only after a deep link with a non-empty query was parsed; back press then goes to the
     * login landing screen instead of the back stack.
     */
    private var fromDeepLink = false

    private var categoryName: String? = null
    /**
     * Stays -1 unless the extras give an all-digit value or the deep link query has a
     * tabCategoryId; passed to presenter.setSelectedCategory.
     */
    private var tabCategoryId: Int? = -1
    private var queryParam: String? = ""
    private var couponName: String? = ""
    private var couponDiscount: String? = ""
    /**
     * Query key shared by the category chips, pull to refresh and the deep link's multi-value ids.
     */
    private var categoryKey: String = "categoryId"
    /**
     * Category chip ids the user has toggled on, kept as strings so they match the query values.
     */
    private var selectedCategoryIds = HashSet<String>()
    /**
     * Single-valued query params sent with every fetch; multi-value entries are also copied in as
     * bracketed strings such as "[3,7]".
     */
    private val filterParams = HashMap<String, String>()
    /**
     * Multi-value params from the opening query, kept apart so category ids can be restored when
     * the chip selection is emptied or on refresh.
     */
    private val multiValueParams = HashMap<String, HashSet<String>>()
    /**
     * Filter key to serialized selection, rebuilt by updateFilterIndicator and sent with every
     * fetch; a non-empty map lights the filter icon.
     */
    private val appliedFilters = HashMap<String, String>()
    /**
     * The live filter list returned by getFilters and handed to the bottom sheet.
     */
    private val genericFilters = ArrayList<RecipientFilter>()
    private val defaultFilters = ArrayList<RecipientFilter>()

    companion object

    private fun redirectToLogin() {
        startActivity(Intent(this, LoginLandingActivity::class.java))
        finish()
    }

    /**
     * The query string is parsed with AppConfig.getUrl() as the base so Uri can split its keys.
     * For "categoryId=3,7&sort=new", categoryId goes to multiValueParams as {"3","7"}, sort goes
     * to filterParams, and categoryId then enters filterParams as "[3,7]" in the set's iteration
     * order.
     */
    private fun parseQueryParams(queryParam: String) {
        val url = Uri.parse(AppConfig.getUrl() + "?" + queryParam)
        val size = url.queryParameterNames.size

        if (size > 0) {
            for (key in url.queryParameterNames) {
                val value = url.getQueryParameter(key)
                value?.apply {
                    // Bracketed or comma separated values hold several ids
                    if (contains("[") || contains(",")) {
                        // Brackets and spaces are stripped before splitting, so "[3, 7]" and "3,7"
                        // both give {"3","7"}, and duplicate ids collapse.
                        multiValueParams[key] = HashSet(trim().replace("[", "").replace("]", "").replace(" ", "").split(","))
                    } else {
                        filterParams[key] = value
                    }
                }
            }
        }

        if (filterParams.containsKey("tabCategoryId")) {
            // A non-numeric tabCategoryId throws NumberFormatException here; on the deep link path
            // onCreate catches it, logs it and finishes.
            tabCategoryId = filterParams["tabCategoryId"]?.toInt()
        }

        // This runs after the single values are stored, so for a shared key the bracketed
        // multi-value string wins.
        multiValueParams.forEach { it ->
            filterParams[it.key] = it.value.toString().replace(" ", "")
        }
    }

    /**
     * Returns the text after the first '?' and up to any second '?'. For example,
     * "app/courses?tab=2" gives "tab=2", while a null, empty or '?'-free url gives null.
     */
    private fun parseQueryParamsFromUrl(url: String?): String? {
        if (url.isNullOrEmpty()) return null
        else if (url.contains("?")) {
            return url.split("?")[1]
        }

        return null
    }

    override fun getViewModel(): ActivityComponent? = null

    /**
     * A null list changes nothing; an empty list hides the sub-category row.
     */
    override fun onCategoriesLoaded(subCategories: ArrayList<CategoryResponseModel.CategoryResponse>?) {
        subCategories?.let {
            if (subCategories.size > 0) {
                findViewById<LinearLayout>(ViewIds.llSubCategories).visibility = View.VISIBLE
                categoryAdapter?.setCategories(it)
                val rvCategories = findViewById<RecyclerView>(ViewIds.rvCategories)
                rvCategories?.let {
                    // The grid is horizontal, so the span count is the number of rows. More than
                    // 10 categories use two rows, and exactly 10 or fewer use one.
                    if (subCategories.size > 10) {
                        if (rvCategories.layoutManager is StaggeredGridLayoutManager) (rvCategories.layoutManager as StaggeredGridLayoutManager).spanCount = 2
                    } else {
                        if (rvCategories.layoutManager is StaggeredGridLayoutManager) (rvCategories.layoutManager as StaggeredGridLayoutManager).spanCount = 1
                    }
                }
            } else {
                findViewById<LinearLayout>(ViewIds.llSubCategories).visibility = View.GONE
            }
        }
    }

    /**
     * The list is emptied first, so a response whose filters are null leaves no filters and does
     * not change the filter row's visibility.
     */
    override fun onGenericFiltersLoaded(genericFilters: GenericFiltersModel) {
        this.genericFilters.clear()
        genericFilters.data?.filters?.let {
            if (it.size > 0) {
                findViewById<RelativeLayout>(ViewIds.rlFilters).visibility = View.VISIBLE
                getFilters().addAll(it)
            } else {
                findViewById<RelativeLayout>(ViewIds.rlFilters).visibility = View.GONE
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCoursesLoaded(clearData: Boolean, model: CourseListModel) {
        if (clearData) courseAdapter?.clear()
        courseAdapter?.addCourses(model.courseList.courses)
        val courseCountView = findViewById<TextView>(ViewIds.tv_course_count)
        val string = getString(R.string.courses_total_count)
        // Fills the count placeholder in the courses_total_count resource with the server's total,
        // not with the number loaded so far.
        val format = java.lang.String.format(string, model.courseList.totalCount)
        courseCountView.text = format

        if (!TextUtils.isEmpty(model.courseList.categoryIdHeader)) {
            supportActionBar?.title = model.courseList.categoryIdHeader
        }

        // The empty state depends on everything in the adapter, so an empty later page does not
        // hide courses already shown.
        if ((courseAdapter?.getCourses()?.size ?: 0) > 0) {
            findViewById<RecyclerView>(ViewIds.rvCourses).visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.ll_no_content).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(ViewIds.rvCourses).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.ll_no_content).visibility = View.VISIBLE
        }
    }

    override fun showProgress() {
        if (!findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayoutCourses).isRefreshing) findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayoutCourses).isRefreshing = true
    }

    override fun hideProgress() {
        if (findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayoutCourses).isRefreshing) {
            // Turning the spinner off is delayed by 500 ms; if it is already off, nothing is
            // scheduled.
            Handler().postDelayed({
                findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayoutCourses).isRefreshing = false
            }, 500)
        }
    }

    /**
     * A deep link may have no activity behind it, so back goes to the login landing screen, and
     * the flag is cleared so a later back press behaves normally.
     */
    override fun onBackPressed() {
        if (fromDeepLink) {
            redirectToLogin()
            fromDeepLink = false
            return
        }
        super.onBackPressed()

        // The store event is sent only when coupon extras were supplied, and after the default
        // back handling.
        if (couponName.isValidText()) {
            val properties: HashMap<String, Any> = hashMapOf(
                    Pair("ACTION", "Store course listing Back Press"),
                    Pair("couponName", couponName.toString()),
                    Pair("couponDiscount", couponDiscount.toString()))

            AppTracker.trackStoreEvent(this, properties)
        }
    }

    /**
     * Walks the activity's own filter list and serializes each selection into appliedFilters.
     * Option filters become their selected keys, such as "[a,b]". Range filters become
     * "[min,max]".
     */
    private fun updateFilterIndicator(genericFilters: ArrayList<RecipientFilter>) {
        this.genericFilters.forEach { filter ->
            if (filter.selectedOptions.isNotEmpty()) {
                appliedFilters[filter.key] = HashSet(filter.selectedOptions.keys).toString().replace(" ", "")
            } else if (filter.filterType.equals("range", true)) {
                // A range only counts as applied when it differs from its full limits
                if (filter.selectedMax != 0 && !(filter.selectedMin == filter.minLimit && filter.selectedMax == filter.maxLimit)) {
                    appliedFilters[filter.key] = "[${filter.selectedMin}" + "," + "${filter.selectedMax}]"
                } else {
                    appliedFilters.remove(filter.key)
                }
            } else {
                appliedFilters.remove(filter.key)
            }
        }

        if (appliedFilters.size > 0) {
            findViewById<ImageView>(ViewIds.iv_filter).setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary))
            findViewById<View>(ViewIds.dot_view).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(ViewIds.iv_filter).setColorFilter(ContextCompat.getColor(this, R.color.colorSecondaryText))
            findViewById<View>(ViewIds.dot_view).visibility = View.INVISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_listing)
        // Injection and view attachment come first because every branch below calls the presenter.
        attachPresenter()

        // Deep link path. A guest outside store mode, or a link with no query, is sent to login,
        // and any exception while parsing logs the error, shows a message and finishes before the
        // views are set up.
        if (intent.action != null && intent.action == android.content.Intent.ACTION_VIEW) {
            try {
                if (!presenter.isLoggedIn() && !presenter.isStoreMode()) {
                    redirectToLogin()
                } else {
                    val queryParamTemp = parseQueryParamsFromUrl(intent?.data?.toString())
                    if (!TextUtils.isEmpty(queryParamTemp)) {
                        queryParamTemp?.let { parseQueryParams(it) }
                        fromDeepLink = true
                    } else {
                        redirectToLogin()
                    }
                }
            } catch (e: Exception) {
                CrashLogger.logException(e)
                showMessageRes(R.string.error_loading)
                finish()
                return
            }
        } else {
            // Both extras are required, otherwise the screen closes. The tab id is kept only when
            // it is all digits.
            if (intent.hasExtra("PARAM_TAB_CATEGORY_ID") && intent.hasExtra("PARAM_QUERY_PARAM")) {
                queryParam = intent.getStringExtra("PARAM_QUERY_PARAM")
                if (!TextUtils.isEmpty(intent.getStringExtra("PARAM_TAB_CATEGORY_ID")) && TextUtils.isDigitsOnly(intent.getStringExtra("PARAM_TAB_CATEGORY_ID"))) {
                    intent.getStringExtra("PARAM_TAB_CATEGORY_ID")?.let { tabCategoryId = it.toInt() }
                }
                categoryName = intent.getStringExtra("PARAM_TAB_CATEGORY_NAME")
                if (!TextUtils.isEmpty(queryParam)) {
                    queryParam?.let { parseQueryParams(it) }
                } else filterParams["tabCategoryId"] = tabCategoryId.toString()

            } else {
                finish()
                return
            }
        }
        // The search field must exist before setupCourseList, because paging and the click
        // handlers read its text.
        setupToolbar()
        setupSearch()
        setupCategories()
        setupCourseList()
        setupFilters()
        setupLayoutExtras()

        // In store mode the filter icon is hidden unless the presenter reports filters enabled.
        if (presenter.isStoreMode() && !presenter.isFilterEnabled()) findViewById<ImageView>(ViewIds.iv_filter).visibility = View.INVISIBLE

        // Coupon values are read only after setup, because they are used only by the back press
        // analytics.
        if (intent.hasExtra("PARAM_COUPON_NAME")) {
            couponName = intent.getStringExtra("PARAM_COUPON_NAME")
            couponDiscount = intent.getStringExtra("PARAM_COUPON_DISCOUNT")
        }

        if (intent.hasExtra("PARAM_CLICKED_SOURCE") && intent.getStringExtra("PARAM_CLICKED_SOURCE").isValidText()) {
            clickSource = intent.getStringExtra("PARAM_CLICKED_SOURCE")
        }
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

    private fun attachPresenter() {
        activityComponent.inject(this)
        presenter.attachView(this)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(ViewIds.toolbar))
        if (!TextUtils.isEmpty(categoryName))
            supportActionBar?.title = getString(R.string.all_courses_in_category, categoryName)
        else supportActionBar?.title = getString(R.string.courses)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Pull to refresh clears every selected category and filter
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayoutCourses).setOnRefreshListener {
            selectedCategoryIds.clear()
            categoryAdapter?.getSelectedIds()?.clear()
            categoryAdapter?.notifyDataSetChanged()
            if (multiValueParams.containsKey(categoryKey)) {
                multiValueParams[categoryKey]?.let {
                    filterParams[categoryKey] = it.toString().replace(" ", "")
                }
            } else {
                filterParams.remove(categoryKey)
            }
            appliedFilters.clear()
            getFilters().forEach { filter ->
                filter.selectedOptions.clear()
                filter.selectedMin = 0
                filter.selectedMax = 0
            }
            updateFilterIndicator(getFilters())
            searchEditText?.setText("")
        }

        findViewById<ImageView>(ViewIds.iv_filter).setOnClickListener {
            // The sheet gets the live list each time it opens, so it shows the current selections.
            filterSheet?.setFilters(getFilters())
            filterSheet?.show(supportFragmentManager, "GENERIC_FILTER_BOTTOM_SHEET")
        }
    }

    private fun setupSearch() {
        searchEditText = findViewById(R.id.et_search)
        // The watcher is added before the subject exists; the safe call drops any text change that
        // happens earlier.
        searchEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchSubject?.onNext(s.toString().trim())
            }
        })

        searchSubject = PublishSubject.create()
        // Only the last text after 750 ms without typing is fetched, always as page one. An error
        // is printed and ends the subscription, so later typing no longer triggers fetches.
        searchDisposable = searchSubject?.debounce(750, TimeUnit.MILLISECONDS)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    presenter.fetchCourses(true, it, filterParams, appliedFilters, null)
                }, { it.printStackTrace() })
    }

    private fun setupCourseList() {
        // The first page is requested before the adapter is built, with no search text and the
        // params parsed in onCreate.
        presenter.fetchCourses(true, null, filterParams, appliedFilters, null)
        courseAdapter = CourseAdapter(
                this,
                ArrayList(),
                object : CourseAdapter.Listener {
                    override fun onCourseClick(course: CourseBaseModel) {
                        // Analytics run inside the try so a failure there is logged and navigation
                        // still happens.
                        try {
                            val properties: HashMap<String, Any> = hashMapOf(
                                    Pair("ACTION", "Store Course Item Click"),
                                    Pair("courseId", course.id)
                            )
                            course.name?.let { properties.put("courseName", it) }
                            if (presenter.isLoggedIn()) {
                                queryParam?.let {
                                    if (it.contains("categoryId"))
                                        trackCourseEvent("Filtered Course Click", course.id, course.name)
                                }
                                // Logged-in users get PURCHASED or NEW from isPurchased. Guests
                                // get IMPORTED or NON-IMPORTED only for courses whose isOwn is 0.
                                properties.put("course_status", if (course.isPurchased == AppConstants.STATUS.YES.value) "PURCHASED" else "NEW")
                            } else {
                                if (course.isOwn != null && course.isOwn!! == 0) {
                                    properties.put("course_status", if (course.isReselling != null && course.isReselling == AppConstants.STATUS.YES.value) "IMPORTED" else "NON-IMPORTED")
                                }
                            }
                            tabCategoryId?.let {
                                properties.put("tabCategoryId", tabCategoryId.toString())
                            }
                            categoryName?.let {
                                properties.put("tabCategoryName", categoryName.toString())
                            }
                            queryParam?.let {
                                properties.put("tabQueryParam", queryParam.toString())
                            }
                            clickSource?.let {
                                properties.put("clickSource", it)
                            }
                            AppTracker.trackEvent(this@CourseListingActivity, properties)
                            ActionAnalytics.logAction("Store Screen_Store Course Item Click", properties, this@CourseListingActivity)
                        } catch (e: Exception) {
                            CrashLogger.logException(e)
                        }
                        // Set before leaving, so returning from the detail screen reloads the
                        // list.
                        refreshOnResume = true
                        startActivity(Intent(this@CourseListingActivity, OnlineBatchDetailActivity::class.java)
                                .putExtra("PARAM_COURSE_NAME", course.name)
                                .putExtra("PARAM_COURSE_ID", course.id))
                    }
                })
        courseAdapter?.setStoreMode(presenter.isStoreMode())
        val rvCourses = findViewById<RecyclerView>(ViewIds.rvCourses)
        rvCourses?.let {
            rvCourses.adapter = courseAdapter
            rvCourses.layoutManager = LinearLayoutManager(rvCourses.context, RecyclerView.VERTICAL, false)
            rvCourses.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Loads the next page when the last item is visible. With 20 items, last visible
                // index 19 gives 19 + 1 == 20, so a non-clearing fetch runs unless a load is in
                // progress or the presenter reports no more pages.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val totalItemCount = layoutManager.findLastVisibleItemPosition()
                    val isLastItem = recyclerView.adapter != null && totalItemCount + 1 == recyclerView.adapter!!.itemCount
                    if (isLastItem && !presenter.isLoading() && presenter.hasMore()) {
                        presenter.fetchCourses(false, searchEditText?.text.toString(), filterParams, appliedFilters, null)
                    }
                }
            })
        }
    }

    private fun setupFilters() {
        filterSheet = FilterBottomSheet()
        filterSheet?.setListener(object : FilterBottomSheet.Listener {
            // The sheet's list replaces the current one, appliedFilters is rebuilt from it, and
            // page one is fetched with the current search text.
            override fun onFiltersApplied(filters: ArrayList<RecipientFilter>) {
                getFilters().clear()
                getFilters().addAll(filters)
                updateFilterIndicator(getFilters())
                presenter.fetchCourses(true, searchEditText?.text.toString(), filterParams, appliedFilters, null)
            }
        })
        // -1 is passed when tabCategoryId is null.
        presenter.setSelectedCategory(tabCategoryId ?: -1)
    }

    private fun setupCategories() {

        // Category ids from the opening query are handed to the presenter as its category filter.
        if (multiValueParams.containsKey("categoryId")) {
            multiValueParams["categoryId"]?.let { it ->
                presenter.setCategoryFilter(ArrayList(it))
            }
        }

        categoryAdapter = CategoryAdapter(arrayListOf())
        categoryAdapter?.setListener(object : CategoryAdapter.Listener {
            // Tapping a chip toggles its id. When none remain, categoryId falls back to the
            // opening ids or is removed. For example, with opening ids {3,7}, selecting 4 sends
            // "[4]", and tapping 4 again sends "[3,7]".
            override fun onCategoryClick(subCategory: CategoryResponseModel.CategoryResponse) {

                categoryAdapter?.notifyDataSetChanged()

                val selectedCategories = selectedCategoryIds
                if (selectedCategories.contains(subCategory.id.toString())) {
                    selectedCategories.remove(subCategory.id.toString())
                } else {
                    selectedCategories.add(subCategory.id.toString())
                }

                if (selectedCategoryIds.size == 0) {

                    if (multiValueParams.containsKey(categoryKey)) {
                        multiValueParams[categoryKey]?.let { it ->
                            filterParams[categoryKey] = it.toString().replace(" ", "")
                        }
                    } else {
                        filterParams.remove(categoryKey)
                    }
                } else {
                    filterParams[categoryKey] = selectedCategoryIds.toString().replace(" ", "")
                }

                val properties: HashMap<String, Any> = hashMapOf(Pair("ACTION", "Courses Category Clicked"))

                tabCategoryId?.let {
                    properties["tabCategoryId"] = "$tabCategoryId"
                }

                categoryName?.let {
                    properties.put("tabCategoryName", "$categoryName")
                }

                queryParam?.let {
                    properties.put("tabQueryParam", "$queryParam")
                }

                properties.put("categoryName", "${subCategory.name}")

                AppTracker.trackEvent(this@CourseListingActivity, properties)
                // Every chip tap fetches page one with the current search text and filters.
                presenter.fetchCourses(true, searchEditText?.text.toString(), filterParams, appliedFilters, null)
            }
        })
        val rvCategories = findViewById<RecyclerView>(ViewIds.rvCategories)
        rvCategories?.let {
            rvCategories.adapter = categoryAdapter
            // Starts with two horizontal rows; onCategoriesLoaded adjusts the row count once the
            // categories arrive.
            rvCategories.layoutManager = StaggeredGridLayoutManager(2,
                    StaggeredGridLayoutManager.HORIZONTAL)
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared after the fetch, so only the first resume after a course click
        // reloads.
        if (refreshOnResume) {
            presenter.fetchCourses(true, searchEditText?.text.toString(), filterParams, appliedFilters, null)
            refreshOnResume = false
        }
    }

    fun setupLayoutExtras() {
    }

    private fun trackCourseEvent(eventName: String, courseId: Int, courseName: String?) {
        val properties: HashMap<String, Any> = hashMapOf(
                Pair("courseId", courseId))

        courseName?.let { properties.put("courseName", it) }
        uxCamSingleton.logEvent(eventName, properties)
    }

    /**
     * Returns the backing list itself, so callers that clear or add to it change the activity's
     * filters directly.
     */
    fun getFilters(): ArrayList<RecipientFilter> = genericFilters
}
