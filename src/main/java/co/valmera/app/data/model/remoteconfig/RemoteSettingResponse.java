package co.valmera.app.data.model.remoteconfig;

import com.google.gson.annotations.SerializedName;

import co.valmera.app.data.model.base.BaseResponseModel;

/** {"data": {"key", "value"}}: one remote setting of the user's org; value is null when unset. */
public class RemoteSettingResponse extends BaseResponseModel {

    @SerializedName("data")
    private Setting data;

    public Setting getData() {
        return data;
    }

    public static class Setting {

        @SerializedName("key")
        private String key;

        @SerializedName("value")
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
