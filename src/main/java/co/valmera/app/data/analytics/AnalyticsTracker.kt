package co.valmera.app.data.analytics

import android.content.Context
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.remote.config.AppConfig
import co.valmera.app.utils.AnalyticsManager

/**
 * Sends the app's analytics events to the analytics SDK with the properties given. The other
 * trackers go through [push]. Maps without an event name carry their action under "ACTION".
 */
object AnalyticsTracker {

    private const val ACTION_KEY = "ACTION"

    /** Null values are left out; an event without a name or without the SDK is not sent. */
    @JvmStatic
    fun push(context: Context?, eventName: String?, properties: Map<String, Any?>?) {
        if (context == null || eventName.isNullOrEmpty()) return
        val api = AnalyticsManager.getInstance().getCleverTapInstance(context) ?: return
        val actions = HashMap<String, Any>()
        properties?.forEach { (key, value) -> if (value != null) actions[key] = value }
        api.pushEvent(eventName, actions)
    }

    /** Sends the event the map names under "ACTION". */
    @JvmStatic
    fun pushAction(context: Context?, properties: Map<String, Any?>?) {
        push(context, properties?.get(ACTION_KEY)?.toString(), properties)
    }

    @JvmStatic
    fun track(properties: Map<String, Any?>?, context: Context?) = pushAction(context, properties)

    @JvmStatic
    fun logEvent(properties: Map<String, Any?>?, context: Context?) = pushAction(context, properties)

    @JvmStatic
    fun trackEvent(properties: Map<String, Any?>?, context: Context?) = pushAction(context, properties)

    /** Adds the org and the signed-in user to an event's properties. */
    @JvmStatic
    fun addCommonProperties(properties: MutableMap<String, Any?>, context: Context?) {
        properties["orgCode"] = AppConfig.getOrgCode()
        val dataManager = (context?.applicationContext as? ValmeraApplication)?.getAppGraph()?.dataManager() ?: return
        properties["userId"] = dataManager.userId
        properties["userType"] = dataManager.userType
    }

    @JvmStatic
    fun logTabSelected(context: Context?, properties: Map<String, Any?>?) = push(context, "Home Screen_Tab Click", properties)

    @JvmStatic
    fun logNavClick(context: Context?, eventName: String?) = push(context, eventName, null)

    @JvmStatic
    fun logFabClick(context: Context?, properties: Map<String, Any?>?) = push(context, "Home Screen_Add Icon Click", properties)

    @JvmStatic
    fun logMarketingCollateralClick(context: Context?, properties: Map<String, Any?>?) =
        push(context, "Marketing Collateral Click", properties)
}
