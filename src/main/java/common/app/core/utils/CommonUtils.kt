package common.app.core.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import androidx.core.content.FileProvider
import co.valmera.app.data.model.leaderboard.WhatsAppSharingContent
import co.valmera.app.utils.CrashLogger
import java.io.File
import java.io.FileOutputStream
import kotlin.math.roundToInt

/** Sharing a picture with its message, and dp to px. */
object CommonUtils {

    private const val WHATSAPP_PACKAGE = "com.whatsapp"

    /**
     * Saves the picture in the app's cache and shares it with the message on WhatsApp, or through
     * any app that shares pictures when WhatsApp is missing.
     */
    fun shareOnWhatsApp(context: Context, content: WhatsAppSharingContent) {
        try {
            val dir = File(context.cacheDir, "shared").apply { mkdirs() }
            val file = File(dir, "score_card.png")
            FileOutputStream(file).use { content.bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
            val intent = Intent(Intent.ACTION_SEND)
                .setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .putExtra(Intent.EXTRA_TEXT, content.message)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .setPackage(WHATSAPP_PACKAGE)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                intent.setPackage(null)
                context.startActivity(Intent.createChooser(intent, null))
            }
        } catch (e: Exception) {
            CrashLogger.logException(e)
        }
    }

    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()
}
