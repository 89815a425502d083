/*
 * Adds a batch's weekly timings to the base batch model and carries them through Gson and parcels.
 * The timings are written after the base fields with writeTypedList and read back with
 * Timing.CREATOR at the same position. getTimings never returns null, and DetailResponse unwraps a
 * single batch from a response's data field.
 */
package co.valmera.app.data.model.batch.list;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.batch.overview.Timing;

/**
 * A batch as the batch lists and batch screens hold it.
 */
public class BatchList extends BatchBaseModel {

    // region batch details

    @SerializedName("timings")
    private ArrayList<Timing> timings = new ArrayList<>();

    // endregion

    public BatchList() {
    }

    /**
     * Base fields are read first because writeToParcel writes them first. createTypedArrayList
     * gives null if a null list was written, and getTimings then replaces that null.
     */
    protected BatchList(Parcel in) {
        super(in);
        timings = in.createTypedArrayList(Timing.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(timings);
    }

    public static final Creator<BatchList> CREATOR = new Creator<BatchList>() {
        @Override
        public BatchList createFromParcel(Parcel in) {
            return new BatchList(in);
        }

        @Override
        public BatchList[] newArray(int size) {
            return new BatchList[size];
        }
    };

    // region batch details

    /** The batch's weekly class timings. */
    public ArrayList<Timing> getTimings() {
        // JSON that carries an explicit null replaces the initializer's list with null. This step
        // stores a new empty list in the field, so later additions to the returned list are kept.
        if (timings == null) timings = new ArrayList<>();
        return timings;
    }

    /** {"data": BatchList}. */
    public static class DetailResponse extends co.valmera.app.data.model.base.BaseResponseModel {

        @SerializedName("data")
        private BatchList data;

        /**
         * Returns null when the response had no data; unlike the list getters, there is no
         * fallback here.
         */
        public BatchList getData() {
            return data;
        }
    }

    // endregion
}
