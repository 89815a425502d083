package co.valmera.app.data.model.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import co.valmera.app.data.model.base.BaseResponseModel;

/**
 * {"data": {...}}: the user's notification choices and the org features the settings screen
 * shows, each an AppConstants.STATUS value.
 */
public class UserSettingsResponse extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private Settings data;

    public Settings getData() {
        return data;
    }

    public static class Settings {

        @Expose
        @SerializedName("sms")
        private int sms;

        @Expose
        @SerializedName("emails")
        private int emails;

        @Expose
        @SerializedName("notifications")
        private int notifications;

        /** Whether the org has the content store at all. */
        @Expose
        @SerializedName("isContentStoreFeature")
        private int isContentStoreFeature;

        @Expose
        @SerializedName("isStoreEnabled")
        private int isStoreEnabled;

        /** STATUS.INVALID where the org has no group study. */
        @Expose
        @SerializedName("isGroupStudyEnabled")
        private int isGroupStudyEnabled;

        public int getSms() {
            return sms;
        }

        public int getEmails() {
            return emails;
        }

        public int getNotifications() {
            return notifications;
        }

        public int getIsContentStoreFeature() {
            return isContentStoreFeature;
        }

        public int getIsStoreEnabled() {
            return isStoreEnabled;
        }

        public int getIsGroupStudyEnabled() {
            return isGroupStudyEnabled;
        }
    }
}
