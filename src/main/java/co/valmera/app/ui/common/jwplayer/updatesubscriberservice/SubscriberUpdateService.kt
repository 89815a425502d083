package co.valmera.app.ui.common.jwplayer.updatesubscriberservice

import android.app.Service
import android.content.Intent
import android.os.IBinder
import co.valmera.app.ValmeraApplication
import co.valmera.app.utils.CrashLogger
import io.reactivex.disposables.CompositeDisposable

/**
 * Tells the server that the logged-in user's video player subscription should be brought up to
 * date. "PARAM_TYPE" names what caused it (the login landing sends 4 when it opens a home). Does
 * nothing without a logged-in user; stops itself when the call ends.
 */
class SubscriberUpdateService : Service() {

    private val disposables = CompositeDisposable()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val app = application as ValmeraApplication
        val dataManager = app.userSession
        val type = intent?.getIntExtra("PARAM_TYPE", -1) ?: -1
        if (type == -1 || !dataManager.isLoggedIn) {
            stopSelf(startId)
            return START_NOT_STICKY
        }
        disposables.add(dataManager.updateSubscriber(type)
                .subscribeOn(app.schedulers.io())
                .observeOn(app.schedulers.ui())
                .subscribe({ stopSelf(startId) }, {
                    CrashLogger.logException(it)
                    stopSelf(startId)
                }))
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }
}
