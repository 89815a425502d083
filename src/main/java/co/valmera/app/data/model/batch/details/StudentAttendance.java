package co.valmera.app.data.model.batch.details;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BaseResponseModel;

/**
 * A student's attendance in a batch: one record per class date it was taken, with the day's
 * topic and whether the student was there (STATUS value).
 */
public class StudentAttendance {

    @SerializedName("date")
    private String date;

    @SerializedName("topic")
    private String topic;

    @SerializedName("isPresent")
    private int isPresent;

    public String getDate() {
        return date;
    }

    public String getTopic() {
        return topic;
    }

    public int getIsPresent() {
        return isPresent;
    }

    /** {"data": {"presentCount", "totalCount", "records": [...]}}, newest first. */
    public static class ListResponse extends BaseResponseModel {

        @SerializedName("data")
        private Data data;

        public ArrayList<StudentAttendance> getRecords() {
            return data == null || data.records == null ? new ArrayList<>() : data.records;
        }

        public int getPresentCount() {
            return data == null ? 0 : data.presentCount;
        }

        public int getTotalCount() {
            return data == null ? 0 : data.totalCount;
        }

        static class Data {
            @SerializedName("presentCount")
            int presentCount;
            @SerializedName("totalCount")
            int totalCount;
            @SerializedName("records")
            ArrayList<StudentAttendance> records;
        }
    }
}
