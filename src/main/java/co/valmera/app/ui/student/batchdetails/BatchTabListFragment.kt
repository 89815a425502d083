/*
 * Base for batch tabs that list rows built by a subclass. onCreate sets reload as the base
 * fragment's data loader. reload asks the subclass for a request through the host activity's
 * repository, marks the data loaded, subscribes on the host's schedulers and swaps the rows in.
 * The rows list lives in the fragment, not the view, so a recreated view shows the last rows.
 * Requests still running are cleared in onDestroy.
 */
package co.valmera.app.ui.student.batchdetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BaseFragment
import co.valmera.vs.R
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

/**
 * A batch tab that lists rows (a title, a line under it, an optional tap) fetched through the host
 * screen's DataManager. It loads when the host first shows it (onDataChanged) and again on
 * [reload].
 */
abstract class BatchTabListFragment : BaseFragment() {

    /**
     * A null onClick leaves the row untappable.
     */
    class Row(val title: String?, val subtitle: String?, val onClick: (() -> Unit)? = null)

    private val disposables = CompositeDisposable()
    private val rows = ArrayList<Row>()
    private var emptyView: TextView? = null
    private var adapter: RowsAdapter? = null

    /** The text shown while the tab has no rows. */
    protected abstract fun emptyText(): Int

    /** The rows to show; null when there is nothing to ask for yet. */
    protected abstract fun loadRows(dataManager: DataManager): Single<List<Row>>?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Whatever triggers loading in the base fragment ends up in reload.
        setDataLoader { reload() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_batch_tab_list, container, false)
        val list = root.findViewById<RecyclerView>(R.id.rv_tab_items)
        list.layoutManager = LinearLayoutManager(requireContext())
        adapter = RowsAdapter()
        list.adapter = adapter
        emptyView = root.findViewById(R.id.tv_tab_empty)
        emptyView?.setText(emptyText())
        // The empty text appears only after a load, so a tab that has not loaded yet stays blank
        // instead of saying there is nothing.
        emptyView?.visibility = if (rows.isEmpty() && isLoaded) View.VISIBLE else View.GONE
        return root
    }

    fun reload() {
        val host = hostActivity ?: return
        // With no host or no request, the loaded flag is left alone, so a later trigger can try
        // again.
        val request = loadRows(host.userRepository) ?: return
        // Marked loaded before the response arrives. The error path sets it back to false so the
        // tab can be loaded again.
        setDataLoaded(true)
        disposables.add(request
            .subscribeOn(host.schedulerProvider.io())
            .observeOn(host.schedulerProvider.ui())
            .subscribe({ showRows(it) }, { error ->
                setDataLoaded(false)
                onError(RetrofitException.from(error).error)
            }))
    }

    protected fun showRows(newRows: List<Row>) {
        // Replaces the rows rather than appending, so each reload shows only the latest response.
        rows.clear()
        rows.addAll(newRows)
        // Before onCreateView the adapter and empty view are null. The rows are still stored and
        // appear once the view is built.
        adapter?.notifyDataSetChanged()
        emptyView?.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    private inner class RowsAdapter : RecyclerView.Adapter<RowHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder =
            RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_batch_tab_row, parent, false))

        override fun onBindViewHolder(holder: RowHolder, position: Int) {
            val row = rows[position]
            holder.title.text = row.title
            holder.subtitle.text = row.subtitle
            // A null or empty subtitle hides the subtitle view.
            holder.subtitle.visibility = if (row.subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
            val onClick = row.onClick
            // The listener is cleared for rows without a click, because a holder may be reused
            // from a tappable row.
            holder.itemView.setOnClickListener(if (onClick == null) null else View.OnClickListener { onClick() })
        }

        override fun getItemCount(): Int = rows.size
    }

    private class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_row_title)
        val subtitle: TextView = view.findViewById(R.id.tv_row_subtitle)
    }
}
