package co.valmera.app.ui.common.appSharability.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A sharing card the server offers after an achievement: what was achieved (featureName,
 * templateData), the text to share, and the analytics event a share sends.
 */
public class AppSharingData implements Parcelable {

    @SerializedName("featureName")
    private String featureName;

    @SerializedName("eventName")
    private String eventName;

    @SerializedName("shareText")
    private String shareText;

    @SerializedName("templateData")
    private TemplateData templateData;

    /** The colour (#RRGGBB) of the card's footer text. */
    @SerializedName("footerTextColor")
    private String footerTextColor;

    /** Set by the screen that shows the card. */
    private CleverTapEventData cleverTapEventData;

    /** The card a shared video is drawn on (the resource player's share bar). */
    @SerializedName("template")
    private ShareTemplate template;

    /** The colour (#RRGGBB) of the video card's org name and footer. */
    @SerializedName("themeColor")
    private String themeColor;

    public AppSharingData() {
    }

    protected AppSharingData(Parcel in) {
        featureName = in.readString();
        eventName = in.readString();
        shareText = in.readString();
        templateData = in.readParcelable(TemplateData.class.getClassLoader());
        cleverTapEventData = in.readParcelable(CleverTapEventData.class.getClassLoader());
        footerTextColor = in.readString();
        template = in.readParcelable(ShareTemplate.class.getClassLoader());
        themeColor = in.readString();
    }

    public static final Creator<AppSharingData> CREATOR = new Creator<AppSharingData>() {
        @Override
        public AppSharingData createFromParcel(Parcel in) {
            return new AppSharingData(in);
        }

        @Override
        public AppSharingData[] newArray(int size) {
            return new AppSharingData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(featureName);
        dest.writeString(eventName);
        dest.writeString(shareText);
        dest.writeParcelable(templateData, flags);
        dest.writeParcelable(cleverTapEventData, flags);
        dest.writeString(footerTextColor);
        dest.writeParcelable(template, flags);
        dest.writeString(themeColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFeatureName() {
        return featureName;
    }

    public String getEventName() {
        return eventName;
    }

    public String getShareText() {
        return shareText;
    }

    /** The text shared with the card. */
    public String getShareMessage() {
        return shareText;
    }

    public String getFooterTextColor() {
        return footerTextColor;
    }

    public TemplateData getTemplateData() {
        return templateData;
    }

    public CleverTapEventData getCleverTapEventData() {
        return cleverTapEventData;
    }

    public void setCleverTapEventData(CleverTapEventData cleverTapEventData) {
        this.cleverTapEventData = cleverTapEventData;
    }

    public ShareTemplate getTemplate() {
        return template;
    }

    public String getThemeColor() {
        return themeColor;
    }
}
