package core.app.main.data.analytics

import android.content.Context
import co.valmera.app.data.analytics.AnalyticsTracker

/** The properties every attendance event carries. */
class EventProperties private constructor() {

    companion object {
        /** Adds the org and the signed-in user to the event's properties. */
        fun addDefaultProperties(properties: MutableMap<String, Any?>, context: Context?) {
            AnalyticsTracker.addCommonProperties(properties, context)
        }
    }
}
