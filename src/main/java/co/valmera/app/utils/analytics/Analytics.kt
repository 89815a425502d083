package co.valmera.app.utils.analytics

import android.content.Context
import co.valmera.app.data.analytics.AnalyticsTracker

/** Screen events whose name is in the map under "ACTION". */
object Analytics {

    @JvmStatic
    fun logEvent(properties: Map<String, Any?>?, context: Context?) = AnalyticsTracker.pushAction(context, properties)

    // The same under the names the grow video screens use.
    @JvmStatic
    fun track(properties: Map<String, Any?>?, context: Context?) = AnalyticsTracker.pushAction(context, properties)

    @JvmStatic
    fun trackAnalytics(properties: Map<String, Any?>?, context: Context?) = AnalyticsTracker.pushAction(context, properties)

    @JvmStatic
    fun sendEvent(properties: Map<String, Any?>?, context: Context?) = AnalyticsTracker.pushAction(context, properties)
}
