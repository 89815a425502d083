package co.valmera.app.data.model.tests;

import com.google.gson.annotations.SerializedName;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;

/** The test the server created, and what the app may share about it (may be null). */
public class CreateTestResponse extends BaseResponseModel {

    @SerializedName("data")
    private TestBaseModel data;

    @SerializedName("shareData")
    private AppSharingData shareData;

    public TestBaseModel getData() {
        return data;
    }

    public AppSharingData getShareData() {
        return shareData;
    }
}
