/*
 * Holds a user's profile fields from the server and passes them between screens as a Parcelable.
 * Gson maps the @Expose fields by their serialized names, and the Parcel constructor and
 * writeToParcel copy the same eight fields in the same order. StudentBaseModel calls both through
 * super and appends its own fields after these, so this order is shared with subclasses.
 */
package co.valmera.app.data.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A user as the server sends it. type is an AppConstants.ROLE_TYPE value; a user who has not
 * signed up yet may carry none (0). mobile holds the country code and number, e.g. "919876543210".
 */
public class UserBaseModel implements Parcelable {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("mobile")
    private String mobile;

    @Expose
    @SerializedName("imageUrl")
    private String imageUrl;

    @Expose
    @SerializedName("dob")
    private String dob;

    @Expose
    @SerializedName("bio")
    private String bio;

    @Expose
    @SerializedName("type")
    private int type;

    public UserBaseModel() {
    }

    /**
     * Protected so subclasses can read these fields first and then their own. Each read must match
     * the write at the same position in writeToParcel.
     */
    protected UserBaseModel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        email = in.readString();
        mobile = in.readString();
        imageUrl = in.readString();
        dob = in.readString();
        bio = in.readString();
        type = in.readInt();
    }

    /**
     * Rebuilds a plain UserBaseModel; a subclass needs its own creator to get its own type back.
     */
    public static final Creator<UserBaseModel> CREATOR = new Creator<UserBaseModel>() {
        @Override
        public UserBaseModel createFromParcel(Parcel in) {
            return new UserBaseModel(in);
        }

        @Override
        public UserBaseModel[] newArray(int size) {
            return new UserBaseModel[size];
        }
    };

    /**
     * Subclasses call this first and then write their fields. A field added here must also be read
     * at the same position in the Parcel constructor, ahead of any subclass fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(mobile);
        dest.writeString(imageUrl);
        dest.writeString(dob);
        dest.writeString(bio);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    // region batch details

    /** The user's role (AppConstants.ROLE_TYPE value), under the name the batch screens use. */
    public int getRoleId() {
        // Delegates to getType, so a subclass that overrides getType changes this result too.
        return getType();
    }

    // endregion
}
