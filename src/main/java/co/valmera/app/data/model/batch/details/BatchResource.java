/*
 * Describes one video resource of a batch and the response that lists them. getResources unwraps
 * the nested data object and returns its resources list. When data or the array is missing, it
 * returns a new empty list instead, so callers always get a list.
 */
package co.valmera.app.data.model.batch.details;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BaseResponseModel;

/**
 * A video resource of a batch: its title, link, YouTube key and whether it can be played yet
 * (videoStatus "READY").
 */
public class BatchResource {

    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    @SerializedName("url")
    private String url;

    @SerializedName("youtubeKey")
    private String youtubeKey;

    /**
     * Kept as the raw string from the server; this class does not compare it with "READY".
     */
    @SerializedName("videoStatus")
    private String videoStatus;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getYoutubeKey() {
        return youtubeKey;
    }

    public String getVideoStatus() {
        return videoStatus;
    }

    /** {"data": {"resources": [...]}}. */
    public static class ListResponse extends BaseResponseModel {

        @SerializedName("data")
        private Data data;

        /**
         * Each empty fallback is a new list, so changes to it are not kept between calls.
         */
        public ArrayList<BatchResource> getResources() {
            return data == null || data.resources == null ? new ArrayList<>() : data.resources;
        }

        static class Data {
            @SerializedName("resources")
            ArrayList<BatchResource> resources;
        }
    }
}
