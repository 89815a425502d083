/*
 * Holds one typing notice of the chat socket, filled by Gson from the keys conversationId and
 * userName. It has only getters, so nothing in the app changes it after parsing.
 */
package co.valmera.app.data.model.chatV2.events;

import com.google.gson.annotations.SerializedName;

/**
 * Someone is typing in a conversation.
 */
public class TypingSocketEvent extends BaseSocketEvent {

    @SerializedName("conversationId")
    private String conversationId;
    @SerializedName("userName")
    private String userName;

    public String getConversationId() {
        return conversationId;
    }

    public String getUserName() {
        return userName;
    }
}
