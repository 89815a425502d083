/*
 * Builds the dialog but does not show it; the title is the feature name, or the generic share
 * title when there is none. Share first pushes the analytics event when the data carries one. It
 * then opens the system chooser for a plain-text send, tells the listener and closes. Cancel only
 * closes.
 */
package lib.app.core.ui.common.sharing.dialog

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import co.valmera.app.data.analytics.AnalyticsTracker
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.vs.R
import lib.app.core.ui.common.sharing.AppSharingListener

/** A sharing card: the achievement's text, shared through the apps that take text. */
object ShareDialog {

    @JvmStatic
    fun create(activity: Activity, data: AppSharingData, listener: AppSharingListener): AlertDialog {
        return AlertDialog.Builder(activity)
            .setTitle(data.featureName ?: activity.getString(R.string.share_app))
            .setMessage(data.shareText)
            .setPositiveButton(R.string.share) { dialog, _ ->
                data.cleverTapEventData?.let { AnalyticsTracker.push(activity, it.eventName, it.properties) }
                val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, data.shareText)
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_app)))
                // The listener is told as soon as the chooser opens, not when an app has finished
                // sending.
                listener.onAppShared(data)
                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .create()
    }
}
