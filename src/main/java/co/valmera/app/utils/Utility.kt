package co.valmera.app.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent

/** Sharing helpers. */
class Utility private constructor() {

    /** Shares the text on WhatsApp, or through any app that shares text when it is missing. */
    fun shareOnWhatsApp(message: String, context: Context) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, message)
            .setPackage(WHATSAPP_PACKAGE)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            intent.setPackage(null)
            context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /** How a video is played: the YouTube key in the app's HTML player. */
    enum class VIDEO_TYPE(val type: String) {
        YOUTUBE_HTML("YOUTUBE_HTML")
    }

    companion object {
        private const val WHATSAPP_PACKAGE = "com.whatsapp"
        private val INSTANCE = Utility()

        @JvmStatic
        fun getInstance(): Utility = INSTANCE
    }
}
