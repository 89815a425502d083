/*
 * Shows the batch passed to newInstance and turns its timings into one entry per weekday. Entries
 * are ordered by day number, and timings within a day by start time. The view is built in
 * onCreateView, and filling it runs through the loader set in onCreate. bindBatch needs that view,
 * so it does nothing before onCreateView sets root or after onDestroyView clears it. Once bound,
 * the days are reported to the host, which also gives the start date and handles the timings and
 * announcements links.
 */
package app.main.core.ui.tutor.batchdetails.overview

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.batch.overview.Timing
import co.valmera.app.data.model.days.Day
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.tutor.createclass.DaysAdapter
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils2
import co.valmera.vs.R

/**
 * The first tab of a batch: its name, course, subject, since when it runs, and its weekly class
 * days. Links open the batch's timings and its announcements tab.
 */
class BatchOverviewFragment : BaseFragment() {

    interface OnFragmentInteractionListener {
        /** The page's view exists; the host loads it if it has not. */
        fun onFragmentReady()
        fun onDaysLoaded(days: ArrayList<Day>, wasDeleted: Boolean)
        fun openBatchTiming()
        fun showAnnouncementsTab()
        /** The batch's start date as the server sent it; "" when unknown. */
        fun getCreatedDate(): String
        fun setAppBarExpanded(flag: Boolean)
    }

    private var listener: OnFragmentInteractionListener? = null
    /**
     * The adapter is built on this same list in onCreateView. bindBatch refills it in place and
     * then notifies, so the adapter sees the new days without being replaced.
     */
    private val days = ArrayList<Day>()
    private var daysAdapter: DaysAdapter? = null
    /**
     * Kept so bindBatch can reach the views. It is cleared in onDestroyView so that a later load
     * returns early instead of writing to a destroyed view.
     */
    private var root: View? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? OnFragmentInteractionListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The loader is registered before any view exists. Because bindBatch checks root first, an
        // early run of the loader leaves the page unloaded.
        setDataLoader { bindBatch() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_batch_overview, container, false)
        root = view
        val list = view.findViewById<RecyclerView>(R.id.rv_overview_days)
        list.layoutManager = LinearLayoutManager(requireContext())
        daysAdapter = DaysAdapter(days)
        list.adapter = daysAdapter
        view.findViewById<View>(R.id.tv_overview_timings).setOnClickListener { listener?.openBatchTiming() }
        view.findViewById<View>(R.id.tv_overview_announcements).setOnClickListener { listener?.showAnnouncementsTab() }
        return view
    }

    override fun onViewCreated(view: View) {
        listener?.setAppBarExpanded(true)
        // The app bar is expanded first, then the host is told the view is ready, which is where
        // it may start the load.
        listener?.onFragmentReady()
    }

    override fun onDestroyView() {
        root = null
        super.onDestroyView()
    }

    /** Fills the page from the batch and timings it was made with. */
    private fun bindBatch() {
        // This returns before setDataLoaded(true), so without a view the page is not marked as
        // loaded.
        val view = root ?: return
        val batch = arguments?.getParcelable<BatchList>(ARG_BATCH)
        // A missing timings list is treated as empty, which leads to no days and the no-classes
        // label.
        val timings = arguments?.getParcelableArrayList<Timing>(ARG_TIMINGS) ?: arrayListOf()
        setDataLoaded(true)
        view.findViewById<TextView>(R.id.tv_overview_name).text = batch?.name
        view.findViewById<TextView>(R.id.tv_overview_course).text = batch?.courseName
        view.findViewById<TextView>(R.id.tv_overview_subject).text = batch?.subjects?.joinToString(", ")
        val since = DateUtils2.formatDate(listener?.getCreatedDate(), SERVER_TIME, "dd MMM yyyy")
        // When formatDate gives null, the since line is set to null instead of holding a
        // half-filled string.
        view.findViewById<TextView>(R.id.tv_overview_since).text = since?.let { getString(R.string.batch_since_x, it) }

        // The list is cleared first so that binding again replaces the days instead of adding them
        // a second time.
        days.clear()
        // Example: timings on day numbers 3, 1 and 3 give day 1 and then day 3, and day 3 holds
        // both of its timings in order of start.
        timings.groupBy { it.dayNumber }.toSortedMap().forEach { (dayNumber, dayTimings) ->
            val day = Day(dayNumber, AppConstants.DAY_TEXT.nameOf(dayNumber))
            day.timings = ArrayList(dayTimings.sortedBy { it.start })
            days.add(day)
        }
        daysAdapter?.notifyDataSetChanged()
        view.findViewById<View>(R.id.tv_overview_no_classes).visibility = if (days.isEmpty()) View.VISIBLE else View.GONE
        // The host receives the same list the adapter shows, and wasDeleted is always false here.
        listener?.onDaysLoaded(days, false)
    }

    companion object {
        const val TAG = "BatchOverviewFragment"
        private const val ARG_BATCH = "param_batch_details"
        private const val ARG_TIMINGS = "PARAM_TIMINGS"
        private const val SERVER_TIME = "yyyy-MM-dd'T'HH:mm:ss'Z'"

        @JvmStatic
        fun newInstance(batch: BatchList?, timings: ArrayList<Timing>?): BatchOverviewFragment {
            val fragment = BatchOverviewFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(ARG_BATCH, batch)
                putParcelableArrayList(ARG_TIMINGS, timings)
            }
            return fragment
        }
    }
}
