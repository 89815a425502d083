package co.valmera.app.data.model.chatV2.events;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import co.valmera.app.data.model.chatV2.MessageV2;

/**
 * Something happened to messages (AppConstants.MESSAGE_SOCKET_EVENT_TYPE): one was added (with
 * the sender's messageIdentifierKey when it is the echo of our own), received, seen or deleted.
 */
public class MessageSocketEvent extends BaseSocketEvent {

    @SerializedName("type")
    private String type;
    @SerializedName("message")
    private MessageV2 message;
    @SerializedName("messageIdentifierKey")
    private String messageIdentifierKey;
    @SerializedName("conversationId")
    private String conversationId;
    @SerializedName("messageId")
    private String messageId;
    @SerializedName("messageIdList")
    private List<String> messageIdList;

    public String getType() {
        return type;
    }

    public MessageV2 getMessage() {
        return message;
    }

    public String getMessageIdentifierKey() {
        return messageIdentifierKey;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getMessageId() {
        return messageId;
    }

    public List<String> getMessageIdList() {
        return messageIdList;
    }
}
