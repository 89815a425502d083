/*
 * Holds the figures and styling of a sharing card as eight strings that Gson fills, and moves them
 * between screens as a Parcelable. Six fields come only from the JSON; orgName and appIconUrl also
 * have setters, so a screen can overwrite them after parsing. A key missing from the JSON leaves
 * its field null.
 */
package co.valmera.app.ui.common.appSharability.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** The figures a sharing card shows. */
public class TemplateData implements Parcelable {

    /** The number reached, e.g. "100" students. */
    @SerializedName("achievedNumber")
    private String achievedNumber;

    // the score card: its art, colours and footer; the org's name and icon are set by the app
    @SerializedName("backgroundUrl")
    private String backgroundUrl;

    @SerializedName("logoUrl")
    private String logoUrl;

    @SerializedName("titleColor")
    private String titleColor;

    @SerializedName("footerTitle")
    private String footerTitle;

    @SerializedName("footerSubtitle")
    private String footerSubtitle;

    @SerializedName("orgName")
    private String orgName;

    @SerializedName("appIconUrl")
    private String appIconUrl;

    /**
     * Gson creates instances through this constructor; any field whose key is absent stays null.
     */
    public TemplateData() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. Adding a field means adding it
     * at the same spot in both, otherwise every later value shifts by one.
     */
    protected TemplateData(Parcel in) {
        achievedNumber = in.readString();
        backgroundUrl = in.readString();
        logoUrl = in.readString();
        titleColor = in.readString();
        footerTitle = in.readString();
        footerSubtitle = in.readString();
        orgName = in.readString();
        appIconUrl = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild the object, for example when AppSharingData
     * calls readParcelable.
     */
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
        dest.writeString(backgroundUrl);
        dest.writeString(logoUrl);
        dest.writeString(titleColor);
        dest.writeString(footerTitle);
        dest.writeString(footerSubtitle);
        dest.writeString(orgName);
        dest.writeString(appIconUrl);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public String getAchievedNumber() {
        return achievedNumber;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getFooterTitle() {
        return footerTitle;
    }

    public String getFooterSubtitle() {
        return footerSubtitle;
    }

    public String getOrgName() {
        return orgName;
    }

    /**
     * Replaces whatever the server sent. Set it before the object is parcelled, because a copy
     * made earlier keeps the old name.
     */
    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    /**
     * Like setOrgName, this overrides the parsed value and reaches only the copies parcelled after
     * the call.
     */
    public void setAppIconUrl(String appIconUrl) {
        this.appIconUrl = appIconUrl;
    }
}
