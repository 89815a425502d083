package co.valmera.app.data.model.peerchallenge;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The peer-challenge scoreboard: the student's rank and points (info, info2) with a footer, or,
 * before any challenge, a heading over a background with a call to action.
 */
public class ScoreBoardCard {

    @Expose
    @SerializedName("info")
    private Info info;

    @Expose
    @SerializedName("info2")
    private Info info2;

    @Expose
    @SerializedName("footer")
    private FooterCard footer;

    @Expose
    @SerializedName("heading")
    private String heading;

    @Expose
    @SerializedName("headingColor")
    private String headingColor;

    @Expose
    @SerializedName("backgroundUrl")
    private String backgroundUrl;

    @Expose
    @SerializedName("cta")
    private FooterCard cta;

    public Info getInfo() {
        return info;
    }

    public Info getInfo2() {
        return info2;
    }

    public FooterCard getFooter() {
        return footer;
    }

    public String getHeading() {
        return heading;
    }

    public String getHeadingColor() {
        return headingColor;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public FooterCard getCta() {
        return cta;
    }

    /** An icon with a figure (heading) and what it is (subHeading). */
    public static class Info {

        @Expose
        @SerializedName("icon")
        private String icon;

        @Expose
        @SerializedName("heading")
        private String heading;

        @Expose
        @SerializedName("subHeading")
        private String subHeading;

        public String getIcon() {
            return icon;
        }

        public String getHeading() {
            return heading;
        }

        public String getSubHeading() {
            return subHeading;
        }
    }
}
