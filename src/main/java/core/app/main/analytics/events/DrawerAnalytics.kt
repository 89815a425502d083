package core.app.main.analytics.events

import co.valmera.app.ValmeraApplication
import co.valmera.app.data.analytics.AnalyticsTracker

/** Clicks on the drawer's options, by the option's display name. */
object DrawerAnalytics {

    @JvmStatic
    fun trackItem(displayName: String?) {
        AnalyticsTracker.push(ValmeraApplication.getAppContext(), "Drawer_Item Click", mapOf("item" to displayName))
    }
}
