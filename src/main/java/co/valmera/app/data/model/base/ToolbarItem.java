package co.valmera.app.data.model.base;

import com.google.gson.annotations.SerializedName;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

/** An icon the server puts in a home screen's toolbar, opening its deeplink. */
public class ToolbarItem {

    @SerializedName("deeplink")
    private DeeplinkModel deeplink;

    @SerializedName("iconUrl")
    private String iconUrl;

    @SerializedName("coachMark")
    private CoachMark coachMark;

    public DeeplinkModel getDeeplink() {
        return deeplink;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public CoachMark getCoachMark() {
        return coachMark;
    }

    /** A tooltip shown on the icon on at most visibilityCount days. */
    public static class CoachMark {

        @SerializedName("visibilityCount")
        private Integer visibilityCount;

        @SerializedName("coachMarkText")
        private String coachMarkText;

        @SerializedName("ctaText")
        private String ctaText;

        public Integer getVisibilityCount() {
            return visibilityCount;
        }

        public String getCoachMarkText() {
            return coachMarkText;
        }

        public String getCtaText() {
            return ctaText;
        }
    }
}
