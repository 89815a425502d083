package co.valmera.app.data.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A named item with an id, as pickers and tag lists pass it: a subject, a faculty, a tag.
 */
public class NameId implements Parcelable, co.valmera.app.ui.base.Selectable {

    @SerializedName("id")
    private int id = -1;

    @SerializedName("name")
    private String name;

    /** Picked in a selector (tags); travels with the item between screens. */
    private boolean isSelected;

    public NameId() {
    }

    public NameId(String name, int id) {
        this.name = name;
        this.id = id;
    }

    protected NameId(Parcel in) {
        id = in.readInt();
        name = in.readString();
        isSelected = in.readByte() != 0;
    }

    public static final Creator<NameId> CREATOR = new Creator<NameId>() {
        @Override
        public NameId createFromParcel(Parcel in) {
            return new NameId(in);
        }

        @Override
        public NameId[] newArray(int size) {
            return new NameId[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeByte((byte) (isSelected ? 1 : 0));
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

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    // region course edit

    /** The name under the item-list name the course edit screen uses. */
    public String getItemName() {
        return name;
    }

    /** Spinners (ArrayAdapter) show the name. */
    @Override
    public String toString() {
        return name;
    }

    // endregion

    // region create test

    /** The id as pickers (Selectable) hand it back. */
    @Override
    public String getItemId() {
        return String.valueOf(id);
    }

    // endregion
}
