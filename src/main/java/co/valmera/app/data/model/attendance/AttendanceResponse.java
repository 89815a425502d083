/*
 * Wraps one batch's attendance for a date under "data", beside the inherited message.
 */
package co.valmera.app.data.model.attendance;

import com.google.gson.annotations.SerializedName;

import co.valmera.app.data.model.base.BaseResponseModel;

/**
 * {"data": AttendanceItemModel}.
 */
public class AttendanceResponse extends BaseResponseModel {

    @SerializedName("data")
    private AttendanceItemModel data;

    /**
     * Null when the answer has no "data" key.
     */
    public AttendanceItemModel getData() {
        return data;
    }
}
