/*
 * Base class for the home list tabs. A subclass implements fetch, and it can use call() with a
 * DataManager request and hand the results to showRows. The base keeps the full rows, the search
 * text and an optional replacement text. applyFilter recomputes what the adapter and the empty
 * view show whenever any of these, or the views, change. View references are found in
 * onViewCreated and nulled in onDestroyView, which is why each access goes through ?.; the kept
 * rows outlive a view rebuild, while pending requests are cleared with the view.
 */
package shared.app.core.ui.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseFragment
import co.valmera.vs.R
import com.google.android.material.tabs.TabLayout
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

/**
 * A home tab that lists rows (fragment_home_list): an optional header, a search box, an action
 * button and the list. Its data is fetched the first time the home asks the page to load
 * (loadData), and again on reload.
 */
abstract class HomeListFragment : BaseFragment() {

    /**
     * Protected so subclasses can fill or hide these; each one is null before onViewCreated and
     * after onDestroyView.
     */
    protected var childTabs: TabLayout? = null
    protected var header: LinearLayout? = null
    protected var titleView: TextView? = null
    protected var subtitleView: TextView? = null
    protected var searchView: SearchView? = null
    protected var actionButton: Button? = null
    protected var listView: RecyclerView? = null
    private var progressBar: ProgressBar? = null
    private var emptyView: TextView? = null

    /**
     * Taps go through onRowClicked, which subclasses override. The adapter outlives each view and
     * is attached to the new RecyclerView in onViewCreated.
     */
    protected val rowsAdapter = HomeRowsAdapter { onRowClicked(it) }
    protected val disposables = CompositeDisposable()

    /**
     * The unfiltered rows from the last showRows; together with nameFilter and emptyText they hold
     * everything applyFilter needs to redraw.
     */
    private var allRows: List<HomeRowsAdapter.Row> = emptyList()
    private var nameFilter = ""
    /**
     * Text from showEmptyText, such as an error, which takes the place of emptyMessage() while
     * set. showRows resets it to null.
     */
    private var emptyText: String? = null

    /** Fetches the page's data and shows it (showRows). */
    protected abstract fun fetch()

    /** The text shown when there are no rows. */
    protected abstract fun emptyMessage(): String

    protected open fun onRowClicked(row: HomeRowsAdapter.Row) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDataLoader {
            // The flag is set before fetch because applyFilter shows the empty text only once data
            // is marked loaded.
            setDataLoaded(true)
            fetch()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_home_list, container, false)

    override fun onViewCreated(view: View) {
        childTabs = view.findViewById(R.id.tl_home_list)
        header = view.findViewById(R.id.ll_home_list_header)
        titleView = view.findViewById(R.id.tv_home_list_title)
        subtitleView = view.findViewById(R.id.tv_home_list_subtitle)
        searchView = view.findViewById(R.id.sv_home_list)
        actionButton = view.findViewById(R.id.btn_home_list_action)
        progressBar = view.findViewById(R.id.pb_home_list)
        emptyView = view.findViewById(R.id.tv_home_list_empty)
        listView = view.findViewById(R.id.rv_home_list)

        listView?.layoutManager = LinearLayoutManager(view.context)
        listView?.adapter = rowsAdapter
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit to SearchView's default handling; the filter already
            // follows every keystroke.
            override fun onQueryTextSubmit(query: String?): Boolean = false

            override fun onQueryTextChange(newText: String?): Boolean {
                nameFilter = newText.orEmpty()
                applyFilter()
                return true
            }
        })
        // Returning true takes over SearchView's own close handling, so hideSearch clears the
        // query and hides the box.
        searchView?.setOnCloseListener {
            hideSearch()
            true
        }
        // Redraws the kept rows and filter into the new views, so a rebuilt view shows its earlier
        // rows without fetching.
        applyFilter()
    }

    override fun onDestroyView() {
        // Cleared first, so that no pending call() callback reaches the views nulled below. clear,
        // unlike dispose, leaves the composite usable for requests after the next onViewCreated.
        disposables.clear()
        childTabs = null
        header = null
        titleView = null
        subtitleView = null
        searchView = null
        actionButton = null
        progressBar = null
        emptyView = null
        listView = null
        super.onDestroyView()
    }

    /** Fetches again now, or at the next load while the page has no view. */
    fun reload() {
        if (view != null) {
            setDataLoaded(true)
            fetch()
        } else {
            // With no view there is nowhere to show results, so only the loaded flag is reset, for
            // the loader set in onCreate.
            setDataLoaded(false)
        }
    }

    protected fun showRows(rows: List<HomeRowsAdapter.Row>) {
        allRows = rows
        // New rows drop any text left by an earlier showEmptyText.
        emptyText = null
        applyFilter()
    }

    /** Shows text (e.g. the server's error) in place of the rows. */
    protected fun showEmptyText(text: String?) {
        allRows = emptyList()
        emptyText = text
        applyFilter()
    }

    protected fun setProgressVisible(visible: Boolean) {
        progressBar?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    protected fun showHeader(title: String?, subtitle: String?) {
        header?.visibility = View.VISIBLE
        titleView?.text = title
        subtitleView?.text = subtitle
        // Null texts are set as they are; only the subtitle hides when empty, while the header
        // stays visible once shown.
        subtitleView?.visibility = if (subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** Rows whose title or subtitle contains the text, ignoring case; empty text shows all. */
    fun filterByName(name: String) {
        nameFilter = name
        applyFilter()
    }

    fun openSearch() {
        searchView?.visibility = View.VISIBLE
        searchView?.isIconified = false
        searchView?.requestFocus()
    }

    fun hideSearch() {
        searchView?.setQuery("", false)
        searchView?.clearFocus()
        searchView?.visibility = View.GONE
        nameFilter = ""
        applyFilter()
    }

    private fun applyFilter() {
        // isBlank treats a query of only spaces as no filter. Otherwise a row stays if its title
        // or subtitle contains the query, ignoring case. For example, "mat" keeps a row titled
        // "Maths", and a null subtitle counts as empty.
        val shown = if (nameFilter.isBlank()) allRows else allRows.filter {
            it.title.orEmpty().contains(nameFilter, true) || it.subtitle.orEmpty().contains(nameFilter, true)
        }
        rowsAdapter.setRows(shown)
        // The adapter is updated even with no view; the empty view is skipped when it does not
        // exist yet.
        val empty = emptyView ?: return
        // The empty text appears only once data is marked loaded, so a page not yet loaded stays
        // blank. showEmptyText(null) leaves emptyText null, so emptyMessage() is shown instead.
        if (shown.isEmpty() && isDataLoaded()) {
            empty.text = emptyText ?: emptyMessage()
            empty.visibility = View.VISIBLE
        } else {
            empty.visibility = View.GONE
        }
    }

    // region data

    protected fun dataManager(): DataManager? = (activity as? BaseActivity)?.userRepository

    /** Runs an API call off the main thread; its error's message is shown in place of the rows. */
    protected fun <T : Any> call(single: Single<T>, onSuccess: (T) -> Unit) {
        // Outside a BaseActivity the request is never subscribed, and no progress or callback
        // follows.
        val schedulers = (activity as? BaseActivity)?.schedulerProvider ?: return
        setProgressVisible(true)
        // Progress is hidden on both outcomes, and a failure replaces the rows with the error
        // text.
        disposables.add(single.subscribeOn(schedulers.io()).observeOn(schedulers.ui()).subscribe({
            setProgressVisible(false)
            onSuccess(it)
        }, {
            setProgressVisible(false)
            showEmptyText(errorMessage(it))
        }))
    }

    /**
     * Prefers the error text from RetrofitException.from, then the throwable's own message; a null
     * result lets applyFilter fall back to emptyMessage().
     */
    protected fun errorMessage(throwable: Throwable): String? =
        RetrofitException.from(throwable).error ?: throwable.message

    // endregion
}
