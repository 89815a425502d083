package com.app.core.analytics.events

import android.content.Context
import co.valmera.app.data.analytics.AnalyticsTracker

/** Profile screen events: the action named under "ACTION", about the profile's user. */
object EventTracker2 {

    @JvmStatic
    fun trackEvent(context: Context?, properties: Map<String, Any?>?, userId: Int) {
        val withUser = HashMap<String, Any?>()
        properties?.let { withUser.putAll(it) }
        withUser["profileUserId"] = userId
        AnalyticsTracker.pushAction(context, withUser)
    }
}
