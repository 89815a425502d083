package co.valmera.app.data.model.base;

import com.google.gson.annotations.SerializedName;

/** {"data": {...}}: whether the app version sent must or may be updated, and how. */
public class ForceUpdateModel extends BaseResponseModel {

    @SerializedName("data")
    private ForceUpdate data;

    public ForceUpdate getData() {
        return data;
    }

    public static class ForceUpdate {

        /** STATUS value: YES when the version sent is not the current one. */
        @SerializedName("toUpdate")
        private int toUpdate;

        /** The current version. */
        @SerializedName("versionName")
        private String versionName;

        /** Update through the Play in-app update flow rather than a dialog. */
        @SerializedName("isEnableInAppUpdate")
        private boolean isEnableInAppUpdate;

        /** The user may not skip the update. */
        @SerializedName("isForceUpdate")
        private boolean isForceUpdate;

        @SerializedName("title")
        private String title;

        @SerializedName("message")
        private String message;

        public int getToUpdate() {
            return toUpdate;
        }

        public String getVersionName() {
            return versionName;
        }

        public boolean isEnableInAppUpdate() {
            return isEnableInAppUpdate;
        }

        public boolean isForceUpdate() {
            return isForceUpdate;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }
    }
}
