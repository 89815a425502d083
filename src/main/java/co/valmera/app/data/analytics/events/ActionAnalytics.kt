/*
 * Five interchangeable entry points that pass a caller-named event straight to
 * AnalyticsTracker.push, taking properties and context in the other order; a null or empty name, a
 * null context or no analytics instance sends nothing, and null property values are dropped.
 */
package co.valmera.app.data.analytics.events

import android.content.Context
import co.valmera.app.data.analytics.AnalyticsTracker

/** Named user actions, each sent as an event of that name with its properties. */
object ActionAnalytics {

    @JvmStatic
    fun logEvent(eventName: String?, properties: Map<String, Any?>?, context: Context?) =
        AnalyticsTracker.push(context, eventName, properties)

    @JvmStatic
    fun logAction(eventName: String?, properties: Map<String, Any?>?, context: Context?) =
        AnalyticsTracker.push(context, eventName, properties)

    @JvmStatic
    fun track(eventName: String?, properties: Map<String, Any?>?, context: Context?) =
        AnalyticsTracker.push(context, eventName, properties)

    @JvmStatic
    fun trackAction(eventName: String?, properties: Map<String, Any?>?, context: Context?) =
        AnalyticsTracker.push(context, eventName, properties)

    @JvmStatic
    fun trackEvent(eventName: String?, properties: Map<String, Any?>?, context: Context?) =
        AnalyticsTracker.push(context, eventName, properties)
}
