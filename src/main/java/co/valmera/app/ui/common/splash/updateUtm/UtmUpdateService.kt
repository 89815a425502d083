/*
 * Every start first promotes the service to the foreground, then branches on the intent's action.
 * A save parses the referrer and stores both the parsed model and the raw string at once. A post
 * reads back what was saved, sends it on the io scheduler and handles the answer on the ui
 * scheduler. Each start stops itself with its own startId, whether it succeeds, fails or has an
 * unknown action. The one pending post is kept so onDestroy can cancel it.
 */
package co.valmera.app.ui.common.splash.updateUtm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.utm.UtmModel
import co.valmera.app.utils.CrashLogger
import co.valmera.vs.R
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.disposables.Disposable

/**
 * Keeps the install referrer's UTM data: "ACTION_SAVE_UTM" saves the referrer handed in as
 * "PARAM_UTM_DATA"; "ACTION_POST_UTM" sends the saved data to the server for a logged-in user and
 * marks it tracked.
 */
class UtmUpdateService : Service() {

    private var postSubscription: Disposable? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // This runs before the action is examined, so even an unknown action or an early stop
        // happens after the notification is shown.
        startInForeground()
        val dataManager = (application as ValmeraApplication).userSession
        when (intent?.action) {
            "ACTION_SAVE_UTM" -> {
                // A missing extra becomes "", which parses to a model whose fields are all null.
                val referrer = intent.getStringExtra("PARAM_UTM_DATA") ?: ""
                dataManager.saveUtmDetails(parseReferrer(referrer), referrer)
                // stopSelf(startId) stops the service only if no later start has arrived since.
                stopSelf(startId)
            }
            "ACTION_POST_UTM" -> postUtm(dataManager, startId)
            else -> stopSelf(startId)
        }
        // If the process is killed, the system does not restart the service, so a lost save or
        // post is not retried.
        return START_NOT_STICKY
    }

    private fun postUtm(dataManager: DataManager, startId: Int) {
        val utm = dataManager.utmDetails
        // Nothing is sent without saved data and a login, and data already marked as tracked is
        // not sent again.
        if (utm == null || !dataManager.isLoggedIn || dataManager.isUtmTracked) {
            stopSelf(startId)
            return
        }
        // The body holds the saved model's fields, with the raw referrer string added beside them.
        val body = Gson().toJsonTree(utm).asJsonObject
        body.addProperty("referrer", dataManager.utmReferrer)
        val schedulers = (application as ValmeraApplication).schedulers
        // This is kept so onDestroy can cancel the request if the service ends first.
        postSubscription = dataManager.postUtm(dataManager.authorization, body)
            .subscribeOn(schedulers.io())
            .observeOn(schedulers.ui())
            .subscribe({
                // The data is marked tracked only after the server accepts it, so after a failure
                // a later ACTION_POST_UTM sends it again.
                dataManager.setUtmTracked(true)
                stopSelf(startId)
            }, {
                // A failure is only logged, and the service still stops.
                CrashLogger.logException(it)
                stopSelf(startId)
            })
    }

    override fun onDestroy() {
        postSubscription?.dispose()
        super.onDestroy()
    }

    /** Started with startForegroundService from O on, so it must show a notification at once. */
    private fun startInForeground() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
        )
        val notification = Notification.Builder(this, CHANNEL)
            .setContentTitle(getString(R.string.app_name))
            .setSmallIcon(R.mipmap.ic_launcher)
            .build()
        startForeground(NOTIFICATION_ID, notification)
    }

    companion object {
        private const val CHANNEL = "utm_update"
        private const val NOTIFICATION_ID = 4107

        /** "utm_source=a&utm_medium=b" into its parameters; a part without "=" is dropped. */
        fun parseReferrer(referrer: String): UtmModel {
            // For example, "utm_source=a&utm_medium=b&x" gives source "a" and medium "b", and "x"
            // is dropped. In "k=v=w", only "v" is kept. For a repeated key, associate keeps the
            // last value.
            val params = referrer.split("&")
                .map { it.split("=") }
                .filter { it.size >= 2 }
                .associate { it[0] to it[1] }
            return UtmModel(
                params["utm_source"], params["utm_medium"], params["utm_campaign"],
                params["utm_term"], params["utm_content"], params["anid"]
            )
        }
    }
}
