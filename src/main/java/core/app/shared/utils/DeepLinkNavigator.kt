package core.app.shared.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import co.valmera.app.data.model.jwplayer.HelpVideoData
import co.valmera.app.utils.CrashLogger

/** Opens the org's help videos. */
object DeepLinkNavigator {

    /** Plays the help video in whatever app opens its link; nothing happens without one. */
    fun route(activity: Activity?, helpVideo: HelpVideoData?) {
        val url = helpVideo?.videoUrl
        if (activity == null || url.isNullOrEmpty()) return
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            CrashLogger.logException(e)
        }
    }
}
