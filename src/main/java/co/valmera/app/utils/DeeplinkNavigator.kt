package co.valmera.app.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.jwplayer.HelpVideoData
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity
import co.valmera.app.ui.parent.home.ParentHomeActivity
import co.valmera.app.ui.student.home.StudentHomeActivity
import co.valmera.app.ui.tutor.home.HomeActivity
import io.intercom.android.sdk.Intercom
import timber.log.Timber

/**
 * Opens the screen a deeplink names. Screens are started by the intents their own code reads:
 *  - UTIL_LOGIN_REGISTRATION: the login sheet, with the model as "DEEPLINK_MODEL".
 *  - UTIL_BROWSER: paramOne in the browser.
 *  - UTIL_VIDEO: the YouTube player for video id paramOne (paramTwo "YOUTUBE_HTML" plays it
 *    through the HTML backend, paramThree "true" turns on speed control).
 *  - SCREEN_MARKETING_COLLATERAL: the Grow posters (paramOne "0") or videos ("1") page, category
 *    paramTwo.
 *  - CHAT_DETAILS: the conversation paramFour; paramSource is passed on as an extra of its own
 *    name.
 *  - SCREEN_BATCH_DETAILS: batch paramOne, on tab paramTwo, with the video link paramThree.
 *  - COUPON_CREATE: coupon creation (its first step, the discount type).
 *  - SCREEN_CREATE_BATCH: a new batch of the tutor.
 *  - SCREEN_HELP_CHAT: the support messenger.
 *  - a home tab (AppConstants.SCREEN_ENUMS): the home of the user's role on that tab.
 * Any other screen opens nothing. The user's role comes with the call (a role number) or, without
 * one, from the saved session; a Bundle given instead is added to the started screen's extras.
 * Screens outside the home cycle are addressed by class name.
 */
class DeeplinkNavigator private constructor() {

    companion object {

        /** For Java callers that reach the members through an instance. */
        @JvmField
        val INSTANCE = Companion

        private const val LOGIN_SHEET = "co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity"
        private const val YOUTUBE_PLAYER = "co.valmera.app.ui.tutor.batchdetails.resources.ytcustom.YTPlayerActivity"
        private const val MARKETING_COLLATERAL = "co.valmera.app.ui.tutor.grow.common.MarketingCollateralActivity"
        private const val STUDENT_BATCH_DETAILS = "co.valmera.app.ui.student.batchdetails.StudentBatchDetailsActivity"
        private const val COUPON_CREATE = "co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType.CouponCreateDiscountType"
        private const val CREATE_BATCH = "co.valmera.app.ui.tutor.createbatch.CreateBatchActivity"

        /** Kept from a login landing until a screen opens it; nothing is opened by setting it. */
        private var pendingDeeplink: DeeplinkModel? = null

        /** extra: the user's role (AppConstants.ROLE_TYPE value) or a Bundle of extras. */
        @JvmStatic
        fun navigate(context: Context?, model: DeeplinkModel?, extra: Any?) {
            open(context, model, extra)
        }

        @JvmStatic
        @JvmOverloads
        fun openDeeplink(context: Context?, model: DeeplinkModel?, extra: Any? = null) {
            open(context, model, extra)
        }

        @JvmStatic
        fun setPendingDeeplink(model: DeeplinkModel?) {
            pendingDeeplink = model
        }

        /** Plays a help video in whatever app opens its link; nothing happens without one. */
        @JvmStatic
        fun openHelpVideo(context: Context?, helpVideo: HelpVideoData?) {
            val url = helpVideo?.videoUrl
            if (context == null || url.isNullOrEmpty()) return
            start(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }

        @JvmStatic
        fun route(context: Context?, helpVideo: HelpVideoData?) {
            openHelpVideo(context, helpVideo)
        }

        private fun open(context: Context?, model: DeeplinkModel?, extra: Any?) {
            if (context == null || model?.screen == null) return
            val intent: Intent = when (val screen = model.screen) {
                "UTIL_LOGIN_REGISTRATION" -> Intent().setClassName(context, LOGIN_SHEET).putExtra("DEEPLINK_MODEL", model)
                "UTIL_BROWSER" -> {
                    if (model.paramOne.isNullOrEmpty()) return
                    Intent(Intent.ACTION_VIEW, Uri.parse(model.paramOne))
                }
                "UTIL_VIDEO" -> youtubePlayer(context, model.paramOne, "YOUTUBE_HTML".equals(model.paramTwo, true),
                        "true".equals(model.paramThree, true))
                "SCREEN_MARKETING_COLLATERAL" -> Intent().setClassName(context, MARKETING_COLLATERAL)
                        .putExtra("PARAM_SCREEN_POSITION", model.paramOne)
                        .putExtra("PARAM_CATEGORY_INFO", model.paramTwo)
                "CHAT_DETAILS" -> Intent(context, ChatWindowActivity::class.java).apply {
                    putExtra("PARAM_CONVERSATION_ID", model.paramFour)
                    model.paramSource?.let { putExtra(it, it) }
                }
                "SCREEN_BATCH_DETAILS" -> Intent().setClassName(context, STUDENT_BATCH_DETAILS)
                        .putExtra("PARAM_BATCH_CODE", model.paramOne)
                        .putExtra("param_open_tab", model.paramTwo)
                        .putExtra("PARAM_THREE", model.paramThree)
                "COUPON_CREATE" -> Intent().setClassName(context, COUPON_CREATE)
                "SCREEN_CREATE_BATCH" -> Intent().setClassName(context, CREATE_BATCH)
                "SCREEN_HELP_CHAT" -> {
                    Intercom.client().displayMessenger()
                    return
                }
                else -> {
                    if (AppConstants.SCREEN_ENUMS.getInstance(screen) == AppConstants.SCREEN_ENUMS.UNKNOWN) {
                        Timber.w("No screen opens deeplink %s", screen)
                        return
                    }
                    Intent(context, homeOf(roleOf(context, extra))).putExtra("PARAM_TAB_NAME", screen)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                }
            }
            (extra as? Bundle)?.let { intent.putExtras(it) }
            start(context, intent)
        }

        private fun youtubePlayer(context: Context, videoId: String?, isHtmlBackend: Boolean, isSpeedControl: Boolean): Intent =
                Intent().setClassName(context, YOUTUBE_PLAYER)
                        .putExtra("PARAM_VIDEO_ID", videoId)
                        .putExtra("PARAM_HTML", isHtmlBackend)
                        .putExtra("PARAM_SPEED", isSpeedControl)

        /** The role given with the call, else the saved one. */
        private fun roleOf(context: Context, extra: Any?): Int {
            return when (extra) {
                is Number -> extra.toInt()
                is String -> extra.toIntOrNull()
                else -> null
            } ?: (context.applicationContext as? ValmeraApplication)?.appGraph?.dataManager()?.roleType ?: -1
        }

        private fun homeOf(role: Int): Class<out Activity> = when (role) {
            AppConstants.ROLE_TYPE.STUDENT.value -> StudentHomeActivity::class.java
            AppConstants.ROLE_TYPE.PARENT.value -> ParentHomeActivity::class.java
            else -> HomeActivity::class.java
        }

        private fun start(context: Context, intent: Intent) {
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                CrashLogger.logException(e)
            }
        }
    }

    /** The same navigation under the router name some screens use. */
    object DeepLinkRouter {

        @JvmStatic
        fun navigate(context: Context?, model: DeeplinkModel?, extra: Any?) {
            DeeplinkNavigator.navigate(context, model, extra)
        }

        @JvmStatic
        fun navigate(context: Context?, helpVideo: HelpVideoData?) {
            openHelpVideo(context, helpVideo)
        }

        @JvmStatic
        fun route(context: Context?, model: DeeplinkModel?, extra: Any?) {
            DeeplinkNavigator.navigate(context, model, extra)
        }

        @JvmStatic
        fun openDeeplink(context: Context?, model: DeeplinkModel?, extra: Any?) {
            DeeplinkNavigator.navigate(context, model, extra)
        }

        @JvmStatic
        fun openHelpVideo(context: Context?, helpVideo: HelpVideoData?) {
            DeeplinkNavigator.openHelpVideo(context, helpVideo)
        }
    }
}
