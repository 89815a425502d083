package co.valmera.app.data.model.batch.list;

import com.google.gson.annotations.SerializedName;

import co.valmera.app.data.model.base.BaseResponseModel;

/**
 * Whether a batch video can be played yet: {"message", "youtubeKey", "resourceStatusData":
 * {"videoStatus"}}; the message says why not when it is not ready.
 */
public class ResourceStatusResponseModel extends BaseResponseModel {

    @SerializedName("youtubeKey")
    private String youtubeKey;

    @SerializedName("resourceStatusData")
    private ResourceStatusData resourceStatusData = new ResourceStatusData();

    public String getYoutubeKey() {
        return youtubeKey;
    }

    public ResourceStatusData getResourceStatusData() {
        return resourceStatusData;
    }

    public static class ResourceStatusData {

        /** "READY", or the stage the video is at ("PROCESSING", "REMOVED"). */
        @SerializedName("videoStatus")
        private String videoStatus;

        public String getVideoStatus() {
            return videoStatus;
        }
    }
}
