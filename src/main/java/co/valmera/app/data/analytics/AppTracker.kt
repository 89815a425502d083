/*
 * Store-screen and offline-downloads events, passed on to AnalyticsTracker; four entry points take
 * the event name from the map's "ACTION" value and one sends a fixed name.
 */
package co.valmera.app.data.analytics

import android.content.Context

/** Events of the store screens and the offline-downloads entry; actions go under "ACTION". */
object AppTracker {

    /**
     * The four ACTION methods do the same thing: a map without an "ACTION" value, or a null map,
     * sends nothing.
     */
    @JvmStatic
    fun trackEvent(context: Context?, properties: Map<String, Any?>?) = AnalyticsTracker.pushAction(context, properties)

    @JvmStatic
    fun logEvent(context: Context?, properties: Map<String, Any?>?) = AnalyticsTracker.pushAction(context, properties)

    @JvmStatic
    fun sendEvents(context: Context?, properties: Map<String, Any?>?) = AnalyticsTracker.pushAction(context, properties)

    @JvmStatic
    fun trackStoreEvent(context: Context?, properties: Map<String, Any?>?) = AnalyticsTracker.pushAction(context, properties)

    @JvmStatic
    fun trackOfflineDownloadsClick(context: Context?, properties: Map<String, Any?>?) =
        AnalyticsTracker.push(context, "Offline Downloads Click", properties)
}
