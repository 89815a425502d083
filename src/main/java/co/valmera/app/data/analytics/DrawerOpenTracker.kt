/*
 * Drawer, home-tab, notification and fee-screen events, each a fixed event name handed with the
 * caller's properties to AnalyticsTracker.push; track instead takes the name from the map's
 * "ACTION" value. The object keeps no state, so instance simply returns the object itself for Java
 * callers.
 */
package co.valmera.app.data.analytics

import android.content.Context

/** Events of the drawer, the home tabs and the fee screens opened from them. */
object DrawerOpenTracker {

    /**
     * From Java, DrawerOpenTracker.getInstance().trackOpen(...) and the static call reach the same
     * code, since instance is this object.
     */
    @JvmStatic
    val instance: DrawerOpenTracker
        get() = this

    @JvmStatic
    fun trackOpen(context: Context?, properties: Map<String, Any?>?) = AnalyticsTracker.push(context, "Drawer Open", properties)

    /** Sends the event the map names under "ACTION". */
    @JvmStatic
    fun track(context: Context?, properties: Map<String, Any?>?) = AnalyticsTracker.pushAction(context, properties)

    @JvmStatic
    fun trackNotificationClick(context: Context?, properties: Map<String, Any?>?) =
        AnalyticsTracker.push(context, "Notification Icon Click", properties)

    @JvmStatic
    fun trackNotificationTab(context: Context?, properties: Map<String, Any?>?) =
        AnalyticsTracker.push(context, "Notification Tab Click", properties)

    /**
     * Sends the same event name as AnalyticsTracker.logTabSelected, so both report as one event.
     */
    @JvmStatic
    fun trackTabClick(context: Context?, properties: Map<String, Any?>?) = AnalyticsTracker.push(context, "Home Screen_Tab Click", properties)

    @JvmStatic
    fun trackSearchClick(context: Context?, properties: Map<String, Any?>?) =
        AnalyticsTracker.push(context, "Home Screen_Search Click", properties)

    fun markSignUpComplete(context: Context?) = AnalyticsTracker.push(context, "Sign Up Complete", null)

    /**
     * Fee-screen event names share the "Fees_" prefix, as the home ones share "Home Screen_".
     */
    @JvmStatic
    fun trackTransactionDetails(context: Context?, properties: Map<String, Any?>?) =
        AnalyticsTracker.push(context, "Fees_Transaction details click", properties)

    @JvmStatic
    fun trackFilterOpened(context: Context?, properties: Map<String, Any?>?) = AnalyticsTracker.push(context, "Fees_Filter click", properties)

    @JvmStatic
    fun trackOpenInstallments(context: Context?, properties: Map<String, Any?>?) =
        AnalyticsTracker.push(context, "Fees_Installments click", properties)

    @JvmStatic
    fun trackRecordPayment(context: Context?, properties: Map<String, Any?>?) =
        AnalyticsTracker.push(context, "Fees_Record payment click", properties)

    @JvmStatic
    fun trackSendReminder(context: Context?, properties: Map<String, Any?>?) =
        AnalyticsTracker.push(context, "Fees_Send reminder click", properties)
}
