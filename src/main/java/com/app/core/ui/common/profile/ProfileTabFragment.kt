/*
 * Base of the profile tabs. It reads the profile's metadata, tab and batch code from its
 * arguments, injects and attaches a ProfileTabPresenter when its view is created, and shows the
 * rows the presenter loads in a list, or an empty view with the subclass's message. Loading starts
 * only when the host calls loadData, and the loadRequested and viewBound flags let that call come
 * before or after the view exists. The presenter reports back through the ProfileTabView
 * callbacks; those about batches and student status do nothing here.
 */
package com.app.core.ui.common.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.studentprofile.MetaData
import co.valmera.app.data.model.studentprofile.ProfileTabDataModel
import co.valmera.app.data.model.studentprofile.TabsResponseModel
import co.valmera.app.ui.base.BaseFragment
import co.valmera.vs.R
import javax.inject.Inject

/**
 * A tab of the profile screen: it lists rows about the profile's user. It fetches them the first
 * time the host asks it to load (loadData), and again after a change it made.
 */
abstract class ProfileTabFragment : BaseFragment(), ProfileTabView {

    @Inject
    lateinit var tabPresenter: ProfileTabPresenter

    /**
     * Set in onCreate from the arguments that args() builds; they stay null when the fragment has
     * no arguments.
     */
    protected var metaData: MetaData? = null
    protected var tab: TabsResponseModel.Tab? = null
    protected var openedBatchCode: String? = null

    protected var progressBar: ProgressBar? = null
    protected var emptyView: LinearLayout? = null
    protected var emptyText: TextView? = null
    protected var emptyAction: TextView? = null
    protected var actionsView: LinearLayout? = null
    protected val rowsAdapter = ProfileTabAdapter()

    /**
     * loadRequested records that the host asked for data, and viewBound that the views below were
     * found. fetch runs only once both hold.
     */
    private var loadRequested = false
    private var viewBound = false

    /** The text shown when the tab has no rows. */
    protected abstract fun emptyMessage(): String

    /** Fetches the tab's rows. */
    protected open fun fetch() {
        // With no metadata or no tab name, the tab fetches nothing.
        val userId = metaData?.userId ?: return
        tabPresenter.fetchTab(userId, tab?.tabName ?: return)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            metaData = it.getParcelable(PARAM_META_DATA)
            tab = it.getParcelable(PARAM_TAB)
            openedBatchCode = it.getString(PARAM_BATCH_CODE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_profile_tab, container, false)
        // Injection has to come before tabPresenter is first used on the next line, since it is a
        // lateinit property.
        activityComponent.inject(this)
        tabPresenter.onAttach(this)
        setUp(view as ViewGroup)
        return view
    }

    override fun onViewCreated(view: View) {
        progressBar = view.findViewById(R.id.pb_profile_tab)
        emptyView = view.findViewById(R.id.ll_profile_tab_empty)
        emptyText = view.findViewById(R.id.tv_profile_tab_empty)
        emptyAction = view.findViewById(R.id.tv_profile_tab_action)
        actionsView = view.findViewById(R.id.ll_profile_actions)
        val list = view.findViewById<RecyclerView>(R.id.rv_profile_tab)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = rowsAdapter
        emptyText?.text = emptyMessage()
        viewBound = true
        // Runs a load the host asked for before the view existed. It also refetches when the view
        // is created again after onDestroyView, because loadRequested stays true.
        if (loadRequested) fetch()
    }

    override fun onDestroyView() {
        // Cleared before detaching, so a later loadData does not treat the old views as bound. The
        // presenter then drops its requests and its view reference.
        viewBound = false
        tabPresenter.onDetach()
        super.onDestroyView()
    }

    /** Fetches once; a tab whose view is not created yet fetches when it is. */
    override fun loadData() {
        // isDataLoaded limits this to the first call. For example, a host that calls loadData on
        // every tab switch still fetches only once, and again only when the view is recreated.
        if (isDataLoaded) return
        isDataLoaded = true
        loadRequested = true
        if (viewBound) fetch()
    }

    protected fun showRows(rows: List<ProfileTabAdapter.Row>) {
        rowsAdapter.setRows(rows)
        // An empty list shows the empty view; any rows hide it.
        emptyView?.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun showTabLoading(loading: Boolean) {
        progressBar?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    override fun onTabLoaded(data: ProfileTabDataModel.TabData) {
        showRows(data.items.map { ProfileTabAdapter.Row(it.title, it.subtitle) })
    }

    /**
     * Empty by default; a subclass that uses these presenter calls overrides them.
     */
    override fun onBatchesLoaded(batches: List<BatchBaseModel>) {
    }

    override fun onTutorBatchesLoaded(batches: List<BatchBaseModel>) {
    }

    override fun onStudentStatusChanged(isActive: Int) {
    }

    override fun onStudentAddedToBatch(message: String?) {
    }

    override fun onTabError(message: String?) {
        onError(message)
    }

    companion object {
        const val PARAM_META_DATA = "param_meta_data"
        const val PARAM_TAB = "param_tab"
        const val PARAM_BATCH_CODE = "param_batch_code"

        /** The arguments every profile tab is created with. */
        @JvmStatic
        fun args(metaData: MetaData?, tab: TabsResponseModel.Tab?, batchCode: String? = null): Bundle {
            // The keys match the ones onCreate reads. batchCode defaults to null, which onCreate
            // stores as openedBatchCode.
            val bundle = Bundle()
            bundle.putParcelable(PARAM_META_DATA, metaData)
            bundle.putParcelable(PARAM_TAB, tab)
            bundle.putString(PARAM_BATCH_CODE, batchCode)
            return bundle
        }
    }
}
