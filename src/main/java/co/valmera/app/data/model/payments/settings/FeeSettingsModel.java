/*
 * Gson maps the response's data object onto feeSettings, which stays null when the body has none.
 * setFeeSettings lets a caller put an edited FeeSettings back on the same response.
 */
package co.valmera.app.data.model.payments.settings;

import co.valmera.app.data.model.base.BaseResponseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A tutor's fee settings as fetched: {"data": {...}}.
 */
public class FeeSettingsModel extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private FeeSettings feeSettings;

    public FeeSettings getFeeSettings() {
        return feeSettings;
    }

    public void setFeeSettings(FeeSettings feeSettings) {
        this.feeSettings = feeSettings;
    }
}
