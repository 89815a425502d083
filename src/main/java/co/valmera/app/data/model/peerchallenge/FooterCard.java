/*
 * Describes one peer-challenge card line as Gson reads it from JSON: display text and icons, a
 * deeplink and an optional points rule in How, each returned by a plain getter with no defaults
 * filled in.
 */
package co.valmera.app.data.model.peerchallenge;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

/** A line of a peer-challenge card: text with icons and colour, where it leads, and its points rule. */
public class FooterCard {

    @Expose
    @SerializedName("text")
    private String text;

    @Expose
    @SerializedName("textColor")
    private String textColor;

    @Expose
    @SerializedName("leftIcon")
    private String leftIcon;

    @Expose
    @SerializedName("rightIcon")
    private String rightIcon;

    /**
     * Null when the line has no deeplink, and getDeeplink passes that null on.
     */
    @Expose
    @SerializedName("deeplink")
    private DeeplinkModel deeplink;

    /**
     * Null when the JSON has no "how" object, so only lines that carry a points rule return one
     * from getHow.
     */
    @Expose
    @SerializedName("how")
    private How how;

    public String getText() {
        return text;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getLeftIcon() {
        return leftIcon;
    }

    public String getRightIcon() {
        return rightIcon;
    }

    public DeeplinkModel getDeeplink() {
        return deeplink;
    }

    public How getHow() {
        return how;
    }

    /** Points for a challenge won, lost and not attempted. */
    public static class How {

        /**
         * Each points value stays 0 when its key is absent, the same as a rule that gives no
         * points.
         */
        @Expose
        @SerializedName("ifWon")
        private int ifWon;

        @Expose
        @SerializedName("ifLost")
        private int ifLost;

        @Expose
        @SerializedName("whenNotAttempted")
        private int whenNotAttempted;

        public int getIfWon() {
            return ifWon;
        }

        public int getIfLost() {
            return ifLost;
        }

        public int getWhenNotAttempted() {
            return whenNotAttempted;
        }
    }
}
