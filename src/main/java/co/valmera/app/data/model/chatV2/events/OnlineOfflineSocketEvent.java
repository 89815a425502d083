package co.valmera.app.data.model.chatV2.events;

import com.google.gson.annotations.SerializedName;

/**
 * The other member of a one-to-one conversation came online or went offline (isOnline is an
 * AppConstants.STATUS value).
 */
public class OnlineOfflineSocketEvent extends BaseSocketEvent {

    @SerializedName("conversationId")
    private String conversationId;
    @SerializedName("userId")
    private int userId;
    @SerializedName("isOnline")
    private int isOnline;

    public String getConversationId() {
        return conversationId;
    }

    public int getUserId() {
        return userId;
    }

    public int isOnline() {
        return isOnline;
    }
}
