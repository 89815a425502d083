/*
 * Holds one reseller permission as Gson reads it, carried between screens as a Parcelable. Only
 * status can change after creation, so a toggled choice survives parcelling along with its key and
 * label.
 */
package co.valmera.app.data.model.videostore.overview;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One thing a reseller of a shared course may change (key "price", "name", ...): status 1 allows
 * it, 0 keeps the creator's value.
 */
public class ResellPermissionModel implements Parcelable {

    @SerializedName("key")
    private String key;

    @SerializedName("label")
    private String label;

    @SerializedName("status")
    private int status;

    public ResellPermissionModel() {
    }

    /**
     * Reads key, label and status in the order writeToParcel writes them; both sides must change
     * together.
     */
    protected ResellPermissionModel(Parcel in) {
        key = in.readString();
        label = in.readString();
        status = in.readInt();
    }

    public static final Creator<ResellPermissionModel> CREATOR = new Creator<ResellPermissionModel>() {
        @Override
        public ResellPermissionModel createFromParcel(Parcel in) {
            return new ResellPermissionModel(in);
        }

        @Override
        public ResellPermissionModel[] newArray(int size) {
            return new ResellPermissionModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(label);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        // No field is a file descriptor, so no content flags are set.
        return 0;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Changes the permission in place; writeToParcel carries the new value from then on.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
