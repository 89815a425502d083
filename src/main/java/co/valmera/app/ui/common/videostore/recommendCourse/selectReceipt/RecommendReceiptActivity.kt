/*
 * Shows a paged, searchable and filterable list of recipients for a course and returns the ones
 * the user picks to the calling screen. onCreate reads the extras, then sets up the toolbar,
 * presenter, search, list and filter sheet; the presenter is injected and attached before any step
 * that fetches. Debounced search text, applied filters, scrolling to the end and pull-to-refresh
 * each call presenter.fetchRecipients with the course id, a query and the shared selectedFilters
 * map. The view callbacks onRecipientsLoaded and onFilterDataLoaded feed the adapter and
 * filterList.
 */
package co.valmera.app.ui.common.videostore.recommendCourse.selectReceipt

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.base.ActivityComponent
import app.shared.core.ui.common.store.filters.FilterBottomSheet
import app.shared.core.ui.common.store.filters.GenericFiltersModel as GenericFilters
import app.shared.core.ui.common.store.filters.RecipientFilter
import core.app.main.ui.common.videostore.recommendcourse.RecommendUserAdapter
import app.core.main.ui.common.videostore.recommend.recipients.RecommendUserPresenter
import app.core.main.ui.common.videostore.recommend.recipients.RecommendUserView
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUser
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUserResponseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.vs.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.activity_recommend_receipt.*
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class RecommendReceiptActivity : BaseActivity(), RecommendUserView, FilterBottomSheet.Listener {


    private var disposable: Disposable? = null

    @Inject
    lateinit var presenter: RecommendUserPresenter<RecommendUserView>

    /**
     * Receives the trimmed search text on every keystroke; the debounced subscription in
     * setupSearch turns it into fetches.
     */
    private var searchSubject: PublishSubject<String>? = null

    private var adapter: RecommendUserAdapter? = null
    /**
     * Last total from a response; -1 hides the count label.
     */
    private var count: Int? = -1

    private var screenTitle: String? = null
    /**
     * Recipient fetches and result handling run only when this is 1, which is also the value when
     * the extra is absent.
     */
    private var type: Int = 1
    private var courseId: Int? = -1
    /**
     * Recipients already picked by the caller, preselected in the adapter.
     */
    private var selectedItems: ArrayList<RecommendUser> = ArrayList()

    /**
     * Filter key to a compact list of selected option keys, sent with every filtered fetch and
     * cleared on refresh.
     */
    private val selectedFilters: HashMap<String, String> = HashMap()
    private var filterBottomSheet: FilterBottomSheet? = null
    /**
     * Filter definitions shared by the bottom sheet, onFiltersApplied and the refresh handler.
     */
    private val filterList: ArrayList<RecipientFilter> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommend_receipt)
        // Extras are read first because the toolbar title and the course id used by the later
        // steps come from them.
        readIntentExtras()
        setupToolbar()
        setupPresenter()
        setupSearch()
        setupRecyclerView()
        setupFilterSheet()
    }

    private fun readIntentExtras() {
        if (intent.hasExtra("extra_type")) {
            type = intent.getIntExtra("extra_type", -1)
        }

        if (intent.hasExtra("extra_selected_items")) {
            selectedItems = ArrayList(intent.getParcelableArrayListExtra<RecommendUser>("extra_selected_items"))
        }

        if (intent.hasExtra("extra_title")) {
            screenTitle = intent.getStringExtra("extra_title")
        }

        if (intent.hasExtra("EXTRA_COURSE_ID")) {
            courseId = intent.getIntExtra("EXTRA_COURSE_ID", -1)
        }
    }

    private fun setupPresenter() {
        // Injection must happen before onAttach and before any later setup step uses the
        // presenter.
        activityComponent?.inject(this)
        presenter.onAttach(this)
    }

    private fun setupFilterSheet() {
        filterBottomSheet = FilterBottomSheet()
        filterBottomSheet?.setListener(this)
        presenter.fetchFilters()
    }


    /**
     * Replaces the filters with the sheet's result, rebuilds selectedFilters and reloads from the
     * first page with the current search text.
     */
    override fun onFiltersApplied(filters: ArrayList<RecipientFilter>) {
        filterList.clear()
        filterList.addAll(filters)
        updateFilterState(filterList)

        presenter.fetchRecipients(
            shouldClearList = true,
            courseId ?: -1,
            et_search.text.toString(),
            selectedFilters
        )
    }

    private fun updateFilterState(filterList: ArrayList<RecipientFilter>) {
        filterList.forEach { filter ->
            if (filter.selectedOptions.isNotEmpty()) {
                // For option keys a and b, keys.toString() gives "[a, b]" and removing spaces
                // stores "[a,b]".
                selectedFilters[filter.key] = filter.selectedOptions.keys.toString().replace(" ", "")
            } else {
                selectedFilters.remove(filter.key)
            }
        }

        // The filter icon is tinted and the dot shown whenever at least one filter has selections.
        if (selectedFilters.size > 0) {
            ivFilter.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary))
            dotView.visibility = View.VISIBLE
        } else {
            ivFilter.setColorFilter(ContextCompat.getColor(this, R.color.colorSecondaryText))
            dotView.visibility = View.INVISIBLE
        }
    }

    private fun setupSearch() {
        searchSubject = PublishSubject.create()

        et_search?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchSubject?.onNext(s.toString().trim())
            }
        })

        // debounce waits for 750 ms without new text, so typing "ab" quickly gives one fetch for
        // "ab"; results are handled on the main thread and errors are only printed, which ends the
        // stream.
        disposable = searchSubject?.debounce(750, TimeUnit.MILLISECONDS)?.subscribeOn(Schedulers.io())?.observeOn(
            AndroidSchedulers.mainThread())?.subscribe({
                if (type == 1) {
                    presenter.fetchRecipients(true, courseId ?: -1, it, selectedFilters)
                }
            },
            {
                it.printStackTrace()
            })
    }


    private fun setupToolbar() {
        // Falls back to the string resource when the title extra is missing or empty.
        toolbar.title = if (TextUtils.isEmpty(screenTitle)) getString(R.string.select_recipients) else screenTitle
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupRecyclerView() {
        adapter = RecommendUserAdapter(this, true)
        rv_data.layoutManager = LinearLayoutManager(this)
        rv_data.adapter = adapter
        rv_data.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                // Holds the last visible position, not a count: with 20 items and position 19
                // visible, 19 + 1 == 20 requests the next page.
                val visibleItemCount = linearLayoutManager.findLastVisibleItemPosition()
                // Scrolling can happen before injection, so the lateinit presenter is checked
                // first.
                if (this@RecommendReceiptActivity::presenter.isInitialized) {
                    // Load the next page once the last item becomes visible
                    if (recyclerView.adapter != null && visibleItemCount + 1 == recyclerView.adapter?.itemCount && !presenter.isLoading() && presenter.hasMore()) {
                        if (type == 1) {
                            // Appends the next page, keeping the trimmed query and the current
                            // filters.
                            presenter.fetchRecipients(shouldClearList = false, courseId ?: return, et_search.text.toString().trim(), selectedFilters)
                        }
                    }
                }
            }
        })

        // Initial load with no query and no filters.
        courseId?.run { presenter.fetchRecipients(false, this, "", hashMapOf()) }
        adapter?.setSelected(selectedItems)

        tvFilter.setOnClickListener {
            filterBottomSheet?.setFilters(filterList)
            filterBottomSheet?.show(supportFragmentManager, "GENERIC_FILTER_BOTTOM_SHEET")
        }

        ivFilter.setOnClickListener {
            filterBottomSheet?.setFilters(filterList)
            filterBottomSheet?.show(supportFragmentManager, "GENERIC_FILTER_BOTTOM_SHEET")
        }

        swipe_refresh_layout.setOnRefreshListener {
            // Clearing the text also emits an empty query through the search watcher, so when type
            // is 1 a second, debounced fetch follows 750 ms later.
            et_search.setText("")
            // Emptying every filter's selected options makes updateFilterState remove all keys from
            // selectedFilters and reset the filter icon.
            filterList.forEach { it.selectedOptions.clear() }
            updateFilterState(filterList)
            courseId?.let { presenter.fetchRecipients(true, it, et_search.text.toString(), selectedFilters) }
            // The spinner is stopped at once; showProgress can turn it back on for the fetch
            // above.
            swipe_refresh_layout.isRefreshing = false
            adapter?.refresh()
        }

        btn_done.setOnClickListener { finishWithSelection() }
    }

    private fun finishWithSelection() {
        // Reads the selection from the adapter, which includes the preselected items handed to it.
        val selectedItemsList = adapter?.getSelectedItems()
        if (selectedItemsList.isNullOrEmpty()) {
            showSnackbar(getString(R.string.please_select_atleast_one_recipient))
        } else {
            val resultIntent = Intent()
            // Uses the same key as the input extra, so the caller reads the result back under the
            // key it sent.
            resultIntent.putParcelableArrayListExtra("extra_selected_items", selectedItemsList)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }
    }

    /**
     * isAppendedList maps inversely to updateItems' first argument: a next page passes false, a
     * fresh list passes true; a null list leaves the adapter unchanged.
     */
    override fun onRecipientsLoaded(isAppendedList: Boolean, recipients: RecommendUserResponseModel.RecommendUserResponse?) {
        if (type == 1) {
            presenter.setLoading(false)
            if (isAppendedList) {
                recipients?.list?.let {
                    adapter?.updateItems(false, it)
                }
            } else {
                recipients?.list?.let {
                    adapter?.updateItems(true, it)
                }
            }

            count = recipients?.count
            val countView = tv_count

            // A count of 42 shows "Students (42)"; -1 hides the label.
            if (count != -1) {
                countView.visibility = View.VISIBLE
                countView.text = String.format(Locale.getDefault(), "Students (%d)", count)
            } else {
                countView.visibility = View.GONE
            }

        }

    }

    override fun onFilterDataLoaded(genericFilters: GenericFilters) {
        // Appends the loaded definitions; the sheet shows them the next time it opens.
        genericFilters.data?.filters?.let { filterList.addAll(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Completing the subject stops further emissions before the subscription is disposed.
        searchSubject?.onComplete()
        disposable?.run { if (!isDisposed) dispose() }
    }

    /**
     * Any error shows the message and leaves the screen without setting a result.
     */
    override fun onError(message: String) {
        showSnackbar(message)
        onBackPressed()
    }

    override fun showProgress() {
        // Only switches the spinner on when it is not already running; the null check covers the
        // view not being available.
        if (swipe_refresh_layout != null && !swipe_refresh_layout.isRefreshing)
            swipe_refresh_layout.isRefreshing = true
    }

    override fun hideProgress() {
        if (swipe_refresh_layout != null && swipe_refresh_layout.isRefreshing)
            swipe_refresh_layout.isRefreshing = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow acts as back, so the caller receives no selection.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getViewModel(): ActivityComponent? = null

    companion object {

        /**
         * Puts the extras under the keys readIntentExtras reads; pass type 1 to enable fetching
         * and result handling.
         */
        fun newIntent(context: Context, courseId: Int, title: String, type: Int, selectedItem: ArrayList<RecommendUser>): Intent {
            return Intent(context, RecommendReceiptActivity::class.java)
                .putExtra("extra_type", type)
                .putExtra("EXTRA_COURSE_ID", courseId)
                .putExtra("extra_title", title)
                .putExtra("extra_selected_items", selectedItem)
        }

    }

}
