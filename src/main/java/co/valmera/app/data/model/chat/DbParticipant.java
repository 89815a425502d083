/*
 * Holds the other chat member's id, name and image for Gson parsing and Parcelable passing.
 * writeToParcel and the Parcel constructor move the int and the two strings in one shared order,
 * and setters let callers fill in a participant.
 */
package co.valmera.app.data.model.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The other side of a one-to-one chat. userId is -1 until a user is known.
 */
public class DbParticipant implements Parcelable {

    /**
     * Gson builds instances through the no-argument constructor, so this initializer runs and a
     * payload without userId leaves -1 rather than 0.
     */
    @SerializedName("userId")
    private int userId = -1;

    @SerializedName("name")
    private String name;

    @SerializedName("imageUrl")
    private String imageUrl;

    public DbParticipant() {
    }

    /**
     * Must read userId, name and imageUrl in the order writeToParcel writes them; the parceled
     * value replaces the -1 default here.
     */
    protected DbParticipant(Parcel in) {
        userId = in.readInt();
        name = in.readString();
        imageUrl = in.readString();
    }

    public static final Creator<DbParticipant> CREATOR = new Creator<DbParticipant>() {
        @Override
        public DbParticipant createFromParcel(Parcel in) {
            return new DbParticipant(in);
        }

        @Override
        public DbParticipant[] newArray(int size) {
            return new DbParticipant[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeString(name);
        dest.writeString(imageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
