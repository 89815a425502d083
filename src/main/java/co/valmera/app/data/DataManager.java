package co.valmera.app.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import co.valmera.app.data.model.base.AuthTokenModel;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse;
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.data.model.splash.OrgSettingsResponse;
import co.valmera.app.data.model.utm.UtmModel;
import co.valmera.app.data.network.ApiService;
import co.valmera.app.data.network.env.BuildEnvironment;
import co.valmera.app.data.network.retrofit.RxErrorHandlingCallAdapterFactory;
import co.valmera.app.data.remote.config.AppConfig;
import co.valmera.app.utils.AppConstants;
import io.reactivex.Single;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's one data door: the session and settings kept in preferences, and the server's API.
 * API calls go to the configured environment's base URL (BuildEnvironment).
 */
@Singleton
public class DataManager {

    public static final String PREFS = "valmera_pref";
    /** Read by ValmeraApplication at start, before the graph exists. */
    public static final String KEY_FACEBOOK_APP_ID = "PREF_KEY_CURRENT_FACEBOOK_APP_ID";

    private static final String KEY_LOGGED_IN_MODE = "logged_in_mode";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_TOKEN_EXPIRY = "token_expiry_time";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_EMAIL = "user_email";
    private static final String KEY_USER_MOBILE = "user_mobile";
    private static final String KEY_USER_IMAGE = "user_image_url";
    private static final String KEY_USER_DOB = "user_dob";
    private static final String KEY_USER_BIO = "user_bio";
    private static final String KEY_USER_TYPE = "user_type";
    private static final String KEY_USER_CREATED = "user_created_date";
    private static final String KEY_SNAPSHOT = "user_snapshot";
    private static final String KEY_USERNAME = "credential_username";
    private static final String KEY_PASSWORD = "credential_password";
    private static final String KEY_SMS = "sms_enabled";
    private static final String KEY_EMAILS = "emails_enabled";
    private static final String KEY_NOTIFICATIONS = "notifications_enabled";
    private static final String KEY_CONTENT_STORE = "content_store_feature";
    private static final String KEY_STORE = "store_enabled";
    private static final String KEY_GROUP_STUDY = "group_study_enabled";
    private static final String KEY_ORG_DETAILS = "org_details_json";
    private static final String KEY_YOUTUBE_KEY = "youtube_key";
    private static final String KEY_YOUTUBE_HTML = "youtube_html";
    private static final String KEY_WATERMARK_ACTIVE = "watermark_active";
    private static final String KEY_WATERMARK_FLAG = "watermark_flag";
    private static final String KEY_GUEST_ID = "guest_id";
    private static final String KEY_HELP_VIDEOS = "help_videos";
    private static final String KEY_PARENT_ID = "parent_id";
    private static final String KEY_CHILDREN = "children_json";
    private static final String KEY_SELECTED_STUDENT = "selected_student_id";
    private static final String KEY_STUDENT_ID = "student_id";
    private static final String KEY_PARENTS = "parents_json";
    private static final String KEY_TUTOR_ID = "tutor_id";
    private static final String KEY_PREMIUM_EXPIRY = "premium_expiry";
    private static final String KEY_PREMIUM_STATUS = "premium_status";
    private static final String KEY_PREMIUM_TYPE = "premium_type";
    private static final String KEY_UPGRADE_TO_PRO = "upgrade_to_pro_json";
    private static final String KEY_TOTAL_STUDENTS = "total_students";
    private static final String KEY_ORG_CREATED = "org_created_date";
    private static final String KEY_TOTAL_SIGNED_UP = "total_signed_up";
    private static final String KEY_TOTAL_STUDY_MATERIAL = "total_study_material";
    private static final String KEY_APP_USAGE_START = "app_usage_start_date";
    private static final String KEY_UXCAM = "uxcam_enabled";
    private static final String KEY_WEB_SOCKET = "web_socket_enabled";
    private static final String KEY_RESTRICT_CAST = "restrict_screen_cast";
    private static final String KEY_CONTACT_US = "contact_us_json";
    private static final String KEY_TAX_RATE = "tax_rate";
    private static final String KEY_CARETAKER_TUTOR = "caretaker_tutor_id";
    private static final String KEY_FCM_TOKEN = "fcm_token";
    private static final String KEY_FCM_SENT = "fcm_token_sent";
    private static final String KEY_TOKEN_RESET_PENDING = "token_reset_pending";
    private static final String KEY_DENIED_PERMISSIONS = "denied_permissions";
    private static final String KEY_DEVICE_PROTECTION = "device_protection_status";
    private static final String KEY_UTM = "utm_details";
    private static final String KEY_UTM_REFERRER = "utm_referrer";
    private static final String KEY_UTM_TRACKED = "utm_tracked";

    private final SharedPreferences prefs;
    private final BuildEnvironment environment;
    private final Gson gson = new Gson();
    private ApiService apiService;
    private String apiBaseUrl;

    @Inject
    public DataManager(Context context, BuildEnvironment environment) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.environment = environment;
    }

    /**
     * The API of the configured server; rebuilt when the configured base URL changes.
     */
    public synchronized ApiService getApiService() {
        String baseUrl = environment.getBaseUrl();
        if (apiService == null || !baseUrl.equals(apiBaseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            apiService = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
            apiBaseUrl = baseUrl;
        }
        return apiService;
    }

    // region session and tokens

    public boolean isLoggedIn() {
        return getLoggedInMode() == AppConstants.LoggedInMode.MODE_LOGGED_IN.getType();
    }

    public int getLoggedInMode() {
        return prefs.getInt(KEY_LOGGED_IN_MODE, AppConstants.LoggedInMode.MODE_LOGGED_OUT.getType());
    }

    public void setLoggedInMode(AppConstants.LoggedInMode mode) {
        prefs.edit().putInt(KEY_LOGGED_IN_MODE, mode.getType()).apply();
    }

    public String getAccessToken() {
        return prefs.getString(KEY_ACCESS_TOKEN, null);
    }

    public void setAccessToken(String token) {
        prefs.edit().putString(KEY_ACCESS_TOKEN, token).apply();
    }

    /** The access token as the Authorization header carries it. */
    public String getAuthorization() {
        return "Bearer " + getAccessToken();
    }

    public String getAuthToken() {
        return getAccessToken();
    }

    public String getRefreshToken() {
        return prefs.getString(KEY_REFRESH_TOKEN, null);
    }

    public void setRefreshToken(String token) {
        prefs.edit().putString(KEY_REFRESH_TOKEN, token).apply();
    }

    public void setTokenExpiryTime(long expiryTime) {
        prefs.edit().putLong(KEY_TOKEN_EXPIRY, expiryTime).apply();
    }

    /** The login payload carries the expiry as text (epoch milliseconds). */
    public void setTokenExpiryTime(String expiryTime) {
        setTokenExpiryTime(expiryTime == null ? 0 : Long.parseLong(expiryTime));
    }

    public long getTokenExpiryTime() {
        return prefs.getLong(KEY_TOKEN_EXPIRY, 0);
    }

    public void saveCredentials(String username, String password) {
        prefs.edit().putString(KEY_USERNAME, username).putString(KEY_PASSWORD, password).apply();
    }

    /**
     * Clears the whole session, keeping only what outlives a logout (the Facebook app id, the
     * denied-permission map and the UTM state).
     */
    public void clearSession() {
        String facebookAppId = prefs.getString(KEY_FACEBOOK_APP_ID, null);
        String denied = prefs.getString(KEY_DENIED_PERMISSIONS, null);
        String utm = prefs.getString(KEY_UTM, null);
        String referrer = prefs.getString(KEY_UTM_REFERRER, null);
        boolean utmTracked = prefs.getBoolean(KEY_UTM_TRACKED, false);
        prefs.edit().clear()
                .putString(KEY_FACEBOOK_APP_ID, facebookAppId)
                .putString(KEY_DENIED_PERMISSIONS, denied)
                .putString(KEY_UTM, utm)
                .putString(KEY_UTM_REFERRER, referrer)
                .putBoolean(KEY_UTM_TRACKED, utmTracked)
                .apply();
    }

    /** Name, mobile, email and type of the last user, kept across logout to greet them back. */
    public void saveUserSnapshot(String name, String mobile, String email, String type) {
        JsonObject snapshot = new JsonObject();
        snapshot.addProperty("name", name);
        snapshot.addProperty("mobile", mobile);
        snapshot.addProperty("email", email);
        snapshot.addProperty("type", type);
        prefs.edit().putString(KEY_SNAPSHOT, snapshot.toString()).apply();
    }

    public JsonObject getUserSnapshot() {
        String json = prefs.getString(KEY_SNAPSHOT, null);
        return json == null ? null : gson.fromJson(json, JsonObject.class);
    }

    /** Drops the cached lists the server sent (fee settings, help videos, org details). */
    public void clearCache() {
        prefs.edit().remove(KEY_TAX_RATE).remove(KEY_HELP_VIDEOS).remove(KEY_ORG_DETAILS).apply();
    }

    /** Drops the saved credentials. */
    public void resetSecureStore() {
        prefs.edit().remove(KEY_USERNAME).remove(KEY_PASSWORD).apply();
    }

    // endregion

    // region user

    public int getUserId() {
        return prefs.getInt(KEY_USER_ID, -1);
    }

    public void setUserId(int id) {
        prefs.edit().putInt(KEY_USER_ID, id).apply();
    }

    public int getStoredUserId() {
        return getUserId();
    }

    public String getUserName() {
        return prefs.getString(KEY_USER_NAME, null);
    }

    public void setUserName(String name) {
        prefs.edit().putString(KEY_USER_NAME, name).apply();
    }

    public String getUserEmail() {
        return prefs.getString(KEY_USER_EMAIL, null);
    }

    public void setUserEmail(String email) {
        prefs.edit().putString(KEY_USER_EMAIL, email).apply();
    }

    public String getUserMobile() {
        return prefs.getString(KEY_USER_MOBILE, null);
    }

    public void setUserMobile(String mobile) {
        prefs.edit().putString(KEY_USER_MOBILE, mobile).apply();
    }

    public void setUserImageUrl(String url) {
        prefs.edit().putString(KEY_USER_IMAGE, url).apply();
    }

    public void setUserDob(String dob) {
        prefs.edit().putString(KEY_USER_DOB, dob).apply();
    }

    public void setUserBio(String bio) {
        prefs.edit().putString(KEY_USER_BIO, bio).apply();
    }

    public void setUserCreatedDate(String date) {
        prefs.edit().putString(KEY_USER_CREATED, date).apply();
    }

    /** The role (AppConstants.ROLE_TYPE value). */
    public void setUserType(int type) {
        prefs.edit().putInt(KEY_USER_TYPE, type).apply();
    }

    public int getRoleType() {
        return prefs.getInt(KEY_USER_TYPE, -1);
    }

    /** The role as text, as the analytics payloads carry it. */
    public String getUserType() {
        return String.valueOf(getRoleType());
    }

    /** "premium" or "faculty" for a tutor, "" when not known. */
    public String getAccountType() {
        return prefs.getString(KEY_PREMIUM_TYPE, "");
    }

    public void setPremiumType(String type) {
        prefs.edit().putString(KEY_PREMIUM_TYPE, type).apply();
    }

    public void setPremiumExpiry(Long expiry) {
        prefs.edit().putLong(KEY_PREMIUM_EXPIRY, expiry == null ? 0 : expiry).apply();
    }

    public void setPremiumStatus(int status) {
        prefs.edit().putInt(KEY_PREMIUM_STATUS, status).apply();
    }

    public void setUpgradeToProJson(String json) {
        prefs.edit().putString(KEY_UPGRADE_TO_PRO, json).apply();
    }

    public void setSmsEnabled(int enabled) {
        prefs.edit().putInt(KEY_SMS, enabled).apply();
    }

    public void setEmailsEnabled(int enabled) {
        prefs.edit().putInt(KEY_EMAILS, enabled).apply();
    }

    public void setNotificationsEnabled(int enabled) {
        prefs.edit().putInt(KEY_NOTIFICATIONS, enabled).apply();
    }

    public int getGuestId() {
        return prefs.getInt(KEY_GUEST_ID, -1);
    }

    public void setGuestId(int id) {
        prefs.edit().putInt(KEY_GUEST_ID, id).apply();
    }

    public int getTutorId() {
        return prefs.getInt(KEY_TUTOR_ID, -1);
    }

    public void setTutorId(int id) {
        prefs.edit().putInt(KEY_TUTOR_ID, id).apply();
    }

    public void setParentId(int id) {
        prefs.edit().putInt(KEY_PARENT_ID, id).apply();
    }

    public void setStudentId(int id) {
        prefs.edit().putInt(KEY_STUDENT_ID, id).apply();
    }

    public void setParentsJson(String json) {
        prefs.edit().putString(KEY_PARENTS, json).apply();
    }

    /** A parent's children; read back as getStudentsJson. */
    public void setChildrenJson(String json) {
        prefs.edit().putString(KEY_CHILDREN, json).apply();
    }

    public String getStudentsJson() {
        return prefs.getString(KEY_CHILDREN, null);
    }

    public int getSelectedStudentId() {
        return prefs.getInt(KEY_SELECTED_STUDENT, -1);
    }

    public void setSelectedStudentId(int id) {
        prefs.edit().putInt(KEY_SELECTED_STUDENT, id).apply();
    }

    // endregion

    // region organization

    /** The configured org's id. */
    public int getOrgId() {
        return Integer.parseInt(AppConfig.Companion.getOrgId());
    }

    /** Written by setOrgDetailsJson. */
    public String getSavedOrganizationJson() {
        return prefs.getString(KEY_ORG_DETAILS, null);
    }

    public void setOrgDetailsJson(String json) {
        prefs.edit().putString(KEY_ORG_DETAILS, json).apply();
    }

    public void setContentStoreFeature(int enabled) {
        prefs.edit().putInt(KEY_CONTENT_STORE, enabled).apply();
    }

    public void setStoreEnabled(int enabled) {
        prefs.edit().putInt(KEY_STORE, enabled).apply();
    }

    public void setGroupStudyEnabled(int enabled) {
        prefs.edit().putInt(KEY_GROUP_STUDY, enabled).apply();
    }

    public void setYoutubeKey(String key) {
        prefs.edit().putString(KEY_YOUTUBE_KEY, key).apply();
    }

    public void setYoutubeHtml(String html) {
        prefs.edit().putString(KEY_YOUTUBE_HTML, html).apply();
    }

    public void setWatermarkActive(int active) {
        prefs.edit().putInt(KEY_WATERMARK_ACTIVE, active).apply();
    }

    public void setWatermarkFlag(boolean enabled) {
        prefs.edit().putBoolean(KEY_WATERMARK_FLAG, enabled).apply();
    }

    /** Read by ValmeraApplication at the next start to start the Facebook SDK. */
    public void setFacebookAppId(String appId) {
        prefs.edit().putString(KEY_FACEBOOK_APP_ID, appId).apply();
    }

    public ArrayList<HelpVideoData> getHelpVideos() {
        String json = prefs.getString(KEY_HELP_VIDEOS, null);
        return json == null ? null : gson.fromJson(json, new TypeToken<ArrayList<HelpVideoData>>() {
        }.getType());
    }

    public void setHelpVideos(ArrayList<HelpVideoData> helpVideos) {
        prefs.edit().putString(KEY_HELP_VIDEOS, helpVideos == null ? null : gson.toJson(helpVideos)).apply();
    }

    /** The org's student count; setTotalStudents writes it. */
    public int getStudentCount() {
        return prefs.getInt(KEY_TOTAL_STUDENTS, 0);
    }

    public void setTotalStudents(int total) {
        prefs.edit().putInt(KEY_TOTAL_STUDENTS, total).apply();
    }

    /** The org's signed-up count; setTotalSignedUp writes it. */
    public int getSignedUpCount() {
        return prefs.getInt(KEY_TOTAL_SIGNED_UP, 0);
    }

    public void setTotalSignedUp(int total) {
        prefs.edit().putInt(KEY_TOTAL_SIGNED_UP, total).apply();
    }

    public void setTotalStudyMaterial(int total) {
        prefs.edit().putInt(KEY_TOTAL_STUDY_MATERIAL, total).apply();
    }

    public void setOrgCreatedDate(String date) {
        prefs.edit().putString(KEY_ORG_CREATED, date).apply();
    }

    public void setAppUsageStartDate(String date) {
        prefs.edit().putString(KEY_APP_USAGE_START, date).apply();
    }

    public void setUxCamEnabled(int enabled) {
        prefs.edit().putInt(KEY_UXCAM, enabled).apply();
    }

    public void setWebSocketEnabled(int enabled) {
        prefs.edit().putInt(KEY_WEB_SOCKET, enabled).apply();
    }

    public void setRestrictScreenCast(int restrict) {
        prefs.edit().putInt(KEY_RESTRICT_CAST, restrict).apply();
    }

    public void setContactUsJson(String json) {
        prefs.edit().putString(KEY_CONTACT_US, json).apply();
    }

    /** A feature the org details switched on by name. */
    public boolean hasFeature(String feature) {
        String json = getSavedOrganizationJson();
        if (json == null) return false;
        JsonObject details = gson.fromJson(json, JsonObject.class);
        return details.has(feature) && details.get(feature).isJsonPrimitive()
                && details.get(feature).getAsInt() == AppConstants.STATUS.YES.getValue();
    }

    /** Whether the screens start a device-protection session (STATUS value). */
    public int getDeviceProtectionStatus() {
        return prefs.getInt(KEY_DEVICE_PROTECTION, AppConstants.STATUS.NO.getValue());
    }

    // endregion

    // region fees

    /** The cached tax rate, -1 until fee settings are fetched. */
    public float getTaxRate() {
        return prefs.getFloat(KEY_TAX_RATE, -1);
    }

    public void setTaxRate(float rate) {
        prefs.edit().putFloat(KEY_TAX_RATE, rate).apply();
    }

    public int getCaretakerTutorId() {
        return prefs.getInt(KEY_CARETAKER_TUTOR, -1);
    }

    public void setCaretakerTutorId(int id) {
        prefs.edit().putInt(KEY_CARETAKER_TUTOR, id).apply();
    }

    // endregion

    // region push

    public boolean isFcmTokenSaved() {
        return prefs.getString(KEY_FCM_TOKEN, null) != null;
    }

    public void setFcmToken(String token) {
        prefs.edit().putString(KEY_FCM_TOKEN, token).apply();
    }

    public String getFcmToken() {
        return prefs.getString(KEY_FCM_TOKEN, null);
    }

    public void setFcmTokenSent(boolean sent) {
        prefs.edit().putBoolean(KEY_FCM_SENT, sent).apply();
    }

    public void setTokenResetPending(boolean pending) {
        prefs.edit().putBoolean(KEY_TOKEN_RESET_PENDING, pending).apply();
    }

    /** A token reset not yet completed holds back a new push registration. */
    public boolean isPushSyncPending() {
        return prefs.getBoolean(KEY_TOKEN_RESET_PENDING, false) && !prefs.getBoolean(KEY_FCM_SENT, false);
    }

    // endregion

    // region permissions

    public Map<String, Boolean> getDeniedPermissions() {
        String json = prefs.getString(KEY_DENIED_PERMISSIONS, null);
        return json == null ? null : gson.fromJson(json, new TypeToken<HashMap<String, Boolean>>() {
        }.getType());
    }

    public void setDeniedPermissions(Map<String, Boolean> denied) {
        prefs.edit().putString(KEY_DENIED_PERMISSIONS, gson.toJson(denied)).apply();
    }

    // endregion

    // region utm

    public void saveUtmDetails(UtmModel model, String referrer) {
        prefs.edit().putString(KEY_UTM, gson.toJson(model)).putString(KEY_UTM_REFERRER, referrer).apply();
    }

    public UtmModel getUtmDetails() {
        String json = prefs.getString(KEY_UTM, null);
        return json == null ? null : gson.fromJson(json, UtmModel.class);
    }

    public String getUtmReferrer() {
        return prefs.getString(KEY_UTM_REFERRER, null);
    }

    public boolean isUtmTracked() {
        return prefs.getBoolean(KEY_UTM_TRACKED, false);
    }

    public void setUtmTracked(boolean tracked) {
        prefs.edit().putBoolean(KEY_UTM_TRACKED, tracked).apply();
    }

    // endregion

    // region API

    public Single<BaseResponseModel> sendTrackingEvent(JsonObject payload) {
        return getApiService().sendTrackingEvent(payload);
    }

    public Single<BaseResponseModel> logDeeplink(String token, JsonObject body) {
        return getApiService().logDeeplink("Bearer " + token, body);
    }

    public Single<OrgSettingsResponse> fetchOrgSettings(int orgId, String orgCode) {
        return getApiService().fetchOrgSettings(orgId, orgCode);
    }

    public Single<BaseResponseModel> registerDeviceToken(String authorization, JsonObject body) {
        return getApiService().registerDeviceToken(authorization, body);
    }

    public Single<FeeSettingsModel> fetchFeeSettingsRemote(String authorization, Integer tutorId) {
        return getApiService().fetchFeeSettingsRemote(authorization, tutorId);
    }

    public Single<AuthTokenModel> refreshToken(JsonObject body) {
        return getApiService().refreshToken(body);
    }

    public Single<OrgDetailsResponse> requestOrganizationDetails(String authorization) {
        return getApiService().requestOrganizationDetails(authorization);
    }

    public Single<CreateLeadResponse> createLead(String authorization, JsonObject body) {
        return getApiService().createLead(authorization, body);
    }

    public Single<BaseResponseModel> postUtm(String authorization, JsonObject utm) {
        return getApiService().postUtm(authorization, utm);
    }

    public Single<BaseResponseModel> logoutUser(String authorization) {
        return getApiService().logoutUser(authorization);
    }

    // endregion


}
