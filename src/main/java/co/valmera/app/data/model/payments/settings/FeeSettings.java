/*
 * Carries a tutor's fee settings from the settings response to the screens that edit them and, as
 * a Parcelable, between Android components. Every field has a setter, so the same object can be
 * changed and sent back. The reminder switches sit in the nested Notifications, which is parcelled
 * inside its parent through writeParcelable and readParcelable.
 */
package co.valmera.app.data.model.payments.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A tutor's fee settings: tax percent, whether the org allows instalment credit (EzEMI) and
 * whether it is on for this tutor, its explanation, and the payment reminders sent 1, 3 and 7
 * days before a due date (AppConstants.STATUS values).
 */
public class FeeSettings implements Parcelable {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("tax")
    private float tax;

    /**
     * These are two separate flags: orgEMIAllowed at the org level and ezEMIAvailable for this
     * tutor. Nothing here ties one to the other.
     */
    @Expose
    @SerializedName("orgEMIAllowed")
    private int orgEMIAllowed;

    @Expose
    @SerializedName("ezEMIAvailable")
    private int ezEMIAvailable;

    @Expose
    @SerializedName("ezEMIMsg")
    private String ezEMIMsg;

    @Expose
    @SerializedName("notifications")
    private Notifications notifications;

    public FeeSettings() {
    }

    /**
     * Reads fields in the order writeToParcel writes them, with the nested Notifications last.
     */
    protected FeeSettings(Parcel in) {
        id = in.readInt();
        tax = in.readFloat();
        orgEMIAllowed = in.readInt();
        ezEMIAvailable = in.readInt();
        ezEMIMsg = in.readString();
        // The Notifications class loader lets readParcelable find the nested type; a null written
        // by writeParcelable comes back null.
        notifications = in.readParcelable(Notifications.class.getClassLoader());
    }

    public static final Creator<FeeSettings> CREATOR = new Creator<FeeSettings>() {
        @Override
        public FeeSettings createFromParcel(Parcel in) {
            return new FeeSettings(in);
        }

        @Override
        public FeeSettings[] newArray(int size) {
            return new FeeSettings[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeFloat(tax);
        dest.writeInt(orgEMIAllowed);
        dest.writeInt(ezEMIAvailable);
        dest.writeString(ezEMIMsg);
        // writeParcelable records the class name before the contents and accepts null, so settings
        // without reminders still parcel.
        dest.writeParcelable(notifications, flags);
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

    public float getTax() {
        return tax;
    }

    public void setTax(float tax) {
        this.tax = tax;
    }

    public int getOrgEMIAllowed() {
        return orgEMIAllowed;
    }

    public void setOrgEMIAllowed(int orgEMIAllowed) {
        this.orgEMIAllowed = orgEMIAllowed;
    }

    public int getEzEMIAvailable() {
        return ezEMIAvailable;
    }

    public void setEzEMIAvailable(int ezEMIAvailable) {
        this.ezEMIAvailable = ezEMIAvailable;
    }

    public String getEzEMIMsg() {
        return ezEMIMsg;
    }

    public void setEzEMIMsg(String ezEMIMsg) {
        this.ezEMIMsg = ezEMIMsg;
    }

    public Notifications getNotifications() {
        return notifications;
    }

    public void setNotifications(Notifications notifications) {
        this.notifications = notifications;
    }

    /**
     * Reminder switches keyed by days before the due date: {"1": .., "3": .., "7": ..}.
     */
    public static class Notifications implements Parcelable {

        /**
         * The JSON keys "1", "3" and "7" are not Java identifiers. The fields are named one, three
         * and seven instead, and only SerializedName links them to the keys.
         */
        @Expose
        @SerializedName("1")
        private int one;

        @Expose
        @SerializedName("3")
        private int three;

        @Expose
        @SerializedName("7")
        private int seven;

        public Notifications() {
        }

        /**
         * Reads the three switches in the same 1, 3, 7 order that writeToParcel uses.
         */
        protected Notifications(Parcel in) {
            one = in.readInt();
            three = in.readInt();
            seven = in.readInt();
        }

        /**
         * readParcelable in FeeSettings finds this field by the name CREATOR to rebuild the nested
         * object.
         */
        public static final Creator<Notifications> CREATOR = new Creator<Notifications>() {
            @Override
            public Notifications createFromParcel(Parcel in) {
                return new Notifications(in);
            }

            @Override
            public Notifications[] newArray(int size) {
                return new Notifications[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(one);
            dest.writeInt(three);
            dest.writeInt(seven);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Getters and setters take the key's digit for their name, so get7() reads the 7-day
         * reminder from the "7" key.
         */
        public int get1() {
            return one;
        }

        public void set1(int value) {
            one = value;
        }

        public int get3() {
            return three;
        }

        public void set3(int value) {
            three = value;
        }

        public int get7() {
            return seven;
        }

        public void set7(int value) {
            seven = value;
        }
    }
}
