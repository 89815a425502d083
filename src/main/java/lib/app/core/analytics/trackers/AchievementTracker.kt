package lib.app.core.analytics.trackers

import android.content.Context
import co.valmera.app.data.analytics.AnalyticsTracker

/** A tutor's achievement shown at launch; the map names it under "ACTION". */
object AchievementTracker {

    @JvmStatic
    fun logAchievement(properties: Map<String, Any?>?, context: Context?) = AnalyticsTracker.pushAction(context, properties)
}
