/*
 * Writes the card bitmap as a PNG to a fixed cache file, overwriting it on each share, then shares
 * it as a FileProvider content URI with the message as text. The intent is tried on WhatsApp
 * first, and a chooser opens when no activity there handles it. If writing the file fails, the
 * error is logged and nothing is shared.
 */
package co.valmera.app.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import androidx.core.content.FileProvider
import co.valmera.app.data.model.leaderboard.WhatsAppSharingContent
import java.io.File
import java.io.FileOutputStream

/** Shares a card picture with its message on WhatsApp, or through any app that shares images. */
object ShareHelper {

    private const val WHATSAPP_PACKAGE = "com.whatsapp"

    @JvmStatic
    fun share(activity: Activity, content: WhatsAppSharingContent) {
        val file = File(activity.cacheDir, "share_card.png")
        try {
            FileOutputStream(file).use { content.bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } catch (e: Exception) {
            CrashLogger.logException(e)
            return
        }
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND)
            .setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .putExtra(Intent.EXTRA_TEXT, content.message)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            // A targeted copy is started, so the untargeted original stays usable for the chooser
            // in the fallback.
            activity.startActivity(Intent(intent).setPackage(WHATSAPP_PACKAGE))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent.createChooser(intent, null))
        }
    }

    /**
     * Fractions are truncated, not rounded: 10 dp at density 2.75 is 27.5, which gives 27 px.
     */
    @JvmStatic
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()
}
