package co.valmera.app.data.model.chatV2.events;

import com.google.gson.annotations.SerializedName;

import co.valmera.app.data.model.chatV2.Conversation;

/**
 * A conversation changed: "permissions" (replies or a member's rights), "edit" (renamed) with
 * the conversation as the receiver now sees it, or "delete" with only its id.
 */
public class ConversationSocketEvent extends BaseSocketEvent {

    @SerializedName("type")
    private String type;
    @SerializedName("conversation")
    private Conversation conversation;
    @SerializedName("conversationId")
    private String conversationId;

    public String getType() {
        return type;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public String getConversationId() {
        return conversationId;
    }
}
