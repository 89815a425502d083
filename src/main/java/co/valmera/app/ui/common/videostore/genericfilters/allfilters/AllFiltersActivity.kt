/*
 * Lets the user pick filter values of one type from a paged, searchable list and return them to
 * the caller. onCreate reads the type id, title, mode, prior selection and position from the
 * intent, then wires the toolbar, search box, swipe refresh, scroll paging and adapter to the
 * injected presenter. Every load goes through presenter.fetchFilters, and the presenter answers
 * through showFilters, showProgress and hideProgress. The selectedIds map is shared by the
 * selection callback and the adapter, and the Done button returns it. onDestroy ends the search
 * stream before detaching the presenter.
 */
package co.valmera.app.ui.common.videostore.genericfilters.allfilters

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.widget.EditText

import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.utils.AppConstants
import co.valmera.vs.R

import co.valmera.app.ui.base.ActivityComponent
import core.app.main.ui.common.videostore.genericfilters.GenericFilterAdapter
import core.app.main.ui.common.videostore.genericfilters.allfilters.AllFiltersPresenter
import core.app.main.ui.common.videostore.genericfilters.allfilters.AllFiltersView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import kotlinx.android.synthetic.main.activity_all_filters.*

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

import javax.inject.Inject

class AllFiltersActivity : BaseActivity(), AllFiltersView {

    companion object

    @Inject
    lateinit var presenter: AllFiltersPresenter<AllFiltersView>
    private var title: String? = null
    var type: String? = null
    var adapter: GenericFilterAdapter? = null
    private var disposable: Disposable? = null
    private var searchSubject: PublishSubject<String>? = null
    private var searchEditText: EditText? = null
    /**
     * Stays -1 when the intent has no EXTRA_TYPE_ID and is passed unchanged to every fetchFilters
     * call.
     */
    var typeId = -1
    /**
     * Keyed by NameId.id, so selecting the same item twice keeps a single entry.
     */
    var selectedIds: HashMap<Int, NameId> = HashMap()
    /**
     * getIntExtra falls back to -1, so once an intent is read this holds a number, never null, and
     * is echoed back on Done.
     */
    var position: Int? = null

    override fun getViewModel(): ActivityComponent? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_filters)
        intent?.let {
            typeId = it.getIntExtra("EXTRA_TYPE_ID", -1)
            title = it.getStringExtra("EXTRA_TITLE")
            type = it.getStringExtra("EXTRA_TYPE")
            // Rebuilds the serialized map with typed keys; a key that is not an Int, or a value
            // that is not a NameId, makes the cast throw here.
            selectedIds = if (it.getSerializableExtra("SELECTED_IDS") is HashMap<*, *>) {
                val map = it.getSerializableExtra("SELECTED_IDS") as HashMap<*, *>
                val newMap = HashMap<Int, NameId>()
                for (key in map.keys) {
                    val key2 = key as Int
                    newMap[key2] = map[key] as NameId
                }
                newMap
            } else HashMap<Int, NameId>()
            position = it.getIntExtra("POSITION", -1)
        }

        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(title ?: "")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        searchEditText = findViewById(R.id.et_search)
        searchEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // searchSubject is still null until the end of onCreate, so text changes before
                // then reach nobody.
                searchSubject?.onNext(s?.let { it.toString() } ?: "")
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        activityComponent.inject(this)
        presenter.onAttach(this)

        swipeRefreshLayoutAllFilters.setOnRefreshListener {
            // Clearing the search text afterwards makes the watcher emit an empty query, which
            // reaches fetchFilters again after the 750 ms debounce.
            presenter.fetchFilters(true, null, typeId)
            searchEditText?.setText("")
        }

        rvAllFilters?.addOnScrollListener(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val l = recyclerView.layoutManager as androidx.recyclerview.widget.LinearLayoutManager
                // The +1 turns the zero-based index into a count, e.g. with 20 items the last
                // visible index 19 gives 20, which equals itemCount and triggers the next page.
                val lastVisibleItem = l.findLastVisibleItemPosition() + 1
                // Load the next page once the last item becomes visible
                if (lastVisibleItem == rvAllFilters?.adapter?.itemCount) {
                    if (!presenter.isLoading()) {
                        if (presenter.canLoadMore()) {
                            // Paging reuses the current search text so the next page follows the
                            // active query.
                            presenter.fetchFilters(false, searchEditText?.text.toString(), typeId)
                        }
                    }
                }
            }
        })

        // The type string picks the adapter mode: "check" and "radio" map to their modes, and null
        // or any other value falls back to CHECK.
        adapter = GenericFilterAdapter(-1, false, when {
            type == "check" -> AppConstants.GenericFilter.CHECK
            type == "radio" -> AppConstants.GenericFilter.RADIO
            else -> AppConstants.GenericFilter.CHECK
        }, ArrayList(), object : GenericFilterAdapter.OnFilterSelectedListener{
            override fun onItemsChanged(
                positionInRecycler: Int,
                startIndex: Int,
                endIndex: Int,
                startPosition: Int,
                endPosition: Int
            ) {

            }

            override fun onItemSelected(positionInRecycler: Int, selectedItem: NameId, isChecked: Boolean) {
                // Radio keeps at most one entry, and the full redraw unchecks the row picked
                // before. Any other type is handled as check, matching the adapter mode.
                if (type.equals("radio", true)) {
                    selectedIds.clear()
                    selectedIds[selectedItem.id] = selectedItem
                    adapter?.notifyDataSetChanged()
                } else {
                    if (isChecked) {
                        selectedIds[selectedItem.id] = selectedItem
                    } else {
                        selectedIds.remove(selectedItem.id)
                    }
                }
            }
        })
        // The selection is handed over before any list is loaded, so items from the intent can be
        // shown as selected when rows arrive.
        adapter?.setSelectedItems(selectedIds)

        rvAllFilters?.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
        rvAllFilters?.adapter = adapter
        // Initial load with no query.
        presenter.fetchFilters(false, null, typeId)

        searchSubject = PublishSubject.create<String>()
        searchSubject?.let {
            // Debounce search input before querying
            val observable = it.debounce(750, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            disposable = observable.subscribe(
                    { s: String ->
                        presenter.fetchFilters(false, s, typeId)
                    },
                    { throwable: Throwable ->
                        throwable.printStackTrace()
                    })
        }
        btn_done.setOnClickListener {
            val intent = Intent()
            // Returns the map as the caller's result under the same key it was read from.
            intent.putExtra("SELECTED_IDS", selectedIds)
            intent.putExtra("POSITION", position)
            setResult(RESULT_OK, intent)
            finish()
        }

    }

    /**
     * Called by the presenter; isLoadMore tells the adapter whether the list is a further page or
     * a new one.
     */
    override fun showFilters(isLoadMore: Boolean, list: ArrayList<NameId>) {
        adapter?.updateList(isLoadMore, list)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var returnValue = true
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            else -> returnValue = super.onOptionsItemSelected(item)
        }
        return returnValue
    }

    override fun showProgress() {
        // Checking the current state first skips redundant calls when the indicator is already in
        // the wanted state.
        if (!swipeRefreshLayoutAllFilters.isRefreshing()) {
            swipeRefreshLayoutAllFilters.setRefreshing(true)
        }
    }

    override fun hideProgress() {
        if (swipeRefreshLayoutAllFilters.isRefreshing()) {
            swipeRefreshLayoutAllFilters.setRefreshing(false)
        }
    }

    override fun onDestroy() {
        // Completing the subject and disposing the subscription before onDetach keeps a pending
        // debounced query from reaching the presenter after it is detached.
        searchSubject?.onComplete()
        if (disposable != null) {
            if (!disposable!!.isDisposed) {
                disposable?.dispose()
            }
        }
        presenter.onDetach()
        super.onDestroy()

    }

}
