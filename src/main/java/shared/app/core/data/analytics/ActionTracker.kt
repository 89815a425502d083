/*
 * Thin wrappers over AnalyticsTracker. logAction lets the properties choose the event, while each
 * track method sends one fixed event name with the "CreateTest_" prefix. All methods are
 * @JvmStatic, so Java callers can reach them on the class without INSTANCE. Nullable context and
 * properties are passed through unchanged to AnalyticsTracker.
 */
package shared.app.core.data.analytics

import android.content.Context
import co.valmera.app.data.analytics.AnalyticsTracker

/** Actions of the tutor's test-creation and batch screens. */
object ActionTracker {

    /** Sends the event the map names under "ACTION". */
    @JvmStatic
    fun logAction(properties: Map<String, Any?>?, context: Context?) = AnalyticsTracker.pushAction(context, properties)

    /**
     * Each method below differs only in its event name; properties go through as given.
     */
    @JvmStatic
    fun trackChapterSelected(context: Context?, properties: Map<String, Any?>?) =
        AnalyticsTracker.push(context, "CreateTest_Chapter selected", properties)

    @JvmStatic
    fun trackTopicPreview(context: Context?, properties: Map<String, Any?>?) =
        AnalyticsTracker.push(context, "CreateTest_Topic preview click", properties)

    @JvmStatic
    fun trackSmsToggled(context: Context?, properties: Map<String, Any?>?) =
        AnalyticsTracker.push(context, "CreateTest_SMS toggled", properties)

    @JvmStatic
    fun trackAttemptsTypeChanged(context: Context?, properties: Map<String, Any?>?) =
        AnalyticsTracker.push(context, "CreateTest_Attempts type changed", properties)

    @JvmStatic
    fun trackTimingsDone(context: Context?, properties: Map<String, Any?>?) =
        AnalyticsTracker.push(context, "CreateTest_Timings done", properties)
}
