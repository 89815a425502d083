/*
 * Gson fills data from the response's data object; getData() returns null when the body carries no
 * data.
 */
package co.valmera.app.data.model.payments.feerecord;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import co.valmera.app.data.model.base.BaseResponseModel;

/** {"data": FeeRecord}. */
public class FeeRecordModel extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private FeeRecord data;

    public FeeRecord getData() {
        return data;
    }
}
