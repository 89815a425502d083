/*
 * Wraps a batch list response. getData returns the parsed data object, which is null if the
 * response had none, and its getBatchesList gives the batches as BatchBaseModel.
 */
package co.valmera.app.data.model.batch.list;

import co.valmera.app.data.model.base.BaseResponseModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BatchBaseModel;

/**
 * A list of batches: {"data": {"batches": [...]}}.
 */
public class GetBatchesModel extends BaseResponseModel {

    @SerializedName("data")
    private BatchesModel data;

    public BatchesModel getData() {
        return data;
    }

    public static class BatchesModel {

        /**
         * The initializer yields an empty list when the JSON has no batches key, but an explicit
         * null value still replaces it.
         */
        @SerializedName("batches")
        private ArrayList<BatchBaseModel> batchesList = new ArrayList<>();

        public ArrayList<BatchBaseModel> getBatchesList() {
            return batchesList;
        }
    }
}
