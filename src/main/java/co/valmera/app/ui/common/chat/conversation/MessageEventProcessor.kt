package co.valmera.app.ui.common.chat.conversation

import co.valmera.app.data.model.chatV2.events.MessageSocketEvent
import co.valmera.app.ui.common.chatV2.ChatWindowAdapterV2
import co.valmera.app.utils.AppConstants

/**
 * Applies the message events that change messages already in the list: delivered ("receive")
 * and deleted. New and seen messages are handled by the chat screen itself.
 */
object MessageEventProcessor {

    fun process(event: MessageSocketEvent, adapter: ChatWindowAdapterV2?) {
        adapter ?: return
        val type = event.type ?: return
        val ids = event.messageIdList ?: event.messageId?.let { listOf(it) } ?: return
        when {
            type.equals(AppConstants.MESSAGE_SOCKET_EVENT_TYPE.RECEIVE.value, true) -> adapter.markMessagesReceived(ids)
            type.equals(AppConstants.MESSAGE_SOCKET_EVENT_TYPE.DELETE.value, true) -> adapter.deleteMessages(ids)
        }
    }
}
