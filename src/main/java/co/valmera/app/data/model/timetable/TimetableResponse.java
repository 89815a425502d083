package co.valmera.app.data.model.timetable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BaseResponseModel;

/** One page of a date's timetable, and whether more pages follow. */
public class TimetableResponse extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        /** An empty object in the list is read as null (TimetableEventDeserializer). */
        @Expose
        @SerializedName("events")
        private ArrayList<TimetableEvent> events;

        @Expose
        @SerializedName("hasMore")
        private boolean hasMore;

        public ArrayList<TimetableEvent> getEvents() {
            return events;
        }

        public boolean isHasMore() {
            return hasMore;
        }
    }
}
