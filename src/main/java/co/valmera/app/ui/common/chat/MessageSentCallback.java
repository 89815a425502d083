package co.valmera.app.ui.common.chat;

import co.valmera.app.data.model.chatV2.events.MessageSocketEvent;

/**
 * Hears the server's echo of a message this device sent over the chat socket. It is called on the
 * socket's thread.
 */
public interface MessageSentCallback {

    void onMessageSent(MessageSocketEvent messageSocketEvent);
}
