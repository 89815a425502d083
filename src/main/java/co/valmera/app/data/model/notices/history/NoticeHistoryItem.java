/*
 * Moves an announcement between screens through a Parcel and also arrives from JSON inside
 * ListResponse. The Parcel constructor and writeToParcel must keep the same field order, with
 * attachments written as a typed list of Attachment parcels. Only description has a setter; the
 * other fields are read-only once Gson or the Parcel fills them.
 */
package co.valmera.app.data.model.notices.history;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One announcement of a batch or an online course: its text, when and by whom it was posted, its
 * attachments, and whether it may be edited (STATUS value). createdByUser is the poster's user id.
 */
public class NoticeHistoryItem implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("description")
    private String description;

    @SerializedName("time")
    private String time;

    @SerializedName("tutorName")
    private String tutorName;

    /**
     * Starts empty, but Gson sets it to null when the JSON holds "attachments": null, which is why
     * the getter checks.
     */
    @SerializedName("attachments")
    private ArrayList<Attachment> attachments = new ArrayList<>();

    /**
     * The field initializer runs in the no-arg constructor Gson uses, so a body without the key
     * leaves the item editable.
     */
    @SerializedName("isEditable")
    private int isEditable = 1;

    @SerializedName("createdByUser")
    private int createdByUser;

    public NoticeHistoryItem() {
    }

    protected NoticeHistoryItem(Parcel in) {
        id = in.readInt();
        description = in.readString();
        time = in.readString();
        tutorName = in.readString();
        // createTypedArrayList returns null when a null list was written, so attachments can be
        // null here too.
        attachments = in.createTypedArrayList(Attachment.CREATOR);
        isEditable = in.readInt();
        createdByUser = in.readInt();
    }

    public static final Creator<NoticeHistoryItem> CREATOR = new Creator<NoticeHistoryItem>() {
        @Override
        public NoticeHistoryItem createFromParcel(Parcel in) {
            return new NoticeHistoryItem(in);
        }

        @Override
        public NoticeHistoryItem[] newArray(int size) {
            return new NoticeHistoryItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(description);
        dest.writeString(time);
        dest.writeString(tutorName);
        dest.writeTypedList(attachments);
        dest.writeInt(isEditable);
        dest.writeInt(createdByUser);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTime() {
        return time;
    }

    public String getTutorName() {
        return tutorName;
    }

    public ArrayList<Attachment> getAttachments() {
        // Replaces a null list in place, so items a caller adds to the returned list stay on this
        // object.
        if (attachments == null) attachments = new ArrayList<>();
        return attachments;
    }

    public int getIsEditable() {
        return isEditable;
    }

    public int getCreatedByUser() {
        return createdByUser;
    }

    /** {"data": {"notices": [...]}}, newest first. */
    public static class ListResponse extends co.valmera.app.data.model.base.BaseResponseModel {

        @SerializedName("data")
        private Data data;

        public ArrayList<NoticeHistoryItem> getNotices() {
            // Never null: a missing data object or notices array gives a fresh empty list that is
            // not stored, so adding to it changes nothing here.
            return data == null || data.notices == null ? new ArrayList<>() : data.notices;
        }

        /**
         * Package-private with no getters; only getNotices reads it.
         */
        static class Data {
            @SerializedName("notices")
            ArrayList<NoticeHistoryItem> notices;
        }
    }
}
