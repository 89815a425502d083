/*
 * Carries an analytics event name and its property map across Parcel boundaries, for example
 * inside AppSharingData. Both fields are final, so only the public constructor or the parcel
 * constructor sets them.
 */
package co.valmera.app.ui.common.appSharability.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/** The analytics event a share sends: its name and properties (null for none). */
public class CleverTapEventData implements Parcelable {

    private final String eventName;
    private final HashMap<String, Object> properties;

    public CleverTapEventData(String eventName, HashMap<String, Object> properties) {
        this.eventName = eventName;
        this.properties = properties;
    }

    @SuppressWarnings("unchecked")
    protected CleverTapEventData(Parcel in) {
        // The read order must match writeToParcel: the name first, then the map.
        eventName = in.readString();
        // The map travels as one Serializable, so each value in it must be Serializable for
        // writeToParcel to succeed; a null map reads back as null.
        properties = (HashMap<String, Object>) in.readSerializable();
    }

    public static final Creator<CleverTapEventData> CREATOR = new Creator<CleverTapEventData>() {
        @Override
        public CleverTapEventData createFromParcel(Parcel in) {
            return new CleverTapEventData(in);
        }

        @Override
        public CleverTapEventData[] newArray(int size) {
            return new CleverTapEventData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eventName);
        dest.writeSerializable(properties);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getEventName() {
        return eventName;
    }

    public HashMap<String, Object> getProperties() {
        // Returns the stored map itself, so changes made through it show in this event.
        return properties;
    }
}
