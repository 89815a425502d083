/*
 * Models a sign-up country that Gson fills from JSON and that Android can pass between components
 * as a Parcelable. The parcel carries the four strings and the header flag. Reading back through
 * the Parcel constructor relies on writeToParcel having written the same five values in the same
 * order.
 */
package co.valmera.app.data.model.signups;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A country offered at sign-up. countryISO holds the dial code ("+91") and courtryCode the ISO
 * code ("IN"). header marks the letter rows the picker inserts; the server never sets it.
 */
public class CountryResponse implements Parcelable {

    @Expose
    @SerializedName("countryname")
    private String countryname;

    @Expose
    @SerializedName("countryFlag")
    private String countryFlag;

    @Expose
    @SerializedName("countryISO")
    private String countryISO;

    /**
     * Read from the JSON key "countryCode" but kept under the name courtryCode, which its getter
     * and setter also use.
     */
    @Expose
    @SerializedName("countryCode")
    private String courtryCode;

    /**
     * Starts false; setHeader is what changes it here, and writeToParcel carries it as a single
     * byte.
     */
    private boolean header;

    public CountryResponse() {
    }

    protected CountryResponse(Parcel in) {
        countryname = in.readString();
        countryFlag = in.readString();
        countryISO = in.readString();
        courtryCode = in.readString();
        // The flag travels as a byte: true is written as 1, and any nonzero byte reads back as
        // true.
        header = in.readByte() != 0;
    }

    public static final Creator<CountryResponse> CREATOR = new Creator<CountryResponse>() {
        @Override
        public CountryResponse createFromParcel(Parcel in) {
            return new CountryResponse(in);
        }

        @Override
        public CountryResponse[] newArray(int size) {
            return new CountryResponse[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(countryname);
        dest.writeString(countryFlag);
        dest.writeString(countryISO);
        dest.writeString(courtryCode);
        // Must stay last to match the read order in the Parcel constructor; swapping two
        // writeString calls would swap those fields on the receiving side.
        dest.writeByte((byte) (header ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCountryname() {
        return countryname;
    }

    public void setCountryname(String countryname) {
        this.countryname = countryname;
    }

    public String getCountryFlag() {
        return countryFlag;
    }

    public void setCountryFlag(String countryFlag) {
        this.countryFlag = countryFlag;
    }

    public String getCountryISO() {
        return countryISO;
    }

    public void setCountryISO(String countryISO) {
        this.countryISO = countryISO;
    }

    public String getCourtryCode() {
        return courtryCode;
    }

    public void setCourtryCode(String courtryCode) {
        this.courtryCode = courtryCode;
    }

    public boolean getHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }
}
