package co.valmera.app.data.model.chatV2;

import com.google.gson.annotations.SerializedName;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

/**
 * The content a conversation is about (a class, a video...), shown as a card above the messages;
 * tapping it opens deeplink. headerText is a notice above the card (e.g. when the group expires).
 */
public class Content {

    @SerializedName("headerText")
    private String headerText;
    @SerializedName("type")
    private String type;
    @SerializedName("nameText")
    private String nameText;
    @SerializedName("tutorText")
    private String tutorText;
    @SerializedName("timeText")
    private String timeText;
    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("duration")
    private String duration;
    @SerializedName("deeplink")
    private DeeplinkModel deeplink;

    public String getHeaderText() {
        return headerText;
    }

    public String getType() {
        return type;
    }

    public String getNameText() {
        return nameText;
    }

    public String getTutorText() {
        return tutorText;
    }

    public String getTimeText() {
        return timeText;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDuration() {
        return duration;
    }

    public DeeplinkModel getDeeplink() {
        return deeplink;
    }
}
