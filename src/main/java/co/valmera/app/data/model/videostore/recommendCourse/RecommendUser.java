/*
 * A read-only student record that Gson fills from the recommend-recipients list and that passes
 * between Android components as a Parcelable; nothing changes it after creation.
 */
package co.valmera.app.data.model.videostore.recommendCourse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** A student a tutor can recommend a course to. */
public class RecommendUser implements Parcelable {

    /**
     * Stays 0 when the JSON has no id.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("imageUrl")
    private String imageUrl;

    public RecommendUser() {
    }

    /**
     * Reads id, name, mobile and imageUrl in the order writeToParcel writes them; a field added to
     * one side must be added to the other at the same position.
     */
    protected RecommendUser(Parcel in) {
        id = in.readInt();
        name = in.readString();
        mobile = in.readString();
        imageUrl = in.readString();
    }

    public static final Creator<RecommendUser> CREATOR = new Creator<RecommendUser>() {
        @Override
        public RecommendUser createFromParcel(Parcel in) {
            return new RecommendUser(in);
        }

        @Override
        public RecommendUser[] newArray(int size) {
            return new RecommendUser[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(mobile);
        dest.writeString(imageUrl);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
