/*
 * A thin analytics front end: every method forwards an event name and a property map to
 * AnalyticsTracker. Fee events use fixed names, and the other methods use the caller's name.
 * logEvent, track and the three-argument trackEvent all push in the same way.
 */
package co.valmera.app.analytics.events

import android.content.Context
import co.valmera.app.data.analytics.AnalyticsTracker

/** Named screen events, and the fee-structure events under [StructureDeleter]. */
object EventTracker {

    /**
     * Exposes the nested object as a field, so Java code can reach its methods through
     * EventTracker.structureDeleter.
     */
    @JvmField
    val structureDeleter = StructureDeleter

    @JvmStatic
    fun logEvent(eventName: String?, properties: Map<String, Any?>?, context: Context?) =
        AnalyticsTracker.push(context, eventName, properties)

    @JvmStatic
    fun track(eventName: String?, properties: Map<String, Any?>?, context: Context?) =
        AnalyticsTracker.push(context, eventName, properties)

    @JvmStatic
    fun trackEvent(eventName: String?, properties: Map<String, Any?>?, context: Context?) =
        AnalyticsTracker.push(context, eventName, properties)

    /** Sends the event the map names under "ACTION". */
    @JvmStatic
    fun trackEvent(properties: Map<String, Any?>?, context: Context?) = AnalyticsTracker.pushAction(context, properties)

    @JvmStatic
    fun trackPayFees(context: Context?, properties: Map<String, Any?>?) = AnalyticsTracker.push(context, "Fees_Pay fees click", properties)

    @JvmStatic
    fun trackPayFullFees(context: Context?, properties: Map<String, Any?>?) =
        AnalyticsTracker.push(context, "Fees_Pay full fees click", properties)

    /** Fee structure events; the EMI flag is a STATUS value. */
    object StructureDeleter {

        // Only this method is @JvmStatic; Java reaches the other two through the object instance.
        @JvmStatic
        fun trackStructureDelete(context: Context?, ezEmiAllowed: Int) =
            AnalyticsTracker.push(context, "Fees_Structure delete", mapOf("ezEmiAllowed" to ezEmiAllowed))

        // Sends the int under the property key ezEmiAllowed, the same key the delete event uses.
        fun logEzEmiAllowed(context: Context?, ezEmiAllowed: Int) =
            AnalyticsTracker.push(context, "Fees_Structure EMI allowed", mapOf("ezEmiAllowed" to ezEmiAllowed))

        // fromScreen may be null; it is put into the map as given.
        fun logEmiSchemesClicked(context: Context?, fromScreen: String?) =
            AnalyticsTracker.push(context, "Fees_EMI schemes click", mapOf("fromScreen" to fromScreen))
    }
}
