/*
 * Holds the server-sent design of a video share card as eight strings. Gson fills them through the
 * @SerializedName keys, and the object passes between screens as a Parcelable. Any key missing
 * from the JSON leaves its field null, so code that reads the getters must allow null.
 */
package co.valmera.app.ui.common.appSharability.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** The card a shared video is drawn on: background, picture and logo, two titles, org name and footer. */
public class ShareTemplate implements Parcelable {

    @SerializedName("bgImage")
    private String bgImage;

    @SerializedName("frontImage")
    private String frontImage;

    @SerializedName("logo")
    private String logo;

    /** The titles' colour (#RRGGBB). */
    @SerializedName("textColor")
    private String textColor;

    @SerializedName("title1")
    private String title1;

    @SerializedName("title2")
    private String title2;

    @SerializedName("orgName")
    private String orgName;

    @SerializedName("footerSubtitle")
    private String footerSubtitle;

    /**
     * Gson builds instances through this constructor, and every field starts as null.
     */
    public ShareTemplate() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must go at the
     * same position in both, or every later string lands in the wrong field.
     */
    protected ShareTemplate(Parcel in) {
        bgImage = in.readString();
        frontImage = in.readString();
        logo = in.readString();
        textColor = in.readString();
        title1 = in.readString();
        title2 = in.readString();
        orgName = in.readString();
        footerSubtitle = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild the object, for example when AppSharingData
     * calls readParcelable with this class's loader.
     */
    public static final Creator<ShareTemplate> CREATOR = new Creator<ShareTemplate>() {
        @Override
        public ShareTemplate createFromParcel(Parcel in) {
            return new ShareTemplate(in);
        }

        @Override
        public ShareTemplate[] newArray(int size) {
            return new ShareTemplate[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bgImage);
        dest.writeString(frontImage);
        dest.writeString(logo);
        dest.writeString(textColor);
        dest.writeString(title1);
        dest.writeString(title2);
        dest.writeString(orgName);
        dest.writeString(footerSubtitle);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the fields carry no file descriptors.
        return 0;
    }

    public String getBgImage() {
        return bgImage;
    }

    public String getFrontImage() {
        return frontImage;
    }

    public String getLogo() {
        return logo;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getTitle1() {
        return title1;
    }

    public String getTitle2() {
        return title2;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getFooterSubtitle() {
        return footerSubtitle;
    }
}
