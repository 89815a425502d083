package co.valmera.app.utils.analytics

import android.content.Context
import co.valmera.app.data.analytics.AnalyticsTracker

/** Screen events whose name is in the map under "ACTION". */
object Analytics {

    @JvmStatic
    fun logEvent(properties: Map<String, Any?>?, context: Context?) = AnalyticsTracker.pushAction(context, properties)
}
