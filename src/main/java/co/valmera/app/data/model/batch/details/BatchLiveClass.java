/*
 * Describes one live class and the response that lists them. getLiveClasses returns the parsed
 * list, or a new empty list when the data object or its liveClasses array is absent, so callers
 * can iterate without a null check.
 */
package co.valmera.app.data.model.batch.details;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BaseResponseModel;

/**
 * A live class of a batch or course: its title, when it starts and its status ("SCHEDULED",
 * "LIVE", "ENDED").
 */
public class BatchLiveClass {

    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    @SerializedName("startTime")
    private String startTime;

    /**
     * Kept as the server's raw string; nothing in this class limits it to the listed values.
     */
    @SerializedName("status")
    private String status;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStatus() {
        return status;
    }

    /** {"data": {"liveClasses": [...]}}. */
    public static class ListResponse extends BaseResponseModel {

        @SerializedName("data")
        private Data data;

        public ArrayList<BatchLiveClass> getLiveClasses() {
            return data == null || data.liveClasses == null ? new ArrayList<>() : data.liveClasses;
        }

        static class Data {
            @SerializedName("liveClasses")
            ArrayList<BatchLiveClass> liveClasses;
        }
    }
}
