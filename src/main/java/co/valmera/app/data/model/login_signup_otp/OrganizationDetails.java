/*
 * Maps the org object onto plain fields with getters and setters for Gson to fill. Feature
 * switches are ints rather than booleans. A key missing from the JSON leaves an int at 0 and a
 * String, list or DeeplinkModel at null, so readers must treat 0 as the unset case and check
 * objects for null. Every field carries @Expose, so a Gson that skips unexposed fields still reads
 * and writes all of them.
 */
package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The user's organization: identity, feature flags (AppConstants.STATUS values), content keys,
 * help videos, the contact-us deeplink and the counts the server keeps. Sent with the login
 * payload under "organization" and by the org details call; the app saves it as JSON.
 */
public class OrganizationDetails {

    /**
     * A primitive int, so a body without "orgId" yields 0 rather than null.
     */
    @Expose
    @SerializedName("orgId")
    private int orgId;

    @Expose
    @SerializedName("orgCode")
    private String orgCode;

    @Expose
    @SerializedName("orgName")
    private String orgName;

    @Expose
    @SerializedName("privacyPolicyUrl")
    private String privacyPolicyUrl;

    /**
     * Like every int flag here, a missing key reads as 0, which the getter cannot tell apart from
     * a 0 the server sent.
     */
    @Expose
    @SerializedName("isContentStoreFeature")
    private int isContentStoreFeature;

    @Expose
    @SerializedName("isStoreEnabled")
    private int isStoreEnabled;

    @Expose
    @SerializedName("isGroupStudyEnabled")
    private int isGroupStudyEnabled;

    /**
     * This key and youtubeHtml are kept exactly as the server sends them; nothing here checks or
     * builds them.
     */
    @Expose
    @SerializedName("youtubeKey")
    private String youtubeKey;

    @Expose
    @SerializedName("youtubeHtml")
    private String youtubeHtml;

    @Expose
    @SerializedName("isWatermarkActive")
    private int isWatermarkActive;

    // Read back from the saved JSON by DataManager.hasFeature("isResourcesEnabled").
    @Expose
    @SerializedName("isResourcesEnabled")
    private int isResourcesEnabled;

    @Expose
    @SerializedName("facebookAppId")
    private String facebookAppId;

    /**
     * Null when the key is absent; an empty JSON array gives an empty list.
     */
    @Expose
    @SerializedName("helpVideos")
    private ArrayList<HelpVideoData> helpVideos;

    /**
     * This count, totalSignedUp and totalStudyMaterial hold the server's figures; the setters
     * change only this copy.
     */
    @Expose
    @SerializedName("totalStudents")
    private int totalStudents;

    @Expose
    @SerializedName("totalSignedUp")
    private int totalSignedUp;

    @Expose
    @SerializedName("totalStudyMaterial")
    private int totalStudyMaterial;

    /**
     * Dates stay as the server's strings; nothing here parses or checks their format.
     */
    @Expose
    @SerializedName("orgCreatedDate")
    private String orgCreatedDate;

    @Expose
    @SerializedName("appUsageStartDate")
    private String appUsageStartDate;

    @Expose
    @SerializedName("uxCamEnabled")
    private int uxCamEnabled;

    @Expose
    @SerializedName("isWebSocketEnabled")
    private int isWebSocketEnabled;

    @Expose
    @SerializedName("restrictScreenCast")
    private int restrictScreenCast;

    @Expose
    @SerializedName("isNotificationPanel")
    private int isNotificationPanel;

    @Expose
    @SerializedName("isVoiceNotes")
    private int isVoiceNotes;

    /**
     * Null when the org has no "contactUs" key, so check before opening it.
     */
    @Expose
    @SerializedName("contactUs")
    private DeeplinkModel contactUs;

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public int getIsContentStoreFeature() {
        return isContentStoreFeature;
    }

    public void setIsContentStoreFeature(int isContentStoreFeature) {
        this.isContentStoreFeature = isContentStoreFeature;
    }

    public int getIsStoreEnabled() {
        return isStoreEnabled;
    }

    public void setIsStoreEnabled(int isStoreEnabled) {
        this.isStoreEnabled = isStoreEnabled;
    }

    public int getIsGroupStudyEnabled() {
        return isGroupStudyEnabled;
    }

    public void setIsGroupStudyEnabled(int isGroupStudyEnabled) {
        this.isGroupStudyEnabled = isGroupStudyEnabled;
    }

    public String getYoutubeKey() {
        return youtubeKey;
    }

    public void setYoutubeKey(String youtubeKey) {
        this.youtubeKey = youtubeKey;
    }

    public String getYoutubeHtml() {
        return youtubeHtml;
    }

    public void setYoutubeHtml(String youtubeHtml) {
        this.youtubeHtml = youtubeHtml;
    }

    public int getIsWatermarkActive() {
        return isWatermarkActive;
    }

    public void setIsWatermarkActive(int isWatermarkActive) {
        this.isWatermarkActive = isWatermarkActive;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public void setFacebookAppId(String facebookAppId) {
        this.facebookAppId = facebookAppId;
    }

    /**
     * Returns the stored list itself, so a caller's changes show in this object.
     */
    public ArrayList<HelpVideoData> getHelpVideos() {
        return helpVideos;
    }

    public void setHelpVideos(ArrayList<HelpVideoData> helpVideos) {
        this.helpVideos = helpVideos;
    }

    public int getTotalStudents() {
        return totalStudents;
    }

    public void setTotalStudents(int totalStudents) {
        this.totalStudents = totalStudents;
    }

    public int getTotalSignedUp() {
        return totalSignedUp;
    }

    public void setTotalSignedUp(int totalSignedUp) {
        this.totalSignedUp = totalSignedUp;
    }

    public int getTotalStudyMaterial() {
        return totalStudyMaterial;
    }

    public void setTotalStudyMaterial(int totalStudyMaterial) {
        this.totalStudyMaterial = totalStudyMaterial;
    }

    public String getOrgCreatedDate() {
        return orgCreatedDate;
    }

    public void setOrgCreatedDate(String orgCreatedDate) {
        this.orgCreatedDate = orgCreatedDate;
    }

    public String getAppUsageStartDate() {
        return appUsageStartDate;
    }

    public void setAppUsageStartDate(String appUsageStartDate) {
        this.appUsageStartDate = appUsageStartDate;
    }

    public int getUxCamEnabled() {
        return uxCamEnabled;
    }

    public void setUxCamEnabled(int uxCamEnabled) {
        this.uxCamEnabled = uxCamEnabled;
    }

    public int getIsWebSocketEnabled() {
        return isWebSocketEnabled;
    }

    public void setIsWebSocketEnabled(int isWebSocketEnabled) {
        this.isWebSocketEnabled = isWebSocketEnabled;
    }

    public int getRestrictScreenCast() {
        return restrictScreenCast;
    }

    public void setRestrictScreenCast(int restrictScreenCast) {
        this.restrictScreenCast = restrictScreenCast;
    }

    public int getIsNotificationPanel() {
        return isNotificationPanel;
    }

    public void setIsNotificationPanel(int isNotificationPanel) {
        this.isNotificationPanel = isNotificationPanel;
    }

    public int getIsVoiceNotes() {
        return isVoiceNotes;
    }

    public void setIsVoiceNotes(int isVoiceNotes) {
        this.isVoiceNotes = isVoiceNotes;
    }

    public DeeplinkModel getContactUs() {
        return contactUs;
    }

    public void setContactUs(DeeplinkModel contactUs) {
        this.contactUs = contactUs;
    }

    /** The org's own store link to share the app with; empty when the org has none. */
    @Expose
    @SerializedName("appUrl")
    private String appUrl;

    /**
     * Has no setter, so only Gson sets it; null when the key is missing, as opposed to empty.
     */
    public String getAppUrl() {
        return appUrl;
    }
}
