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

    /** Shares a coupon on WhatsApp: its discount and code, then the store link text. */
    fun shareCoupon(context: Context, storeText: String, amount: String?, couponCode: String?) {
        val message = "Use coupon code $couponCode to get ${amount ?: "a discount"} on your course purchase.\n$storeText"
        shareOnWhatsApp(message, context)
    }

    /** How a video is played: the YouTube key in the app's HTML player. */
    enum class VIDEO_TYPE(val type: String) {
        YOUTUBE_HTML("YOUTUBE_HTML")
    }

    /** The org settings saved at start-up (DataManager.orgSettingsJson), or null before they are. */
    fun loadOrgSettings(dataManager: co.valmera.app.data.DataManager): co.valmera.app.data.model.splash.OrgSettingsResponse.OrgSettings? {
        val json = dataManager.orgSettingsJson ?: return null
        return try {
            com.google.gson.Gson().fromJson(json, co.valmera.app.data.model.splash.OrgSettingsResponse.OrgSettings::class.java)
        } catch (e: com.google.gson.JsonParseException) {
            CrashLogger.logException(e)
            null
        }
    }

    companion object {
        private const val WHATSAPP_PACKAGE = "com.whatsapp"
        private val INSTANCE = Utility()

        @JvmStatic
        fun getInstance(): Utility = INSTANCE
    }
}
