/*
 * Describes whose profile is shown, filled by Gson from JSON or built through its setters, and
 * passed between Android components as a Parcelable. The Parcel constructor reads the eight fields
 * in exactly the order writeToParcel writes them (two ints, four strings, two ints), so the two
 * lists must change together.
 */
package co.valmera.app.data.model.studentprofile;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Who a profile belongs to, as the profile screen and its tabs read it. studentId is the student
 * (role) id, -1 for anyone who is not a student; isActive is the student's AppConstants.STATUS.
 */
public class MetaData implements Parcelable {

    @SerializedName("userId")
    private int userId;

    /**
     * Gson builds MetaData through the no-argument constructor, so this -1 survives when the JSON
     * has no studentId; a missing userId, type or isActive stays 0 instead.
     */
    @SerializedName("studentId")
    private int studentId = -1;

    @SerializedName("name")
    private String name;

    @SerializedName("imageUrl")
    private String imageUrl;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("email")
    private String email;

    /** AppConstants.ROLE_TYPE value. */
    @SerializedName("type")
    private int type;

    @SerializedName("isActive")
    private int isActive;

    /**
     * Leaves studentId at -1 and the other fields 0 or null until Gson or the setters fill them.
     */
    public MetaData() {
    }

    protected MetaData(Parcel in) {
        userId = in.readInt();
        // Read from the parcel rather than left at the default, so a non-student's -1 arrives as
        // -1 and a real id is kept.
        studentId = in.readInt();
        name = in.readString();
        imageUrl = in.readString();
        mobile = in.readString();
        email = in.readString();
        type = in.readInt();
        isActive = in.readInt();
    }

    public static final Creator<MetaData> CREATOR = new Creator<MetaData>() {
        @Override
        public MetaData createFromParcel(Parcel in) {
            return new MetaData(in);
        }

        @Override
        public MetaData[] newArray(int size) {
            return new MetaData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeInt(studentId);
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeString(mobile);
        dest.writeString(email);
        dest.writeInt(type);
        // This last write pairs with the last read in the Parcel constructor; a new field has to
        // be added at the same place in both.
        dest.writeInt(isActive);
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

    public int getStudentId() {
        return studentId;
    }

    /**
     * Setting -1 marks the profile as belonging to someone who is not a student.
     */
    public void setStudentId(int studentId) {
        this.studentId = studentId;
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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }
}
