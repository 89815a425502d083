/*
 * Gson fills a conversation from the chat API, including its nested permissions, content card,
 * last message and other user. To move between screens it parcels itself as one JSON string:
 * writeToParcel serializes the whole object with a shared Gson and CREATOR parses that string
 * back. Because of this, nested types such as Content need no Parcelable code of their own. A few
 * setters let callers update the id, name, reply state, unread count and last message locally.
 */
package co.valmera.app.data.model.chatV2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * A one-to-one or group conversation as the server shows it to the current user: its type
 * (AppConstants.CONVERSATION_TYPE), where it comes from (CONVERSATION_SOURCE), whether replies
 * are turned off, the user's unread count and permissions, and the content card it is about.
 * It travels between screens as its own JSON.
 */
public class Conversation implements Parcelable {

    /**
     * One Gson reused by every parcel round trip; Gson instances can be shared across threads, and
     * Gson skips static fields, so this never ends up in the JSON.
     */
    private static final Gson GSON = new Gson();

    @SerializedName("conversationId")
    private String conversationId;
    @SerializedName("conversationName")
    private String conversationName;
    @SerializedName("conversationImage")
    private String conversationImage;
    @SerializedName("conversationType")
    private int conversationType;
    @SerializedName("conversationSource")
    private int conversationSource;
    @SerializedName("conversationSourceId")
    private int conversationSourceId;
    /**
     * An int flag for whether replies are off; it has a setter so a change can be applied without
     * parsing a new response.
     */
    @SerializedName("turnOffReplyStatus")
    private int turnOffReplyStatus;
    @SerializedName("unreadMessageCount")
    private int unreadMessageCount;
    @SerializedName("participantCount")
    private int participantCount;
    @SerializedName("permissions")
    private ChatPermissions permissions;
    @SerializedName("content")
    private Content content;
    @SerializedName("lastMessage")
    private MessageV2 lastMessage;
    /** The other member of a one-to-one conversation; null for groups. */
    @SerializedName("otherUser")
    private ChatUser otherUser;
    /**
     * Kept as an int flag, not a boolean.
     */
    @SerializedName("isOnline")
    private int isOnline;

    public Conversation() {
    }

    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel in) {
            // Reads back the single string writeToParcel wrote; any field absent from that JSON
            // stays at its default.
            return GSON.fromJson(in.readString(), Conversation.class);
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serializes every non-static field under its SerializedName, nested objects included, so
        // a new field travels through the parcel with no change here as long as Gson can write it.
        // The parcel grows with the JSON, including lastMessage's text.
        dest.writeString(GSON.toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationName() {
        return conversationName;
    }

    public void setConversationName(String conversationName) {
        this.conversationName = conversationName;
    }

    public String getConversationImage() {
        return conversationImage;
    }

    public int getConversationType() {
        return conversationType;
    }

    public int getConversationSource() {
        return conversationSource;
    }

    public int getConversationSourceId() {
        return conversationSourceId;
    }

    public int getTurnOffReplyStatus() {
        return turnOffReplyStatus;
    }

    public void setTurnOffReplyStatus(int turnOffReplyStatus) {
        this.turnOffReplyStatus = turnOffReplyStatus;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public int getParticipantCount() {
        return participantCount;
    }

    public ChatPermissions getPermissions() {
        return permissions;
    }

    public Content getContent() {
        return content;
    }

    public MessageV2 getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(MessageV2 lastMessage) {
        this.lastMessage = lastMessage;
    }

    public ChatUser getOtherUser() {
        return otherUser;
    }

    public int getIsOnline() {
        return isOnline;
    }
}
