/*
 * Carries the org's login options, which the app fetches before login, as Gson reads them from
 * JSON. The outer class only wraps OrgSettings, which has a getter and a setter for every option,
 * so code can read the options or change them after parsing. Only OrgSettings is Serializable, so
 * it can be put into a Bundle or Intent without its wrapper.
 */
package co.valmera.app.data.model.splash;

import co.valmera.app.data.model.base.BaseResponseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The org's login options, fetched before login: {"data": {...}}.
 */
public class OrgSettingsResponse extends BaseResponseModel {

    /**
     * Null when the response has no "data" object, and getData passes that null on.
     */
    @Expose
    @SerializedName("data")
    private OrgSettings data;

    public OrgSettings getData() {
        return data;
    }

    /**
     * Replaces the whole OrgSettings, so changes made through the previous object are no longer
     * reached through this response.
     */
    public void setData(OrgSettings data) {
        this.data = data;
    }

    /**
     * loginType 0 is mobile, 1 is email; the int flags are AppConstants.STATUS values and
     * deviceCountry, when set, overrides the country the device reports. The splash screen reads
     * the flags as isRetryViaCallEnabled, isMobileVerificationRequired and isParentLoginAvailable
     * while the login sheet writes them as retryViaCallEnabled, mobileVerificationRequired and
     * parentLoginAvailable; both names read the same field.
     */
    public static class OrgSettings implements Serializable {

        /**
         * Stays 0 when absent, which by the rule above reads as mobile login.
         */
        @Expose
        @SerializedName("loginType")
        private int loginType;

        /**
         * Like the other int flags, stays 0 when its key is absent, so a missing key reads the
         * same as a zero STATUS value.
         */
        @Expose
        @SerializedName("toShowAlternateOption")
        private int toShowAlternateOption;

        @Expose
        @SerializedName("retryViaCallEnabled")
        private int retryViaCallEnabled;

        @Expose
        @SerializedName("mobileVerificationRequired")
        private int mobileVerificationRequired;

        @Expose
        @SerializedName("parentLoginAvailable")
        private int parentLoginAvailable;

        /**
         * Null when the key is absent, which counts as unset.
         */
        @Expose
        @SerializedName("deviceCountry")
        private String deviceCountry;

        @Expose
        @SerializedName("isManualOTP")
        private int isManualOTP;

        @Expose
        @SerializedName("guestLoginEnabled")
        private int guestLoginEnabled;

        /**
         * A boxed Boolean, unlike the int flags: it is null when the key is absent, so unboxing it
         * without a check throws NullPointerException.
         */
        @Expose
        @SerializedName("safetyNetRetryEnabled")
        private Boolean safetyNetRetryEnabled;

        /**
         * orgName and appIconUrl are null when absent; nothing here supplies a fallback.
         */
        @Expose
        @SerializedName("orgName")
        private String orgName;

        @Expose
        @SerializedName("appIconUrl")
        private String appIconUrl;

        public int getLoginType() {
            return loginType;
        }

        public void setLoginType(int loginType) {
            this.loginType = loginType;
        }

        public int getToShowAlternateOption() {
            return toShowAlternateOption;
        }

        public void setToShowAlternateOption(int toShowAlternateOption) {
            this.toShowAlternateOption = toShowAlternateOption;
        }

        public int getRetryViaCallEnabled() {
            return retryViaCallEnabled;
        }

        public void setRetryViaCallEnabled(int retryViaCallEnabled) {
            this.retryViaCallEnabled = retryViaCallEnabled;
        }

        public int getIsRetryViaCallEnabled() {
            return retryViaCallEnabled;
        }

        public int getMobileVerificationRequired() {
            return mobileVerificationRequired;
        }

        public void setMobileVerificationRequired(int mobileVerificationRequired) {
            this.mobileVerificationRequired = mobileVerificationRequired;
        }

        public int getIsMobileVerificationRequired() {
            return mobileVerificationRequired;
        }

        public int getParentLoginAvailable() {
            return parentLoginAvailable;
        }

        public void setParentLoginAvailable(int parentLoginAvailable) {
            this.parentLoginAvailable = parentLoginAvailable;
        }

        public int getIsParentLoginAvailable() {
            return parentLoginAvailable;
        }

        public String getDeviceCountry() {
            return deviceCountry;
        }

        public void setDeviceCountry(String deviceCountry) {
            this.deviceCountry = deviceCountry;
        }

        public int getIsManualOTP() {
            return isManualOTP;
        }

        public void setIsManualOTP(int isManualOTP) {
            this.isManualOTP = isManualOTP;
        }

        public int getGuestLoginEnabled() {
            return guestLoginEnabled;
        }

        public void setGuestLoginEnabled(int guestLoginEnabled) {
            this.guestLoginEnabled = guestLoginEnabled;
        }

        /**
         * Returns the boxed value as it is, null included.
         */
        public Boolean getSafetyNetRetryEnabled() {
            return safetyNetRetryEnabled;
        }

        public void setSafetyNetRetryEnabled(Boolean safetyNetRetryEnabled) {
            this.safetyNetRetryEnabled = safetyNetRetryEnabled;
        }

        public String getOrgName() {
            return orgName;
        }

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }

        public String getAppIconUrl() {
            return appIconUrl;
        }

        public void setAppIconUrl(String appIconUrl) {
            this.appIconUrl = appIconUrl;
        }
    }
}
