package co.valmera.app.data.model.jwplayer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One of the org's help videos: the screen it belongs to (an AppConstants.HELP_VIDEOS value) and
 * the label of the button that opens it.
 */
public class HelpVideoData {

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("buttonText")
    private String buttonText;

    /** Where the video plays. */
    @Expose
    @SerializedName("videoUrl")
    private String videoUrl;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
