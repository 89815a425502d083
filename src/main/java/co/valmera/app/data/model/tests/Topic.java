/*
 * Gson reads a topic's id, name, preview link and online test type, and the Parcel methods carry
 * the topic between screens. As a Selectable, it gives its id as text and its name for a pick
 * list.
 */
package co.valmera.app.data.model.tests;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import co.valmera.app.ui.base.Selectable;

/**
 * A ready test paper of a chapter, that an online test is made from; previewUrl shows it.
 */
public class Topic implements Selectable {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("previewUrl")
    private String previewUrl;

    /** AppConstants.ONLINE_TEST_TYPE value. */
    @SerializedName("onlineTestType")
    private int onlineTestType;

    /**
     * Gson builds a Topic through this no-argument constructor.
     */
    public Topic() {
    }

    protected Topic(Parcel in) {
        // Reads must follow writeToParcel's order: int id, name, previewUrl, then int
        // onlineTestType. A mismatch shifts every later value.
        id = in.readInt();
        name = in.readString();
        previewUrl = in.readString();
        onlineTestType = in.readInt();
    }

    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(previewUrl);
        dest.writeInt(onlineTestType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public int getOnlineTestType() {
        return onlineTestType;
    }

    @Override
    public String getItemId() {
        // The int id becomes the string item id; for example, 42 gives "42".
        return String.valueOf(id);
    }

    @Override
    public String getItemName() {
        return name;
    }
}
