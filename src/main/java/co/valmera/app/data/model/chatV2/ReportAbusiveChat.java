/*
 * An immutable request body for reporting a conversation: the constructor sets all three fields
 * once, and Gson writes them under their SerializedName keys.
 */
package co.valmera.app.data.model.chatV2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A report of a conversation: the reasons picked from ReportChatModel and the user's comment.
 */
public class ReportAbusiveChat {

    @SerializedName("conversationId")
    private final String conversationId;
    @SerializedName("comment")
    private final String comment;
    /**
     * Holds the ids of ReportChatModel.Reason entries; the list is stored as passed, so later
     * changes the caller makes to it show through.
     */
    @SerializedName("reasonIds")
    private final List<Integer> reasonIds;

    public ReportAbusiveChat(String conversationId, String comment, List<Integer> reasonIds) {
        this.conversationId = conversationId;
        this.comment = comment;
        this.reasonIds = reasonIds;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getComment() {
        return comment;
    }

    public List<Integer> getReasonIds() {
        return reasonIds;
    }
}
