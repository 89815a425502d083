/*
 * Gson fills a chat message from the API, and the app also builds messages itself. Like
 * Conversation, it parcels itself as one JSON string written and read with a shared Gson, so every
 * SerializedName field crosses the parcel, the local attachment path included. Every field except
 * the Gson instance has a setter, so a shown message can take the server's id, time and status
 * once its echo is matched by messageIdentifierKey.
 */
package co.valmera.app.data.model.chatV2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * One chat message. messageType 1 is text, 2 an attachment (messageAttachmentUrl, with
 * messageAttachmentType "image", "document" or "audio"). messageIdentifierKey is made by the
 * sending app so the server's echo can be matched to the bubble shown before it was sent;
 * messageAttachmentLocalPath is the sender's local file and stays on the device.
 */
public class MessageV2 implements Parcelable {

    /**
     * Shared by parcel round trips; Gson skips static fields, so it is never written into the
     * JSON.
     */
    private static final Gson GSON = new Gson();

    @SerializedName("messageId")
    private String messageId;
    @SerializedName("conversationId")
    private String conversationId;
    @SerializedName("messageText")
    private String messageText;
    /**
     * The default of 1 means a message whose JSON omits messageType, or one newly built, is
     * treated as text.
     */
    @SerializedName("messageType")
    private int messageType = 1;
    @SerializedName("messageAttachmentUrl")
    private String messageAttachmentUrl;
    @SerializedName("messageAttachmentType")
    private String messageAttachmentType;
    /**
     * Carries a SerializedName, so Gson writes it into the parcel JSON and into any other JSON
     * made from this object with Gson.
     */
    @SerializedName("messageAttachmentLocalPath")
    private String messageAttachmentLocalPath;
    @SerializedName("messageTime")
    private String messageTime;
    @SerializedName("userId")
    private int userId;
    @SerializedName("userName")
    private String userName;
    @SerializedName("userImageUrl")
    private String userImageUrl;
    @SerializedName("messageIdentifierKey")
    private String messageIdentifierKey;
    /**
     * An int rather than MessageStatus. A message built with the no-argument constructor starts at
     * 0, which is MessageStatus.NOT_SENT; the value to store is getStatus() of a constant, for
     * example 3 for SEEN.
     */
    @SerializedName("messageStatus")
    private int messageStatus;
    @SerializedName("isDeleted")
    private int isDeleted;

    public MessageV2() {
    }

    public static final Creator<MessageV2> CREATOR = new Creator<MessageV2>() {
        @Override
        public MessageV2 createFromParcel(Parcel in) {
            // Parses the JSON string writeToParcel wrote; ints absent from it keep their
            // initializers, so messageType falls back to 1.
            return GSON.fromJson(in.readString(), MessageV2.class);
        }

        @Override
        public MessageV2[] newArray(int size) {
            return new MessageV2[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole message as one string, attachment URL and local path included.
        dest.writeString(GSON.toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getMessageAttachmentUrl() {
        return messageAttachmentUrl;
    }

    public void setMessageAttachmentUrl(String messageAttachmentUrl) {
        this.messageAttachmentUrl = messageAttachmentUrl;
    }

    public String getMessageAttachmentType() {
        return messageAttachmentType;
    }

    public void setMessageAttachmentType(String messageAttachmentType) {
        this.messageAttachmentType = messageAttachmentType;
    }

    public String getMessageAttachmentLocalPath() {
        return messageAttachmentLocalPath;
    }

    public void setMessageAttachmentLocalPath(String messageAttachmentLocalPath) {
        this.messageAttachmentLocalPath = messageAttachmentLocalPath;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    public String getMessageIdentifierKey() {
        return messageIdentifierKey;
    }

    public void setMessageIdentifierKey(String messageIdentifierKey) {
        this.messageIdentifierKey = messageIdentifierKey;
    }

    public int getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }

    /**
     * Returns the int flag, not a boolean, despite the is prefix.
     */
    public int isDeleted() {
        return isDeleted;
    }

    public void setDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }
}
