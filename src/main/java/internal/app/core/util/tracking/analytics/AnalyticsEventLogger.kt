package internal.app.core.util.tracking.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Logs a named app event, with optional parameters, to the analytics SDK.
 */
object AnalyticsEventLogger {

    @JvmStatic
    fun logEvent(context: Context, eventName: String, params: Bundle?) {
        FirebaseAnalytics.getInstance(context).logEvent(eventName, params)
    }
}
