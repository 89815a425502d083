package co.valmera.app.utils.events;

import co.valmera.app.data.model.chatV2.events.BaseSocketEvent;

/**
 * A conversation was just created on this device; the chats list shows it without waiting for a
 * refresh.
 */
public class ConversationCreatedEvent extends BaseSocketEvent {

    private final String conversationId;

    public ConversationCreatedEvent(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }
}
