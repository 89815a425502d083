/*
 * Binds notification rows from its own list, which setItems replaces as a whole before a full
 * rebind. The received flag decides what the second line names and whether unread dots show. A tap
 * hands the item to the caller. formatTime turns the server's timestamp into local display text.
 */
package co.valmera.app.ui.common.notifications.recieve

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.notification.NotificationListResponse.NotificationItem
import co.valmera.vs.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Rows of a notification tab: the message, who sent it (received) or whom it went to (sent,
 * scheduled), and its time. Unread received rows carry a dot.
 */
class NotificationsAdapter(
    private val received: Boolean,
    private val onClick: (NotificationItem) -> Unit
) : RecyclerView.Adapter<NotificationsAdapter.ViewHolder>() {

    private val items = ArrayList<NotificationItem>()

    /**
     * Copies the given items, so later changes to the caller's list show only after the next call.
     */
    fun setItems(notifications: List<NotificationItem>) {
        items.clear()
        items.addAll(notifications)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.message.text = item.message
        val who = if (received) item.senderName else item.recipients
        // Null parts are dropped before the join. With no name, only the time shows; with neither,
        // the line is empty.
        holder.meta.text = listOfNotNull(who, formatTime(item.time)).joinToString(" · ")
        holder.unreadDot.visibility = if (received && !item.isRead) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { onClick(item) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val message: TextView = view.findViewById(R.id.tv_notification_message)
        val meta: TextView = view.findViewById(R.id.tv_notification_meta)
        val unreadDot: View = view.findViewById(R.id.view_unread_dot)
    }

    companion object {
        /** The server's UTC ISO-8601 time as local "12 Mar, 4:05 PM"; unparseable text as it is. */
        fun formatTime(time: String?): String? {
            if (time == null) return null
            // The pattern needs whole seconds and a literal Z, so a time with fractional seconds
            // or a numeric offset fails to parse.
            val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            return try {
                // The output uses the device's default time zone and locale.
                SimpleDateFormat("d MMM, h:mm a", Locale.getDefault()).format(parser.parse(time)!!)
            } catch (e: ParseException) {
                time
            }
        }
    }
}
