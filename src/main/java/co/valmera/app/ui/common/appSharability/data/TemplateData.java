package co.valmera.app.ui.common.appSharability.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** The figures a sharing card shows. */
public class TemplateData implements Parcelable {

    /** The number reached, e.g. "100" students. */
    @SerializedName("achievedNumber")
    private String achievedNumber;

    public TemplateData() {
    }

    protected TemplateData(Parcel in) {
        achievedNumber = in.readString();
    }

    public static final Creator<TemplateData> CREATOR = new Creator<TemplateData>() {
        @Override
        public TemplateData createFromParcel(Parcel in) {
            return new TemplateData(in);
        }

        @Override
        public TemplateData[] newArray(int size) {
            return new TemplateData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(achievedNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAchievedNumber() {
        return achievedNumber;
    }
}
