package co.valmera.app.ui.common.utils.dialogs

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Window
import android.widget.ImageView
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.utils.ImageUtils
import co.valmera.vs.R
import io.intercom.android.sdk.Intercom

/**
 * Offers a chat with the support team about a feature the user does not have yet: the deeplink's
 * paramOne is the picture shown, paramTwo the message the chat starts with (none when empty).
 */
class HelpChatDialog(activity: Activity, private val deeplink: DeeplinkModel) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_help_chat)
        ImageUtils.loadImage(findViewById<ImageView>(R.id.iv_help_creative), deeplink.paramOne)
        findViewById<ImageView>(R.id.iv_help_chat_close).setOnClickListener { dismiss() }
        findViewById<android.view.View>(R.id.btn_help_chat).setOnClickListener {
            dismiss()
            val message = deeplink.paramTwo
            if (message.isNullOrEmpty()) Intercom.client().displayMessenger()
            else Intercom.client().displayMessageComposer(message)
        }
    }
}
