/*
 * Holds a chat message parsed by Gson from a notification payload and lets it cross Android
 * component boundaries as a Parcelable. writeToParcel and the Parcel constructor move the five
 * strings in the same fixed order. Only the conversation id can be changed after parsing.
 */
package co.valmera.app.data.model.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A chat message as a new-message notification carries it: its conversation, sender and text.
 */
public class DbMessage implements Parcelable {

    @SerializedName("messageId")
    private String messageId;

    @SerializedName("conversationId")
    private String conversationId;

    @SerializedName("senderName")
    private String senderName;

    @SerializedName("text")
    private String text;

    /**
     * Kept as the raw string the payload holds; nothing here parses it.
     */
    @SerializedName("createdAt")
    private String createdAt;

    public DbMessage() {
    }

    /**
     * Reads the five strings in writeToParcel's order; reordering either method alone would put
     * one field's text into another, such as the sender name into conversationId.
     */
    protected DbMessage(Parcel in) {
        messageId = in.readString();
        conversationId = in.readString();
        senderName = in.readString();
        text = in.readString();
        createdAt = in.readString();
    }

    public static final Creator<DbMessage> CREATOR = new Creator<DbMessage>() {
        @Override
        public DbMessage createFromParcel(Parcel in) {
            return new DbMessage(in);
        }

        @Override
        public DbMessage[] newArray(int size) {
            return new DbMessage[size];
        }
    };

    /**
     * Any field may be null; Parcel writes and reads null strings as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageId);
        dest.writeString(conversationId);
        dest.writeString(senderName);
        dest.writeString(text);
        dest.writeString(createdAt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getText() {
        return text;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
