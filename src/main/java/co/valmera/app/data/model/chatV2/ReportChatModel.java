/*
 * Gson reads the report reasons into data, and getReasons hands them out so callers never touch
 * the nested wrapper.
 */
package co.valmera.app.data.model.chatV2;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BaseResponseModel;

/**
 * The reasons a conversation can be reported for, as the server lists them.
 */
public class ReportChatModel extends BaseResponseModel {

    @SerializedName("data")
    private Data data;

    /**
     * Never returns null. A missing data or reasons gives a fresh empty list; otherwise it returns
     * the parsed list itself, so adding to it changes this model.
     */
    public ArrayList<Reason> getReasons() {
        return data == null || data.reasons == null ? new ArrayList<>() : data.reasons;
    }

    public static class Data {
        @SerializedName("reasons")
        private ArrayList<Reason> reasons;
    }

    public static class Reason {
        @SerializedName("id")
        private int id;
        @SerializedName("reason")
        private String reason;

        public int getId() {
            return id;
        }

        public String getReason() {
            return reason;
        }
    }
}
