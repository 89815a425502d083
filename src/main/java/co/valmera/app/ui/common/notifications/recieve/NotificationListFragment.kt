/*
 * Shows one notification tab, chosen by the type argument, and reloads it on every resume and on
 * pull-to-refresh. Each load goes through the host BaseActivity's user repository and scheduler
 * provider, fills the NotificationsAdapter, switches the empty label and reports the scheduled
 * count to the attached Listener. Tapping an unread received row marks it read on the server, then
 * locally. All requests share one composite disposable, which is cleared when the view goes away.
 */
package co.valmera.app.ui.common.notifications.recieve

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.valmera.app.data.model.notification.NotificationListResponse
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BaseActivity
import co.valmera.vs.R
import io.reactivex.disposables.CompositeDisposable

/**
 * One tab of the notification panel: the notifications the user received, sent or scheduled,
 * newest first. Opening an unread received one marks it read. Each load tells the host how many
 * of the user's notifications are still scheduled.
 */
class NotificationListFragment : Fragment() {

    /** The panel, told the scheduled count after each load. */
    interface Listener {
        fun onScheduledCountChanged(count: Int?)
    }

    private val disposables = CompositeDisposable()
    private var listener: Listener? = null
    private lateinit var adapter: NotificationsAdapter
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var emptyText: TextView

    /**
     * Read from the arguments on each use. With no arguments or no value, the tab counts as the
     * received tab.
     */
    private val type: String
        get() = arguments?.getString(ARG_TYPE) ?: TYPE_RECEIVED

    /** A new tab showing the notifications of type (RECEIVED, SENT or SCHEDULED). */
    fun newInstance(type: String): NotificationListFragment = NotificationListFragment().apply {
        arguments = Bundle().apply { putString(ARG_TYPE, type) }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only an activity that implements Listener is told the scheduled count; any other host
        // gets nothing.
        listener = context as? Listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_notification_list, container, false)
        refreshLayout = view.findViewById(R.id.srl_notifications)
        emptyText = view.findViewById(R.id.tv_no_notifications)
        // The flag makes the adapter show senders and unread dots on the received tab, and
        // recipients on the other tabs.
        adapter = NotificationsAdapter(type == TYPE_RECEIVED) { onNotificationClicked(it) }
        view.findViewById<RecyclerView>(R.id.rv_notifications).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@NotificationListFragment.adapter
        }
        refreshLayout.setOnRefreshListener { loadNotifications() }
        return view
    }

    /** Reloads whenever the tab shows again, e.g. after a notification was created. */
    override fun onResume() {
        super.onResume()
        loadNotifications()
    }

    private fun host(): BaseActivity? = activity as? BaseActivity

    private fun loadNotifications() {
        // Without a BaseActivity host, nothing is fetched and the refresh spinner is left as it
        // was.
        val host = host() ?: return
        refreshLayout.isRefreshing = true
        disposables.add(host.userRepository.fetchNotifications(type)
            .subscribeOn(host.schedulerProvider.io())
            .observeOn(host.schedulerProvider.ui())
            .subscribe({ response ->
                refreshLayout.isRefreshing = false
                // A missing data block or list counts as empty, so the empty label shows.
                val notifications = response.data?.notifications ?: arrayListOf()
                adapter.setItems(notifications)
                emptyText.visibility = if (notifications.isEmpty()) View.VISIBLE else View.GONE
                listener?.onScheduledCountChanged(response.data?.scheduledCount)
            }, { throwable -> onRequestFailed(throwable) }))
    }

    private fun onNotificationClicked(item: NotificationListResponse.NotificationItem) {
        val host = host() ?: return
        // Sent and scheduled tabs, and rows that are already read, make no request.
        if (type != TYPE_RECEIVED || item.isRead) return
        disposables.add(host.userRepository.markNotificationRead(item.id)
            .subscribeOn(host.schedulerProvider.io())
            .observeOn(host.schedulerProvider.ui())
            .subscribe({
                // The flag changes only after the server accepts. The item is the same object the
                // adapter holds, so the rebind hides its dot.
                item.isRead = true
                adapter.notifyDataSetChanged()
            }, { throwable -> onRequestFailed(throwable) }))
    }

    private fun onRequestFailed(throwable: Throwable) {
        // Once the fragment is no longer added, the failure is ignored.
        if (!isAdded) return
        refreshLayout.isRefreshing = false
        // A throwable that is not a RetrofitException passes null to onError.
        host()?.onError((throwable as? RetrofitException)?.error)
    }

    override fun onDestroyView() {
        // clear cancels pending requests so that no callback reaches the destroyed views. It also
        // keeps the composite usable for the next view.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    companion object {
        private const val ARG_TYPE = "ARG_TYPE"
        const val TYPE_RECEIVED = "RECEIVED"
    }
}
