/*
 * Gson reads data.batches into BatchList objects, and getBatches() returns a new empty list when
 * data or batches is missing. Data has no accessors of its own, so that method is how its list is
 * read.
 */
package co.valmera.app.data.model.payments.transactions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.batch.list.BatchList;

/** {"data": {"batches": [...]}}: the tutor's batches, offered by the fee lists' batch filter. */
public class FeeBatchesModel extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private Data data;

    public ArrayList<BatchList> getBatches() {
        return data == null || data.batches == null ? new ArrayList<>() : data.batches;
    }

    public static class Data {
        @Expose
        @SerializedName("batches")
        private ArrayList<BatchList> batches;
    }
}
