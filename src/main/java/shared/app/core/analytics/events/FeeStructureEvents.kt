/*
 * Sends a fee-structure-saved event with the caller's properties to the analytics client from
 * AnalyticsManager; nothing is sent when that client is null.
 */
package shared.app.core.analytics.events

import android.content.Context
import co.valmera.app.utils.AnalyticsManager

/** Analytics of fee structures. */
object FeeStructureEvents {

    fun logStructureSaved(context: Context, properties: HashMap<String, String>) {
        AnalyticsManager.getInstance().getCleverTapInstance(context)?.pushEvent("Fee Structure Saved", HashMap<String, Any>(properties))
    }
}
