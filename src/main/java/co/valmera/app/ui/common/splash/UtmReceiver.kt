/*
 * Handles an incoming referrer broadcast by copying its "referrer" extra into an ACTION_SAVE_UTM
 * intent for UtmUpdateService, then handing the same broadcast on to CampaignTrackingReceiver.
 */
package co.valmera.app.ui.common.splash

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import co.valmera.app.ui.common.splash.updateUtm.UtmUpdateService
import com.google.android.gms.analytics.CampaignTrackingReceiver
import co.valmera.app.utils.CrashLogger

class UtmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        try {
            val extras = intent.extras
            if (extras != null) {
                // A missing referrer is sent as an empty string rather than skipped.
                val referrer = extras.getString("referrer") ?: ""
                val serviceIntent = Intent(context, UtmUpdateService::class.java)
                serviceIntent.action = "ACTION_SAVE_UTM"
                serviceIntent.putExtra("PARAM_UTM_DATA", referrer)
                // From API 26 the service is started with startForegroundService, since plain
                // background service starts are restricted there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    context.startForegroundService(serviceIntent)
                else
                    context.startService(serviceIntent)
            }
            // Runs even when the intent has no extras.
            CampaignTrackingReceiver().onReceive(context, intent)
        } catch (e: Exception) {
            // A failure in either step is logged and does not propagate out of onReceive.
            CrashLogger.logException(e)
        }
    }
}
