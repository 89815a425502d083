/*
 * Keeps the signed-in session, user, org and device settings as entries in one private
 * SharedPreferences file. Every server call is forwarded to a Retrofit ApiService that
 * getApiService builds lazily. Most API methods read the stored access token through
 * getAuthorization, so they need a token saved first by saveLoginSession or setAccessToken. Some
 * methods build their JSON bodies here from plain arguments; the rest pass caller-built bodies
 * through. One Gson instance writes and reads the stored JSON and also converts API replies.
 * Writes use apply(), so they are visible in memory at once and reach disk in the background.
 */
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
import co.valmera.app.data.model.attachment.AttachmentResponse;
import co.valmera.app.data.model.batch.list.GetBatchesModel;
import co.valmera.app.data.model.studentlist.StudentListModel;
import co.valmera.app.data.model.studentprofile.ProfileTabDataModel;
import co.valmera.app.data.model.studentprofile.TabsResponseModel;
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

    /**
     * The private preferences file every key in this class lives in; the constructor opens it with
     * MODE_PRIVATE.
     */
    public static final String PREFS = "valmera_pref";
    /** Read by ValmeraApplication at start, before the graph exists. */
    public static final String KEY_FACEBOOK_APP_ID = "PREF_KEY_CURRENT_FACEBOOK_APP_ID";

    /**
     * Preference key names. Each string addresses one stored entry, so changing a value leaves
     * anything saved under the old name unread.
     */
    private static final String KEY_LOGGED_IN_MODE = "logged_in_mode";
    /**
     * Read by getAccessToken, and through it by getAuthorization for most API calls below.
     */
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    /**
     * A long of epoch milliseconds; 0 when unknown.
     */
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
    /**
     * A JSON object holding the last user's name, mobile, email and type, read field by field
     * through snapshotField.
     */
    private static final String KEY_SNAPSHOT = "user_snapshot";
    /**
     * Together with KEY_PASSWORD, written by saveCredentials and removed by resetSecureStore.
     */
    private static final String KEY_USERNAME = "credential_username";
    private static final String KEY_PASSWORD = "credential_password";
    private static final String KEY_SMS = "sms_enabled";
    private static final String KEY_EMAILS = "emails_enabled";
    private static final String KEY_NOTIFICATIONS = "notifications_enabled";
    private static final String KEY_CONTENT_STORE = "content_store_feature";
    private static final String KEY_STORE = "store_enabled";
    private static final String KEY_GROUP_STUDY = "group_study_enabled";
    /**
     * The org details JSON. getSavedOrganizationJson, getOrganizationDetails and hasFeature all
     * read it, and clearCache removes it.
     */
    private static final String KEY_ORG_DETAILS = "org_details_json";
    private static final String KEY_YOUTUBE_KEY = "youtube_key";
    private static final String KEY_YOUTUBE_HTML = "youtube_html";
    private static final String KEY_WATERMARK_ACTIVE = "watermark_active";
    private static final String KEY_WATERMARK_FLAG = "watermark_flag";
    private static final String KEY_GUEST_ID = "guest_id";
    /**
     * Help videos stored as Gson JSON of a HelpVideoData list.
     */
    private static final String KEY_HELP_VIDEOS = "help_videos";
    private static final String KEY_PARENT_ID = "parent_id";
    /**
     * A parent's children as JSON; getFeeListUserId parses it as StudentBaseModel entries.
     */
    private static final String KEY_CHILDREN = "children_json";
    /**
     * The child a parent has picked, by student id; -1 when none is picked.
     */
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
    /**
     * A float read by getTaxRate; clearCache removes it, which brings back the -1 default.
     */
    private static final String KEY_TAX_RATE = "tax_rate";
    private static final String KEY_CARETAKER_TUTOR = "caretaker_tutor_id";
    private static final String KEY_FCM_TOKEN = "fcm_token";
    /**
     * Whether the stored push token was sent; isPushSyncPending reads it.
     */
    private static final String KEY_FCM_SENT = "fcm_token_sent";
    private static final String KEY_TOKEN_RESET_PENDING = "token_reset_pending";
    /**
     * A JSON map from permission name to flag; clearSession keeps this entry.
     */
    private static final String KEY_DENIED_PERMISSIONS = "denied_permissions";
    private static final String KEY_DEVICE_PROTECTION = "device_protection_status";
    /**
     * The UTM model JSON, its referrer and the tracked flag; all three survive clearSession.
     */
    private static final String KEY_UTM = "utm_details";
    private static final String KEY_UTM_REFERRER = "utm_referrer";
    private static final String KEY_UTM_TRACKED = "utm_tracked";
    /**
     * DeeplinkModel JSON, read by getPendingDeeplink.
     */
    private static final String KEY_PENDING_DEEPLINK = "pending_deeplink";

    /**
     * Final and opened once, so every method shares the same in-memory preferences.
     */
    private final SharedPreferences prefs;
    private final BuildEnvironment environment;
    /**
     * One Gson serves both the JSON kept in preferences and the Retrofit converter, so the
     * TimetableEvent deserializer applies to stored and fetched data alike.
     */
    private final Gson gson = new com.google.gson.GsonBuilder()
            .registerTypeAdapter(co.valmera.app.data.model.timetable.TimetableEvent.class,
                    new co.valmera.app.data.network.deserializers.TimetableEventDeserializer())
            .create();
    /**
     * Built lazily by getApiService and replaced when the base URL changes; apiBaseUrl records the
     * URL it was built for.
     */
    private ApiService apiService;
    private String apiBaseUrl;

    @Inject
    public DataManager(Context context, BuildEnvironment environment) {
        // Only the preferences are opened here; no network object exists until the first API call.
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.environment = environment;
    }

    /**
     * The API of the configured server; rebuilt when the configured base URL changes.
     */
    public synchronized ApiService getApiService() {
        // Read on every call, so a changed environment takes effect at the next request.
        String baseUrl = environment.getBaseUrl();
        // Rebuilds on first use or when the URL changes. For example, switching to another base
        // URL builds a new client once, and later calls reuse it until the URL changes again.
        if (apiService == null || !baseUrl.equals(apiBaseUrl)) {
            // Connecting and reading each time out after 30 seconds, which fails the returned
            // Single.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            // Retrofit throws IllegalArgumentException for a malformed base URL or one whose path
            // does not end in a slash. It throws before either field changes, so the next call
            // tries again.
            apiService = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
            // Set only after a successful build, so apiService and apiBaseUrl always describe the
            // same URL; synchronized keeps two threads from building at once.
            apiBaseUrl = baseUrl;
        }
        return apiService;
    }

    // region session and tokens

    public boolean isLoggedIn() {
        // True only for MODE_LOGGED_IN; with nothing stored, getLoggedInMode falls back to
        // MODE_LOGGED_OUT.
        return getLoggedInMode() == AppConstants.LoggedInMode.MODE_LOGGED_IN.getType();
    }

    public int getLoggedInMode() {
        return prefs.getInt(KEY_LOGGED_IN_MODE, AppConstants.LoggedInMode.MODE_LOGGED_OUT.getType());
    }

    public void setLoggedInMode(AppConstants.LoggedInMode mode) {
        // Stores the mode's int type, not its name.
        prefs.edit().putInt(KEY_LOGGED_IN_MODE, mode.getType()).apply();
    }

    public String getAccessToken() {
        // null when no token is stored, e.g. after clearSession.
        return prefs.getString(KEY_ACCESS_TOKEN, null);
    }

    public void setAccessToken(String token) {
        prefs.edit().putString(KEY_ACCESS_TOKEN, token).apply();
    }

    /** The access token as the Authorization header carries it. */
    public String getAuthorization() {
        // String concatenation turns a missing token into "Bearer null".
        return "Bearer " + getAccessToken();
    }

    public String getAuthToken() {
        // The raw token, without the Bearer prefix that getAuthorization adds.
        return getAccessToken();
    }

    public String getRefreshToken() {
        // null when no refresh token is stored.
        return prefs.getString(KEY_REFRESH_TOKEN, null);
    }

    public void setRefreshToken(String token) {
        prefs.edit().putString(KEY_REFRESH_TOKEN, token).apply();
    }

    public void setTokenExpiryTime(long expiryTime) {
        // Epoch milliseconds; getTokenExpiryTime reads 0 when nothing was stored.
        prefs.edit().putLong(KEY_TOKEN_EXPIRY, expiryTime).apply();
    }

    /** The login payload carries the expiry as text (epoch milliseconds). */
    public void setTokenExpiryTime(String expiryTime) {
        // null stores 0. Text that Long.parseLong cannot read, such as "12a", throws
        // NumberFormatException and stores nothing.
        setTokenExpiryTime(expiryTime == null ? 0 : Long.parseLong(expiryTime));
    }

    public long getTokenExpiryTime() {
        // 0 means unknown or never set.
        return prefs.getLong(KEY_TOKEN_EXPIRY, 0);
    }

    public void saveCredentials(String username, String password) {
        // Both values go in one edit, so they are applied together.
        prefs.edit().putString(KEY_USERNAME, username).putString(KEY_PASSWORD, password).apply();
    }

    /**
     * Clears the whole session, keeping only what outlives a logout (the Facebook app id, the
     * denied-permission map and the UTM state).
     */
    public void clearSession() {
        // Each kept value is read before clearing, since clear() wipes it too.
        String facebookAppId = prefs.getString(KEY_FACEBOOK_APP_ID, null);
        String denied = prefs.getString(KEY_DENIED_PERMISSIONS, null);
        String utm = prefs.getString(KEY_UTM, null);
        String referrer = prefs.getString(KEY_UTM_REFERRER, null);
        boolean utmTracked = prefs.getBoolean(KEY_UTM_TRACKED, false);
        // An editor applies clear() before its puts whatever the call order, so the five re-put
        // values survive. A kept string that was null is written as a removal, so an absent key
        // stays absent.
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
        // A null argument becomes a JSON null field, which snapshotField reads back as null.
        JsonObject snapshot = new JsonObject();
        snapshot.addProperty("name", name);
        snapshot.addProperty("mobile", mobile);
        snapshot.addProperty("email", email);
        snapshot.addProperty("type", type);
        // Replaces any earlier snapshot whole.
        prefs.edit().putString(KEY_SNAPSHOT, snapshot.toString()).apply();
    }

    public JsonObject getUserSnapshot() {
        // null when no snapshot is stored.
        String json = prefs.getString(KEY_SNAPSHOT, null);
        return json == null ? null : gson.fromJson(json, JsonObject.class);
    }

    /** Drops the cached lists the server sent (fee settings, help videos, org details). */
    public void clearCache() {
        // Afterwards getTaxRate reads -1, getHelpVideos and getOrganizationDetails return null,
        // and hasFeature is false for any name.
        prefs.edit().remove(KEY_TAX_RATE).remove(KEY_HELP_VIDEOS).remove(KEY_ORG_DETAILS).apply();
    }

    /** Drops the saved credentials. */
    public void resetSecureStore() {
        // Tokens and the rest of the session stay in place.
        prefs.edit().remove(KEY_USERNAME).remove(KEY_PASSWORD).apply();
    }

    // endregion

    // region user

    public int getUserId() {
        // -1 when no user is stored.
        return prefs.getInt(KEY_USER_ID, -1);
    }

    public void setUserId(int id) {
        prefs.edit().putInt(KEY_USER_ID, id).apply();
    }

    public int getStoredUserId() {
        // The same stored value as getUserId.
        return getUserId();
    }

    public String getUserName() {
        // null when no name is stored.
        return prefs.getString(KEY_USER_NAME, null);
    }

    public void setUserName(String name) {
        prefs.edit().putString(KEY_USER_NAME, name).apply();
    }

    public String getUserEmail() {
        // null when no email is stored.
        return prefs.getString(KEY_USER_EMAIL, null);
    }

    public void setUserEmail(String email) {
        prefs.edit().putString(KEY_USER_EMAIL, email).apply();
    }

    public String getUserMobile() {
        // Includes the + that saveLoginSession adds.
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
        // -1 when no role is stored.
        return prefs.getInt(KEY_USER_TYPE, -1);
    }

    /** The role as text, as the analytics payloads carry it. */
    public String getUserType() {
        // For example, role 2 gives "2", and no stored role gives "-1".
        return String.valueOf(getRoleType());
    }

    /** "premium" or "faculty" for a tutor, "" when not known. */
    public String getAccountType() {
        return prefs.getString(KEY_PREMIUM_TYPE, "");
    }

    public void setPremiumType(String type) {
        // Read back as text by getAccountType.
        prefs.edit().putString(KEY_PREMIUM_TYPE, type).apply();
    }

    public void setPremiumExpiry(Long expiry) {
        // A null expiry stores 0, the value getPremiumExpiry reports for access that does not end.
        prefs.edit().putLong(KEY_PREMIUM_EXPIRY, expiry == null ? 0 : expiry).apply();
    }

    public void setPremiumStatus(int status) {
        // getPremiumStatus reads -1 when this was never stored.
        prefs.edit().putInt(KEY_PREMIUM_STATUS, status).apply();
    }

    public void setUpgradeToProJson(String json) {
        prefs.edit().putString(KEY_UPGRADE_TO_PRO, json).apply();
    }

    public void setSmsEnabled(int enabled) {
        // Read back by getSmsEnabled, which defaults to STATUS.NO.
        prefs.edit().putInt(KEY_SMS, enabled).apply();
    }

    public void setEmailsEnabled(int enabled) {
        // Read back by getEmailsEnabled, which defaults to STATUS.NO.
        prefs.edit().putInt(KEY_EMAILS, enabled).apply();
    }

    public void setNotificationsEnabled(int enabled) {
        prefs.edit().putInt(KEY_NOTIFICATIONS, enabled).apply();
    }

    public int getGuestId() {
        // -1 until setGuestId is called, or until saveLoginSession stores the id from a guest
        // login.
        return prefs.getInt(KEY_GUEST_ID, -1);
    }

    public void setGuestId(int id) {
        prefs.edit().putInt(KEY_GUEST_ID, id).apply();
    }

    public int getTutorId() {
        // -1 when no tutor id is stored.
        return prefs.getInt(KEY_TUTOR_ID, -1);
    }

    public void setTutorId(int id) {
        prefs.edit().putInt(KEY_TUTOR_ID, id).apply();
    }

    public void setParentId(int id) {
        // Read back by getParentId, default -1.
        prefs.edit().putInt(KEY_PARENT_ID, id).apply();
    }

    public void setStudentId(int id) {
        // Read back by getStudentId, default -1.
        prefs.edit().putInt(KEY_STUDENT_ID, id).apply();
    }

    public void setParentsJson(String json) {
        prefs.edit().putString(KEY_PARENTS, json).apply();
    }

    /** A parent's children; read back as getStudentsJson. */
    public void setChildrenJson(String json) {
        // Stored under KEY_CHILDREN; getFeeListUserId parses this text.
        prefs.edit().putString(KEY_CHILDREN, json).apply();
    }

    public String getStudentsJson() {
        // The text setChildrenJson stored, or null.
        return prefs.getString(KEY_CHILDREN, null);
    }

    public int getSelectedStudentId() {
        // -1 means no child is selected; childOfParent and getFeeListUserId both treat it that
        // way.
        return prefs.getInt(KEY_SELECTED_STUDENT, -1);
    }

    public void setSelectedStudentId(int id) {
        prefs.edit().putInt(KEY_SELECTED_STUDENT, id).apply();
    }

    // endregion

    // region organization

    /** The configured org's id. */
    public int getOrgId() {
        // Parsed from AppConfig on every call and never stored; text that is not a whole number
        // makes Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(AppConfig.Companion.getOrgId());
    }

    /** Written by setOrgDetailsJson. */
    public String getSavedOrganizationJson() {
        // Raw JSON text, or null before any save and after clearCache.
        return prefs.getString(KEY_ORG_DETAILS, null);
    }

    public void setOrgDetailsJson(String json) {
        // saveLoginSession writes this from the login's organization details.
        prefs.edit().putString(KEY_ORG_DETAILS, json).apply();
    }

    public void setContentStoreFeature(int enabled) {
        // Read back by getContentStoreFeature, default STATUS.NO.
        prefs.edit().putInt(KEY_CONTENT_STORE, enabled).apply();
    }

    public void setStoreEnabled(int enabled) {
        // Read back by getStoreEnabled, default STATUS.NO.
        prefs.edit().putInt(KEY_STORE, enabled).apply();
    }

    public void setGroupStudyEnabled(int enabled) {
        // Read back by getGroupStudyEnabled, default STATUS.INVALID.
        prefs.edit().putInt(KEY_GROUP_STUDY, enabled).apply();
    }

    public void setYoutubeKey(String key) {
        // saveLoginSession also sets this from the org details.
        prefs.edit().putString(KEY_YOUTUBE_KEY, key).apply();
    }

    public void setYoutubeHtml(String html) {
        prefs.edit().putString(KEY_YOUTUBE_HTML, html).apply();
    }

    public void setWatermarkActive(int active) {
        prefs.edit().putInt(KEY_WATERMARK_ACTIVE, active).apply();
    }

    public void setWatermarkFlag(boolean enabled) {
        // A boolean entry, kept apart from the int that setWatermarkActive writes.
        prefs.edit().putBoolean(KEY_WATERMARK_FLAG, enabled).apply();
    }

    /** Read by ValmeraApplication at the next start to start the Facebook SDK. */
    public void setFacebookAppId(String appId) {
        // clearSession keeps this entry, so it outlives logout.
        prefs.edit().putString(KEY_FACEBOOK_APP_ID, appId).apply();
    }

    public ArrayList<HelpVideoData> getHelpVideos() {
        // null when nothing is stored.
        String json = prefs.getString(KEY_HELP_VIDEOS, null);
        // The TypeToken gives Gson the element type, so the list holds HelpVideoData rather than
        // generic maps.
        return json == null ? null : gson.fromJson(json, new TypeToken<ArrayList<HelpVideoData>>() {
        }.getType());
    }

    public void setHelpVideos(ArrayList<HelpVideoData> helpVideos) {
        // A null list writes null, which removes the entry; getHelpVideos then returns null.
        prefs.edit().putString(KEY_HELP_VIDEOS, helpVideos == null ? null : gson.toJson(helpVideos)).apply();
    }

    /** The org's student count; setTotalStudents writes it. */
    public int getStudentCount() {
        // 0 when never set.
        return prefs.getInt(KEY_TOTAL_STUDENTS, 0);
    }

    public void setTotalStudents(int total) {
        prefs.edit().putInt(KEY_TOTAL_STUDENTS, total).apply();
    }

    /** The org's signed-up count; setTotalSignedUp writes it. */
    public int getSignedUpCount() {
        // 0 when never set.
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
        // Stored as given; getContactUsDeeplink maps the text "null" back to null.
        prefs.edit().putString(KEY_CONTACT_US, json).apply();
    }

    /** A feature the org details switched on by name. */
    public boolean hasFeature(String feature) {
        String json = getSavedOrganizationJson();
        // With no saved org details, every feature counts as off.
        if (json == null) return false;
        // Parsed afresh on every call, so a later setOrgDetailsJson is seen at once.
        JsonObject details = gson.fromJson(json, JsonObject.class);
        // For example, a saved {"chat": n} gives true only when n equals STATUS.YES's value. A
        // missing key, an object or array value, or a JSON null all give false.
        return details.has(feature) && details.get(feature).isJsonPrimitive()
                && details.get(feature).getAsInt() == AppConstants.STATUS.YES.getValue();
    }

    /** Whether the screens start a device-protection session (STATUS value). */
    public int getDeviceProtectionStatus() {
        // STATUS.NO when never stored.
        return prefs.getInt(KEY_DEVICE_PROTECTION, AppConstants.STATUS.NO.getValue());
    }

    // endregion

    // region fees

    /** The cached tax rate, -1 until fee settings are fetched. */
    public float getTaxRate() {
        return prefs.getFloat(KEY_TAX_RATE, -1);
    }

    public void setTaxRate(float rate) {
        // Read back by getTaxRate; clearCache removes it.
        prefs.edit().putFloat(KEY_TAX_RATE, rate).apply();
    }

    public int getCaretakerTutorId() {
        // -1 when no caretaker tutor is stored.
        return prefs.getInt(KEY_CARETAKER_TUTOR, -1);
    }

    public void setCaretakerTutorId(int id) {
        prefs.edit().putInt(KEY_CARETAKER_TUTOR, id).apply();
    }

    // endregion

    // region push

    public boolean isFcmTokenSaved() {
        // True once any token is stored, whether or not it was sent; whether it was sent is kept
        // under KEY_FCM_SENT.
        return prefs.getString(KEY_FCM_TOKEN, null) != null;
    }

    public void setFcmToken(String token) {
        // Storing a new token leaves the sent flag as it was; setFcmTokenSent changes that flag.
        prefs.edit().putString(KEY_FCM_TOKEN, token).apply();
    }

    public String getFcmToken() {
        // null until a token is stored.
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
        // For example, pending true with sent false gives true; once the token is marked sent, the
        // result is false whatever the pending flag says.
        return prefs.getBoolean(KEY_TOKEN_RESET_PENDING, false) && !prefs.getBoolean(KEY_FCM_SENT, false);
    }

    // endregion

    // region permissions

    public Map<String, Boolean> getDeniedPermissions() {
        // null when nothing is stored, or when the stored text is the JSON null.
        String json = prefs.getString(KEY_DENIED_PERMISSIONS, null);
        // The TypeToken makes Gson build a HashMap of Boolean values.
        return json == null ? null : gson.fromJson(json, new TypeToken<HashMap<String, Boolean>>() {
        }.getType());
    }

    public void setDeniedPermissions(Map<String, Boolean> denied) {
        // Gson writes a null map as the text "null", which getDeniedPermissions reads back as
        // null.
        prefs.edit().putString(KEY_DENIED_PERMISSIONS, gson.toJson(denied)).apply();
    }

    // endregion

    // region utm

    public void saveUtmDetails(UtmModel model, String referrer) {
        // Model and referrer go in one edit; a null model is stored as "null", which getUtmDetails
        // reads back as null.
        prefs.edit().putString(KEY_UTM, gson.toJson(model)).putString(KEY_UTM_REFERRER, referrer).apply();
    }

    public UtmModel getUtmDetails() {
        String json = prefs.getString(KEY_UTM, null);
        // null when nothing is stored.
        return json == null ? null : gson.fromJson(json, UtmModel.class);
    }

    public String getUtmReferrer() {
        return prefs.getString(KEY_UTM_REFERRER, null);
    }

    public boolean isUtmTracked() {
        // false until setUtmTracked(true) is called; clearSession keeps this flag.
        return prefs.getBoolean(KEY_UTM_TRACKED, false);
    }

    public void setUtmTracked(boolean tracked) {
        prefs.edit().putBoolean(KEY_UTM_TRACKED, tracked).apply();
    }

    // endregion

    // region API

    public Single<BaseResponseModel> sendTrackingEvent(JsonObject payload) {
        // Takes no authorization, so it can be called before login.
        return getApiService().sendTrackingEvent(payload);
    }

    public Single<BaseResponseModel> logDeeplink(String token, JsonObject body) {
        // Uses the token passed in, not the stored one, with the same Bearer prefix that
        // getAuthorization adds.
        return getApiService().logDeeplink("Bearer " + token, body);
    }

    public Single<OrgSettingsResponse> fetchOrgSettings(int orgId, String orgCode) {
        // No authorization argument; the org id and code identify the org.
        return getApiService().fetchOrgSettings(orgId, orgCode);
    }

    public Single<BaseResponseModel> registerDeviceToken(String authorization, JsonObject body) {
        // The caller supplies the full Authorization value, e.g. the result of getAuthorization.
        return getApiService().registerDeviceToken(authorization, body);
    }

    public Single<FeeSettingsModel> fetchFeeSettingsRemote(String authorization, Integer tutorId) {
        // Caller-supplied Authorization; tutorId is boxed and passed as given.
        return getApiService().fetchFeeSettingsRemote(authorization, tutorId);
    }

    public Single<AuthTokenModel> refreshToken(JsonObject body) {
        // No authorization argument; the body is sent as given.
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
        // Clears nothing locally; clearSession does that.
        return getApiService().logoutUser(authorization);
    }

    // endregion

    // region user profile and batch students

    /** Epoch milliseconds the tutor's premium access ends; 0 when it does not end. */
    public long getPremiumExpiry() {
        return prefs.getLong(KEY_PREMIUM_EXPIRY, 0);
    }

    public Single<TabsResponseModel> fetchProfileTabs(int userId) {
        // From here on, each call reads the stored token when it is made, through
        // getAuthorization, so a refreshed token is used by the next call.
        return getApiService().fetchProfileTabs(getAuthorization(), userId);
    }

    public Single<ProfileTabDataModel> fetchProfileTab(int userId, String tabName) {
        return getApiService().fetchProfileTab(getAuthorization(), userId, tabName);
    }

    public Single<GetBatchesModel> fetchUserBatches(int userId) {
        return getApiService().fetchUserBatches(getAuthorization(), userId);
    }

    public Single<BaseResponseModel> updateProfilePicture(int userId, JsonObject body) {
        return getApiService().updateProfilePicture(getAuthorization(), userId, body);
    }

    public Single<BaseResponseModel> updateStudentStatus(int studentId, JsonObject body) {
        return getApiService().updateStudentStatus(getAuthorization(), studentId, body);
    }

    public Single<BaseResponseModel> removeUser(int userId) {
        return getApiService().removeUser(getAuthorization(), userId);
    }

    public Single<AttachmentResponse> uploadAttachment(JsonObject body) {
        return getApiService().uploadAttachment(getAuthorization(), body);
    }

    public Single<GetBatchesModel> fetchTutorBatches() {
        return getApiService().fetchTutorBatches(getAuthorization());
    }

    public Single<StudentListModel> fetchBatchStudents(String batchCode, String type, int isActive, int page, int limit, String search) {
        // Batch code, type, active flag, paging and search all pass straight through.
        return getApiService().fetchBatchStudents(getAuthorization(), batchCode, type, isActive, page, limit, search);
    }

    public Single<StudentListModel> fetchCourseStudents(int courseId, String type, int isActive, int page, int limit, String search) {
        return getApiService().fetchCourseStudents(getAuthorization(), courseId, type, isActive, page, limit, search);
    }

    public Single<BaseResponseModel> handleJoinRequest(String batchCode, JsonObject body) {
        return getApiService().handleJoinRequest(getAuthorization(), batchCode, body);
    }

    public Single<BaseResponseModel> addStudentToBatch(String batchCode, JsonObject body) {
        return getApiService().addStudentToBatch(getAuthorization(), batchCode, body);
    }

    public Single<BaseResponseModel> removeBatchStudent(String batchCode, int studentId) {
        return getApiService().removeBatchStudent(getAuthorization(), batchCode, studentId);
    }

    public Single<BaseResponseModel> updateBatchStudentStatus(String batchCode, int studentId, JsonObject body) {
        return getApiService().updateBatchStudentStatus(getAuthorization(), batchCode, studentId, body);
    }

    // endregion

    // region drawer and home

    private static final String KEY_ORG_SETTINGS = "org_settings_json";
    /**
     * Unread notification count; 0 when never stored.
     */
    private static final String KEY_NOTIFICATION_COUNT = "unread_notification_count";
    /**
     * A boolean read by isPermissionAccepted; false when never stored.
     */
    private static final String KEY_PERMISSION_ACCEPTED = "declaration_accepted";
    /**
     * A string set of the survey hashes already shown.
     */
    private static final String KEY_SURVEYS_SHOWN = "surveys_shown";
    /**
     * The coach mark's shown count; KEY_COACH_MARK_DATE holds the dd/MM/yyyy day it was last
     * shown.
     */
    private static final String KEY_COACH_MARK_COUNT = "coach_mark_shown_count";
    private static final String KEY_COACH_MARK_DATE = "coach_mark_shown_date";

    public String getUserImageUrl() {
        // null when no image URL is stored.
        return prefs.getString(KEY_USER_IMAGE, null);
    }

    public String getUserBio() {
        // null when no bio is stored.
        return prefs.getString(KEY_USER_BIO, null);
    }

    public int getPremiumStatus() {
        // -1 when never stored.
        return prefs.getInt(KEY_PREMIUM_STATUS, -1);
    }

    public int getStudentId() {
        // -1 when never stored.
        return prefs.getInt(KEY_STUDENT_ID, -1);
    }

    public int getParentId() {
        // -1 when never stored.
        return prefs.getInt(KEY_PARENT_ID, -1);
    }

    /** The saved org details (setOrgDetailsJson), or null before the first save. */
    public co.valmera.app.data.model.login_signup_otp.OrganizationDetails getOrganizationDetails() {
        // Reads the same JSON as hasFeature and getSavedOrganizationJson.
        String json = getSavedOrganizationJson();
        return json == null ? null : gson.fromJson(json, co.valmera.app.data.model.login_signup_otp.OrganizationDetails.class);
    }

    public void setOrgSettingsJson(String json) {
        // Raw JSON kept as given; getOrgSettingsJson returns it unparsed.
        prefs.edit().putString(KEY_ORG_SETTINGS, json).apply();
    }

    public String getOrgSettingsJson() {
        return prefs.getString(KEY_ORG_SETTINGS, null);
    }

    public int getNotificationCount() {
        // 0 when never stored.
        return prefs.getInt(KEY_NOTIFICATION_COUNT, 0);
    }

    public void setNotificationCount(int count) {
        prefs.edit().putInt(KEY_NOTIFICATION_COUNT, count).apply();
    }

    public boolean isPermissionAccepted() {
        // false when never stored.
        return prefs.getBoolean(KEY_PERMISSION_ACCEPTED, false);
    }

    public void setPermissionAccepted(boolean accepted) {
        prefs.edit().putBoolean(KEY_PERMISSION_ACCEPTED, accepted).apply();
    }

    public boolean isSurveyShown(String surveyHash) {
        // Checks membership only; with nothing saved, an empty set is used.
        return prefs.getStringSet(KEY_SURVEYS_SHOWN, new java.util.HashSet<>()).contains(surveyHash);
    }

    public void setSurveyShown(String surveyHash) {
        // The set is copied before adding because the set that getStringSet returns must not be
        // modified, and writing a new instance is what makes the change persist.
        java.util.Set<String> shown = new java.util.HashSet<>(prefs.getStringSet(KEY_SURVEYS_SHOWN, new java.util.HashSet<>()));
        // Adding a hash that is already present leaves the set unchanged.
        shown.add(surveyHash);
        prefs.edit().putStringSet(KEY_SURVEYS_SHOWN, shown).apply();
    }

    /** How many times the toolbar coach mark was shown (one count for every toolbar item). */
    public int getCoachMarkShownCount() {
        // 0 when never shown.
        return prefs.getInt(KEY_COACH_MARK_COUNT, 0);
    }

    public void setCoachMarkShownCount(int count) {
        prefs.edit().putInt(KEY_COACH_MARK_COUNT, count).apply();
    }

    /** The day (dd/MM/yyyy) the coach mark was last shown. */
    public String getCoachMarkShownDate() {
        // null when never shown.
        return prefs.getString(KEY_COACH_MARK_DATE, null);
    }

    public void setCoachMarkShownDate(String date) {
        prefs.edit().putString(KEY_COACH_MARK_DATE, date).apply();
    }

    public Single<co.valmera.app.data.model.base.ForceUpdateModel> checkForceUpdate(String orgCode, String versionName) {
        // No authorization argument, so it can run before login.
        return getApiService().checkForceUpdate(orgCode, versionName);
    }

    public Single<co.valmera.app.data.model.notification.NotificationCountResponse> fetchNotificationCount() {
        return getApiService().fetchNotificationCount(getAuthorization());
    }

    /** The profile payload (UserLoginDetails.parseUserDetails). */
    public Single<JsonObject> fetchUserDetails() {
        // Returned as raw JSON for the caller to parse.
        return getApiService().fetchUserDetails(getAuthorization());
    }

    public Single<co.valmera.app.data.model.drawer.DrawerOptionsResponse> fetchDrawerOptions() {
        return getApiService().fetchDrawerOptions(getAuthorization());
    }

    public Single<co.valmera.app.data.model.tabs.BottomTabsResponse> fetchHomeTabs() {
        return getApiService().fetchHomeTabs(getAuthorization());
    }

    public Single<co.valmera.app.data.model.tabs.HomeDataResponse> fetchHomeData() {
        return getApiService().fetchHomeData(getAuthorization());
    }

    public Single<co.valmera.app.data.model.linkstudent.StudentSearchResponse> searchStudentsToLink(String query) {
        return getApiService().searchStudentsToLink(getAuthorization(), query);
    }

    public Single<BaseResponseModel> linkChild(int studentId) {
        // For example, student 12 sends {"studentId":12}.
        JsonObject body = new JsonObject();
        body.addProperty("studentId", studentId);
        return getApiService().linkChild(getAuthorization(), body);
    }

    // endregion

    // region student and parent homes

    private static final String KEY_MAX_COUPON_CACHE = "max_coupon_cache";

    /** The best course coupon last shown to a user, as CourseMaxCouponModel JSON; null if none. */
    public String maxCouponCache() {
        // null when nothing is cached; no parsing happens here.
        return prefs.getString(KEY_MAX_COUPON_CACHE, null);
    }

    /** The calling student joins the batch with this code. */
    public Single<BaseResponseModel> joinBatch(String batchCode) {
        JsonObject body = new JsonObject();
        // For example, the code "AB12" sends {"batchCode":"AB12"}.
        body.addProperty("batchCode", batchCode);
        return getApiService().joinBatch(getAuthorization(), body);
    }

    public Single<co.valmera.app.data.model.remoteconfig.RemoteSettingResponse> fetchRemoteSetting(String key) {
        return getApiService().fetchRemoteSetting(getAuthorization(), key);
    }

    public Single<BaseResponseModel> sendFeedback(int rating, String comment) {
        // Sends rating and comment; a null comment goes as JSON null.
        JsonObject body = new JsonObject();
        body.addProperty("rating", rating);
        body.addProperty("comment", comment);
        return getApiService().sendFeedback(getAuthorization(), body);
    }

    // endregion

    // region chat

    public Single<co.valmera.app.data.model.chatV2.SocketInfoResponse> fetchChatSocketInfo() {
        return getApiService().fetchChatSocketInfo(getAuthorization());
    }

    public Single<co.valmera.app.data.model.chatV2.ConversationsResponse> fetchConversations(Integer type, String query) {
        // type and query pass straight through.
        return getApiService().fetchConversations(getAuthorization(), type, query);
    }

    public Single<co.valmera.app.data.model.chatV2.ConversationResponse> fetchConversationWithUser(int userId) {
        return getApiService().fetchConversationWithUser(getAuthorization(), userId);
    }

    public Single<co.valmera.app.data.model.chatV2.CreateConversationResponse> createConversation(JsonObject body) {
        return getApiService().createConversation(getAuthorization(), body);
    }

    public Single<co.valmera.app.data.model.chatV2.ConversationResponse> fetchConversation(String conversationId) {
        return getApiService().fetchConversation(getAuthorization(), conversationId);
    }

    public Single<co.valmera.app.data.model.chatV2.MessagesResponse> fetchMessages(String conversationId, String cursor) {
        return getApiService().fetchMessages(getAuthorization(), conversationId, cursor);
    }

    public Single<BaseResponseModel> deleteMessages(String conversationId, java.util.List<String> messageIds) {
        JsonObject body = new JsonObject();
        // toJsonTree turns the id list into a JSON array, e.g. ["m1","m2"].
        body.add("messageIds", gson.toJsonTree(messageIds));
        return getApiService().deleteMessages(getAuthorization(), conversationId, body);
    }

    public Single<BaseResponseModel> sendConversationAction(String conversationId, int action, int value) {
        // Sends action and value as two ints.
        JsonObject body = new JsonObject();
        body.addProperty("action", action);
        body.addProperty("value", value);
        return getApiService().sendConversationAction(getAuthorization(), conversationId, body);
    }

    public Single<BaseResponseModel> muteConversation(String conversationId, int value) {
        JsonObject body = new JsonObject();
        // Sends {"value": value} unchanged.
        body.addProperty("value", value);
        return getApiService().muteConversation(getAuthorization(), conversationId, body);
    }

    public Single<BaseResponseModel> leaveConversation(String conversationId) {
        return getApiService().leaveConversation(getAuthorization(), conversationId);
    }

    public Single<co.valmera.app.data.model.chatV2.ConversationResponse> renameConversation(String conversationId, String name) {
        JsonObject body = new JsonObject();
        // Sends {"name": name} and answers with the updated conversation.
        body.addProperty("name", name);
        return getApiService().renameConversation(getAuthorization(), conversationId, body);
    }

    public Single<co.valmera.app.data.model.chatV2.ParticipantsResponseModel> fetchParticipants(String conversationId, int page, String query) {
        return getApiService().fetchParticipants(getAuthorization(), conversationId, page, query);
    }

    public Single<BaseResponseModel> addParticipants(String conversationId, java.util.List<Integer> userIds) {
        JsonObject body = new JsonObject();
        // For example, ids [4, 9] send {"userIds":[4,9]}.
        body.add("userIds", gson.toJsonTree(userIds));
        return getApiService().addParticipants(getAuthorization(), conversationId, body);
    }

    public Single<BaseResponseModel> removeParticipant(String conversationId, int userId) {
        return getApiService().removeParticipant(getAuthorization(), conversationId, userId);
    }

    public Single<BaseResponseModel> updateReplyPermission(String conversationId, int userId, int canReply) {
        JsonObject body = new JsonObject();
        // Sends {"canReply": canReply} for that one participant.
        body.addProperty("canReply", canReply);
        return getApiService().updateReplyPermission(getAuthorization(), conversationId, userId, body);
    }

    public Single<co.valmera.app.data.model.chatV2.ContactsResponse> fetchChatContacts(String query, String excludeConversationId) {
        return getApiService().fetchChatContacts(getAuthorization(), query, excludeConversationId);
    }

    public Single<co.valmera.app.data.model.chatV2.ReportChatModel> fetchReportReasons() {
        return getApiService().fetchReportReasons(getAuthorization());
    }

    public Single<BaseResponseModel> reportConversation(co.valmera.app.data.model.chatV2.ReportAbusiveChat report) {
        // Gson turns the report object into the request body.
        return getApiService().reportConversation(getAuthorization(), report);
    }

    // endregion

    // region login landing and timetable

    /** Name of the last user who logged out on this device (the snapshot kept for greeting back). */
    public String getLastLoginName() {
        // null when no snapshot is stored or it has no name.
        return snapshotField("name");
    }

    public String getLastLoginMobile() {
        // null when no snapshot is stored or it has no mobile.
        return snapshotField("mobile");
    }

    public String getLastLoginEmail() {
        // null when no snapshot is stored or it has no email.
        return snapshotField("email");
    }

    private String snapshotField(String key) {
        JsonObject snapshot = getUserSnapshot();
        // Each of these cases gives null: no snapshot, no such key, or a JSON null value.
        if (snapshot == null || !snapshot.has(key) || snapshot.get(key).isJsonNull()) return null;
        // getAsString also turns a number into its text.
        return snapshot.get(key).getAsString();
    }

    /** A deeplink kept to open once a user is logged in; null when none is waiting. */
    public co.valmera.app.data.model.common.deeplink.DeeplinkModel getPendingDeeplink() {
        String json = prefs.getString(KEY_PENDING_DEEPLINK, null);
        // null when nothing is stored; otherwise the stored JSON becomes a DeeplinkModel.
        return json == null ? null : gson.fromJson(json, co.valmera.app.data.model.common.deeplink.DeeplinkModel.class);
    }

    /**
     * Stores a login answer as the session: the user, tokens, and the role's own ids and
     * organization details.
     */
    public void saveLoginSession(co.valmera.app.data.model.login_signup_otp.UserLoginDetails details) {
        // The user object is read without a null check, so details must carry a user.
        co.valmera.app.data.model.base.UserBaseModel user = details.getUser();
        // The mode is written first; each setter applies on its own, so these entries are not
        // written as one unit.
        setLoggedInMode(AppConstants.LoggedInMode.MODE_LOGGED_IN);
        setUserId(user.getId());
        setUserName(user.getName());
        setUserEmail(user.getEmail());
        // A null mobile leaves the earlier stored one in place; otherwise a + is added, e.g.
        // "4412" becomes "+4412".
        if (user.getMobile() != null) setUserMobile("+".concat(user.getMobile()));
        setUserImageUrl(user.getImageUrl());
        setUserType(user.getType());
        setUserCreatedDate(details.getUserCreatedDate());
        setAccessToken(details.getToken());
        setRefreshToken(details.getRefreshToken());
        String expiry = details.getTokenExpiryTime();
        // Only all-digit text is stored, e.g. "1234". null or "12a" keep the earlier expiry, so
        // nothing is thrown here.
        if (expiry != null && expiry.matches("\\d+")) setTokenExpiryTime(Long.parseLong(expiry));
        // Only a guest login stores a guest id; a normal login leaves the stored one.
        if (details instanceof co.valmera.app.data.model.login_signup_otp.GuestLoginDetails) {
            setGuestId(((co.valmera.app.data.model.login_signup_otp.GuestLoginDetails) details).getGuestId());
        }
        // Without organization details, the earlier org JSON, help videos and YouTube key stay as
        // they were.
        if (details.getOrganizationDetails() != null) {
            setOrgDetailsJson(gson.toJson(details.getOrganizationDetails()));
            // A null help video list removes the stored one, through setHelpVideos.
            setHelpVideos(details.getOrganizationDetails().getHelpVideos());
            setYoutubeKey(details.getOrganizationDetails().getYoutubeKey());
        }
    }

    /** The org's guest login: {orgId} answers a login payload. */
    public Single<JsonObject> guestLogin(int orgId) {
        JsonObject body = new JsonObject();
        // Sends {"orgId": orgId} without authorization, since no session exists yet.
        body.addProperty("orgId", orgId);
        return getApiService().guestLogin(body);
    }

    /** Tells the server the user's player subscription changed; type is the event that caused it. */
    public Single<BaseResponseModel> updateSubscriber(int type) {
        JsonObject body = new JsonObject();
        // Sends {"type": type}.
        body.addProperty("type", type);
        return getApiService().updateSubscriber(getAuthorization(), body);
    }

    /**
     * One page of the timetable of a date (yyyy-MM-dd). types: 1 classes, 2 events, 3 tests
     * (empty for all); myClassesOnly limits classes to the caller's own.
     */
    public Single<co.valmera.app.data.model.timetable.TimetableResponse> fetchTimetable(String date, String search,
            java.util.Collection<Integer> types, boolean myClassesOnly, int page, int limit) {
        // Joins the types with commas, e.g. [1, 3] gives "1,3"; an empty collection leaves the
        // builder empty, and it is then passed on as null.
        StringBuilder typeList = new StringBuilder();
        for (Integer type : types) {
            if (typeList.length() > 0) typeList.append(',');
            typeList.append(type);
        }
        // The search is trimmed, e.g. "  algebra " gives "algebra"; a null or blank search goes as
        // null, and myClassesOnly goes as 1 or 0.
        return getApiService().fetchTimetable(getAuthorization(), date,
                search == null || search.trim().isEmpty() ? null : search.trim(),
                typeList.length() == 0 ? null : typeList.toString(), myClassesOnly ? 1 : 0, page, limit);
    }

    /** {name, date (yyyy-MM-dd), time (HH:mm), batchName}: a new timetable event. */
    public Single<BaseResponseModel> createTimetableEvent(JsonObject event) {
        return getApiService().createTimetableEvent(getAuthorization(), event);
    }

    public Single<BaseResponseModel> updateTimetableEvent(int eventId, JsonObject event) {
        return getApiService().updateTimetableEvent(getAuthorization(), eventId, event);
    }

    public Single<BaseResponseModel> deleteTimetableEvent(int eventId) {
        return getApiService().deleteTimetableEvent(getAuthorization(), eventId);
    }

    // endregion

    // region settings, notification panel and credits

    private static final String KEY_PIP = "pip_enabled";
    /**
     * A boolean, true when never stored, as is the vibration entry below it.
     */
    private static final String KEY_NOTIFICATION_SOUND = "notification_sound_enabled";
    private static final String KEY_NOTIFICATION_VIBRATION = "notification_vibration_enabled";
    /**
     * A boolean, false when never stored.
     */
    private static final String KEY_REFRESH_REQUIRED = "config_refresh_required";

    /** The user's SMS notification choice (STATUS value). */
    public int getSmsEnabled() {
        // STATUS.NO when never stored.
        return prefs.getInt(KEY_SMS, AppConstants.STATUS.NO.getValue());
    }

    public int getEmailsEnabled() {
        // STATUS.NO when never stored.
        return prefs.getInt(KEY_EMAILS, AppConstants.STATUS.NO.getValue());
    }

    /** Whether the org has the content store at all (STATUS value). */
    public int getContentStoreFeature() {
        return prefs.getInt(KEY_CONTENT_STORE, AppConstants.STATUS.NO.getValue());
    }

    public int getStoreEnabled() {
        // STATUS.NO when never stored.
        return prefs.getInt(KEY_STORE, AppConstants.STATUS.NO.getValue());
    }

    /** STATUS.INVALID until the org's group study setting is known. */
    public int getGroupStudyEnabled() {
        return prefs.getInt(KEY_GROUP_STUDY, AppConstants.STATUS.INVALID.getValue());
    }

    /** The org's contact-us deeplink as JSON; null when the org has none ("null" is how Gson saved a missing one). */
    public String getContactUsDeeplink() {
        String json = prefs.getString(KEY_CONTACT_US, null);
        // Both the stored text "null" and nothing stored give null; any other text is returned
        // unparsed.
        return json == null || json.equals("null") ? null : json;
    }

    public boolean isPipEnabled() {
        // true when never stored.
        return prefs.getBoolean(KEY_PIP, true);
    }

    public void setPipEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_PIP, enabled).apply();
    }

    public boolean isNotificationSoundEnabled() {
        // true when never stored.
        return prefs.getBoolean(KEY_NOTIFICATION_SOUND, true);
    }

    public void setNotificationSoundEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_NOTIFICATION_SOUND, enabled).apply();
    }

    public boolean isNotificationVibrationEnabled() {
        // true when never stored.
        return prefs.getBoolean(KEY_NOTIFICATION_VIBRATION, true);
    }

    public void setNotificationVibrationEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_NOTIFICATION_VIBRATION, enabled).apply();
    }

    /** Set when an org feature changed and the app's config must be reloaded. */
    public boolean isRefreshRequired() {
        // false when never stored.
        return prefs.getBoolean(KEY_REFRESH_REQUIRED, false);
    }

    public void setRefreshRequired(boolean required) {
        prefs.edit().putBoolean(KEY_REFRESH_REQUIRED, required).apply();
    }

    public Single<co.valmera.app.data.model.settings.UserSettingsResponse> fetchUserSettings() {
        return getApiService().fetchUserSettings(getAuthorization());
    }

    public Single<co.valmera.app.data.model.settings.UserSettingsResponse> updateUserSettings(JsonObject body) {
        return getApiService().updateUserSettings(getAuthorization(), body);
    }

    public Single<co.valmera.app.data.model.settings.UserSettingsResponse> updateOrgFeatures(JsonObject body) {
        return getApiService().updateOrgFeatures(getAuthorization(), body);
    }

    public Single<co.valmera.app.data.model.user.DeleteUserApiModel> fetchRegisteredUsers() {
        return getApiService().fetchRegisteredUsers(getAuthorization());
    }

    public Single<BaseResponseModel> deleteRegisteredUser(int userId) {
        return getApiService().deleteRegisteredUser(getAuthorization(), userId);
    }

    public Single<co.valmera.app.data.model.grading.GradingResponse> fetchGrading() {
        return getApiService().fetchGrading(getAuthorization());
    }

    public Single<co.valmera.app.data.model.grading.GradingResponse> updateGrading(JsonObject body) {
        return getApiService().updateGrading(getAuthorization(), body);
    }

    public Single<co.valmera.app.data.model.notification.NotificationListResponse> fetchNotifications(String type) {
        // type passes straight through.
        return getApiService().fetchNotifications(getAuthorization(), type);
    }

    public Single<BaseResponseModel> markNotificationRead(int id) {
        return getApiService().markNotificationRead(getAuthorization(), id);
    }

    public Single<BaseResponseModel> createNotification(JsonObject body) {
        return getApiService().createNotification(getAuthorization(), body);
    }

    public Single<co.valmera.app.data.model.sms.SmsDetailsModel> fetchSmsDetails() {
        return getApiService().fetchSmsDetails(getAuthorization());
    }

    public Single<BaseResponseModel> rechargeSms(JsonObject body) {
        // SmsRechargeBasePresenter sends {paymentId, amount, units} here.
        return getApiService().rechargeSms(getAuthorization(), body);
    }

    public Single<co.valmera.app.data.model.liveClasses.LiveStreamResponseModel> fetchLiveStreamDetails() {
        return getApiService().fetchLiveStreamDetails(getAuthorization());
    }

    public Single<BaseResponseModel> rechargeLiveStream(JsonObject body) {
        // Takes the same body shape as rechargeSms.
        return getApiService().rechargeLiveStream(getAuthorization(), body);
    }

    public Single<co.valmera.app.data.model.bundlerecommendation.PaymentOrderResponse> createPaymentOrder(JsonObject body) {
        return getApiService().createPaymentOrder(getAuthorization(), body);
    }

    public Single<co.valmera.app.data.model.bundlerecommendation.OrderStatusResponse> fetchOrderStatus(String orderId) {
        return getApiService().fetchOrderStatus(getAuthorization(), orderId);
    }

    // endregion

    // region profile sections, parents and deleting several users

    public Single<BaseResponseModel> updateProfileSections(int userId, JsonObject body) {
        return getApiService().updateProfileSections(getAuthorization(), userId, body);
    }

    public Single<co.valmera.app.data.model.user.UserResponseModel> addParent(int studentId, JsonObject body) {
        return getApiService().addParent(getAuthorization(), studentId, body);
    }

    public Single<co.valmera.app.data.model.user.UserResponseModel> updateRoleProfile(int roleType, int roleId, JsonObject body) {
        // roleType and roleId together choose whose profile is updated.
        return getApiService().updateRoleProfile(getAuthorization(), roleType, roleId, body);
    }

    public Single<BaseResponseModel> deleteParent(int studentId, int parentId) {
        return getApiService().deleteParent(getAuthorization(), studentId, parentId);
    }

    public Single<co.valmera.app.data.model.user.DeleteUserApiModel> deleteRegisteredUsers(java.util.List<Integer> userIds) {
        // Builds {"userIds":[...]} in list order, e.g. [3, 7].
        com.google.gson.JsonArray ids = new com.google.gson.JsonArray();
        for (Integer id : userIds) ids.add(id);
        JsonObject body = new JsonObject();
        body.add("userIds", ids);
        return getApiService().deleteRegisteredUsers(getAuthorization(), body);
    }

    // endregion

    // region batch details, students, attendance, class timings and announcements

    public Single<co.valmera.app.data.model.batch.list.BatchList.DetailResponse> fetchBatchDetails(String batchCode) {
        return getApiService().fetchBatchDetails(getAuthorization(), batchCode);
    }

    public Single<co.valmera.app.data.model.batch.list.BatchList.DetailResponse> fetchBatchById(int batchId) {
        // The class timings Presenter's fetchBatch calls this one.
        return getApiService().fetchBatchById(getAuthorization(), batchId);
    }

    public Single<co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings> fetchBatchTabs(String batchCode) {
        return getApiService().fetchBatchTabs(getAuthorization(), batchCode);
    }

    public Single<co.valmera.app.data.model.batch.list.ResourceStatusResponseModel> fetchResourceStatus(String batchCode, String url) {
        return getApiService().fetchResourceStatus(getAuthorization(), batchCode, url);
    }

    public Single<co.valmera.app.data.model.batch.details.BatchResource.ListResponse> fetchBatchResources(String batchCode) {
        return getApiService().fetchBatchResources(getAuthorization(), batchCode);
    }

    public Single<co.valmera.app.data.model.batch.details.BatchTestsResponse> fetchBatchTests(String batchCode) {
        return getApiService().fetchBatchTests(getAuthorization(), batchCode);
    }

    /** studentId null: a parent sees the selected child's homework, everyone else their own. */
    public Single<co.valmera.app.data.model.batch.details.BatchHomework.ListResponse> fetchBatchHomework(String batchCode, Integer studentId) {
        // An explicit studentId wins; otherwise childOfParent gives a parent's selected child, or
        // null for any other role.
        return getApiService().fetchBatchHomework(getAuthorization(), batchCode, studentId != null ? studentId : childOfParent());
    }

    public Single<co.valmera.app.data.model.batch.details.BatchLiveClass.ListResponse> fetchLiveClasses(int entityType, int entityId) {
        return getApiService().fetchLiveClasses(getAuthorization(), entityType, entityId);
    }

    /** studentId null: a parent sees the selected child's attendance, a student their own. */
    public Single<co.valmera.app.data.model.batch.details.StudentAttendance.ListResponse> fetchStudentAttendance(String batchCode, Integer studentId) {
        // Same rule as fetchBatchHomework: an explicit id wins, otherwise the parent's selected
        // child or null.
        return getApiService().fetchStudentAttendance(getAuthorization(), batchCode, studentId != null ? studentId : childOfParent());
    }

    /** The selected child's student id when a parent is signed in, else null. */
    private Integer childOfParent() {
        // Non-parents, and parents with no child selected (-1), both get null.
        if (getRoleType() != AppConstants.ROLE_TYPE.PARENT.getValue() || getSelectedStudentId() == -1) return null;
        return getSelectedStudentId();
    }

    public Single<co.valmera.app.data.model.studentlist.StudentResponseModel> addNewStudent(String batchCode, JsonObject body) {
        return getApiService().addNewStudent(getAuthorization(), batchCode, body);
    }


    public Single<StudentListModel> fetchBatchSignUps(int batchId) {
        return getApiService().fetchBatchSignUps(getAuthorization(), batchId);
    }

    public Single<BaseResponseModel> addStudentToBatchById(int batchId, JsonObject body) {
        return getApiService().addStudentToBatchById(getAuthorization(), batchId, body);
    }

    public Single<co.valmera.app.data.model.batch.details.ClassOptionsResponse> fetchClassOptions(String batchCode) {
        // Gives the subjects and faculties that Presenter.loadBatchDetails preselects from.
        return getApiService().fetchClassOptions(getAuthorization(), batchCode);
    }

    public Single<BaseResponseModel> saveClassTimings(int batchId, JsonObject body) {
        // The class timings Presenter sends {subjectId, facultyId, days} here.
        return getApiService().saveClassTimings(getAuthorization(), batchId, body);
    }

    public Single<BaseResponseModel> updateClassTiming(int batchId, int timingId, JsonObject body) {
        return getApiService().updateClassTiming(getAuthorization(), batchId, timingId, body);
    }

    public Single<co.valmera.app.data.model.attendance.AttendanceResponse> fetchAttendance(int batchId, String date, int classId) {
        return getApiService().fetchAttendance(getAuthorization(), batchId, date, classId);
    }

    public Single<BaseResponseModel> markAttendance(int batchId, JsonObject body) {
        return getApiService().markAttendance(getAuthorization(), batchId, body);
    }

    public Single<BaseResponseModel> updateAttendance(int batchId, JsonObject body) {
        return getApiService().updateAttendance(getAuthorization(), batchId, body);
    }

    public Single<BaseResponseModel> updateAttendanceTopic(int batchId, JsonObject body) {
        return getApiService().updateAttendanceTopic(getAuthorization(), batchId, body);
    }

    public Single<co.valmera.app.data.model.notices.history.NoticeHistoryItem.ListResponse> fetchBatchAnnouncements(String batchCode) {
        return getApiService().fetchBatchAnnouncements(getAuthorization(), batchCode);
    }

    public Single<BaseResponseModel> editBatchAnnouncement(String batchCode, int id, JsonObject body) {
        return getApiService().editBatchAnnouncement(getAuthorization(), batchCode, id, body);
    }

    public Single<BaseResponseModel> deleteBatchAnnouncement(String batchCode, int id) {
        return getApiService().deleteBatchAnnouncement(getAuthorization(), batchCode, id);
    }

    public Single<BaseResponseModel> editCourseAnnouncement(int courseId, int id, JsonObject body) {
        return getApiService().editCourseAnnouncement(getAuthorization(), courseId, id, body);
    }

    public Single<BaseResponseModel> deleteCourseAnnouncement(int courseId, int id) {
        return getApiService().deleteCourseAnnouncement(getAuthorization(), courseId, id);
    }

    // endregion

    // region notification recipients and video template forms

    /** type: "batch" or "course". */
    public Single<co.valmera.app.data.model.notifications.NotificationRecipientsModel> fetchNotificationRecipients(String type) {
        return getApiService().fetchNotificationRecipients(getAuthorization(), type);
    }

    public Single<co.valmera.app.data.model.grow.videos.GrowVideoTemplateFormModel> fetchTemplateForm(String templateId, String courseId, String batchId) {
        // All three ids go as strings.
        return getApiService().fetchTemplateForm(getAuthorization(), templateId, courseId, batchId);
    }

    // endregion

    // region grow videos and posters

    public Single<co.valmera.app.data.model.grow.posters.PostersModel> fetchGrowPosters(String category) {
        return getApiService().fetchGrowPosters(getAuthorization(), category);
    }

    public Single<co.valmera.app.data.model.grow.videos.VideoTemplatesModel> fetchVideoTemplates(String category) {
        return getApiService().fetchVideoTemplates(getAuthorization(), category);
    }

    public Single<co.valmera.app.data.model.grow.videos.CreatedVideoModel> createGrowVideo(JsonObject body) {
        return getApiService().createGrowVideo(getAuthorization(), body);
    }

    public Single<co.valmera.app.data.model.grow.videos.MyVideosTemplatesModel> fetchMyVideos(int page, int limit) {
        // page and limit pass straight through.
        return getApiService().fetchMyVideos(getAuthorization(), page, limit);
    }

    public Single<BaseResponseModel> deleteGrowVideo(String videoId) {
        return getApiService().deleteGrowVideo(getAuthorization(), videoId);
    }

    // endregion

    // region study material

    private static final String KEY_ATTACHMENT_COUNT = "attachment_open_count_";

    /** How often this device opened the attachment with this name. */
    public int getAttachmentCount(String attachmentName) {
        // The name is appended to a fixed prefix, e.g. "notes.pdf" reads
        // attachment_open_count_notes.pdf; 0 when never opened.
        return prefs.getInt(KEY_ATTACHMENT_COUNT + attachmentName, 0);
    }

    public void setAttachmentCount(String attachmentName, int count) {
        // Overwrites the stored count with the value given.
        prefs.edit().putInt(KEY_ATTACHMENT_COUNT + attachmentName, count).apply();
    }

    public Single<co.valmera.app.data.model.freeresources.MultilevelFolderResponse> fetchStudyMaterial(int resourceType, Integer batchId, int folderId, int page, int limit, String tags, String search, String sort) {
        // Paging, tags, search and sort pass straight through; batchId is boxed and may be passed
        // as null.
        return getApiService().fetchStudyMaterial(getAuthorization(), resourceType, batchId, folderId, page, limit, tags, search, sort);
    }

    public Single<co.valmera.app.data.model.freeresources.TagsListModel> fetchStudyMaterialTags(String batchCode) {
        return getApiService().fetchStudyMaterialTags(getAuthorization(), batchCode);
    }

    /** {name} -> the new tag. */
    public Single<co.valmera.app.data.model.freeresources.TagsListModel.TagResponse> createStudyMaterialTag(JsonObject body) {
        return getApiService().createStudyMaterialTag(getAuthorization(), body);
    }

    public Single<BaseResponseModel> createStudyMaterialFolder(JsonObject body) {
        return getApiService().createStudyMaterialFolder(getAuthorization(), body);
    }

    public Single<BaseResponseModel> updateStudyMaterialFolder(int folderId, JsonObject body) {
        return getApiService().updateStudyMaterialFolder(getAuthorization(), folderId, body);
    }

    public Single<BaseResponseModel> deleteStudyMaterialFolder(int folderId) {
        return getApiService().deleteStudyMaterialFolder(getAuthorization(), folderId);
    }

    public Single<BaseResponseModel> addStudyMaterialAttachments(JsonObject body) {
        return getApiService().addStudyMaterialAttachments(getAuthorization(), body);
    }

    public Single<BaseResponseModel> renameStudyMaterialAttachment(int attachmentId, JsonObject body) {
        return getApiService().renameStudyMaterialAttachment(getAuthorization(), attachmentId, body);
    }

    public Single<BaseResponseModel> deleteStudyMaterialAttachment(int attachmentId) {
        return getApiService().deleteStudyMaterialAttachment(getAuthorization(), attachmentId);
    }

    public Single<BaseResponseModel> updateStudyMaterialLink(String batchCode, JsonObject body) {
        return getApiService().updateStudyMaterialLink(getAuthorization(), batchCode, body);
    }

    // endregion

    // region login sheet and sign-up

    /**
     * Asks for an OTP: otpSent 0 sends it to a mobile number (by SMS, or by a call when viaCall),
     * 1 to an email. appSignatureHash is the hash the SMS carries for the SMS retriever.
     */
    public Single<co.valmera.app.data.model.login_signup_otp.GenerateOtp> generateOtp(String mobileOrEmail, String countryCode,
            int orgId, int otpSent, boolean viaCall, String appSignatureHash) {
        JsonObject body = new JsonObject();
        // otpSent 1 puts the address under "email"; any other value puts it under "mobile".
        body.addProperty(otpSent == 1 ? "email" : "mobile", mobileOrEmail);
        body.addProperty("countryCode", countryCode);
        body.addProperty("orgId", orgId);
        body.addProperty("viaCall", viaCall);
        body.addProperty("appSignatureHash", appSignatureHash);
        // Sent without authorization, as no session exists during login.
        return getApiService().generateOtp(body);
    }

    /** The login payload of a signed-up user, or the user and country list to sign up with. */
    public Single<JsonObject> verifyOtp(String mobileOrEmail, String countryCode, int otpSent, String otp, long sessionId) {
        JsonObject body = new JsonObject();
        // Chooses between email and mobile the same way generateOtp does.
        body.addProperty(otpSent == 1 ? "email" : "mobile", mobileOrEmail);
        body.addProperty("countryCode", countryCode);
        body.addProperty("otp", otp);
        body.addProperty("sessionId", sessionId);
        // Kept as a raw JsonObject because the reply takes one of two shapes.
        return getApiService().verifyOtp(body);
    }

    /** Signs a new user up with the OTP session that verified their mobile or email; answers the login payload. */
    public Single<JsonObject> registerUser(int type, String name, String countryCode, String mobile, String email,
            String otpToken, long sessionId) {
        JsonObject body = new JsonObject();
        // Every field is sent as given; null strings go as JSON null.
        body.addProperty("type", type);
        body.addProperty("name", name);
        body.addProperty("countryCode", countryCode);
        body.addProperty("mobile", mobile);
        body.addProperty("email", email);
        body.addProperty("otpToken", otpToken);
        body.addProperty("sessionId", sessionId);
        // Sent without authorization.
        return getApiService().registerUser(body);
    }

    /** Signs up a tutor whose mobile or email verified an OTP in this org; answers the login payload. */
    public Single<JsonObject> registerTutor(String mobileOrEmail, String name, String email, String appVersion) {
        JsonObject body = new JsonObject();
        // Text containing "@" is taken as an email, and the separate email argument is dropped.
        // Any other text, including null, goes as mobile together with that email.
        if (mobileOrEmail != null && mobileOrEmail.contains("@")) {
            body.addProperty("email", mobileOrEmail);
        } else {
            body.addProperty("mobile", mobileOrEmail);
            body.addProperty("email", email);
        }
        // The org comes from AppConfig through getOrgId.
        body.addProperty("orgId", getOrgId());
        body.addProperty("name", name);
        body.addProperty("appVersion", appVersion);
        return getApiService().registerTutor(body);
    }

    // endregion

    // region fee records and payments

    /**
     * Whose fees the fee lists show: the tutor's or student's own user id; for a parent, the
     * selected child's user id (-1 when no child is selected).
     */
    public int getFeeListUserId() {
        // Any role but parent gets its own user id, which is -1 when none is stored.
        if (getRoleType() != AppConstants.ROLE_TYPE.PARENT.getValue()) return getUserId();
        String json = getStudentsJson();
        if (json == null) return -1;
        // Gson needs the TypeToken to build StudentBaseModel elements.
        java.util.List<co.valmera.app.data.model.base.StudentBaseModel> children = gson.fromJson(json,
                new com.google.gson.reflect.TypeToken<java.util.List<co.valmera.app.data.model.base.StudentBaseModel>>() {
                }.getType());
        // The stored text "null" parses to null.
        if (children == null) return -1;
        for (co.valmera.app.data.model.base.StudentBaseModel child : children) {
            // The match is on student id but the answer is the child's user id; for example,
            // selected 12 finds the child whose studentId is 12 and returns its getId().
            if (child.getStudentId() == getSelectedStudentId()) return child.getId();
        }
        // -1 when no child matches the selected student id.
        return -1;
    }

    public Single<co.valmera.app.data.model.payments.transactions.FeeTransactionsModel> fetchFeeTransactions(String status, int userId, String startDate, String endDate, String batchIds, String search, int page, int limit) {
        // Filters and paging pass straight through.
        return getApiService().fetchFeeTransactions(getAuthorization(), status, userId, startDate, endDate, batchIds, search, page, limit);
    }

    public Single<co.valmera.app.data.model.payments.transactions.UnpaidSummaryModel> fetchUnpaidSummary(int userId) {
        return getApiService().fetchUnpaidSummary(getAuthorization(), userId);
    }

    public Single<co.valmera.app.data.model.payments.transactions.PaidSummaryModel> fetchPaidSummary(int userId, String startDate, String endDate, String batchIds) {
        return getApiService().fetchPaidSummary(getAuthorization(), userId, startDate, endDate, batchIds);
    }

    public Single<co.valmera.app.data.model.payments.transactions.FeeBatchesModel> fetchFeeBatches() {
        return getApiService().fetchFeeBatches(getAuthorization());
    }

    public Single<BaseResponseModel> sendFeeReminder(int userFeeId, int transactionId) {
        JsonObject body = new JsonObject();
        // userFeeId goes in the body; transactionId goes as its own argument.
        body.addProperty("userFeeId", userFeeId);
        return getApiService().sendFeeReminder(getAuthorization(), transactionId, body);
    }

    public Single<BaseResponseModel> recordFeePayment(int transactionId, JsonObject body) {
        return getApiService().recordFeePayment(getAuthorization(), transactionId, body);
    }

    public Single<BaseResponseModel> payFeesOnline(String paymentId, long amountPaise, java.util.List<Integer> transactionIds) {
        JsonObject body = new JsonObject();
        body.addProperty("paymentId", paymentId);
        // For example, a payment of 1500 rupees is amountPaise 150000, and the ids become a JSON
        // array such as [21, 22].
        body.addProperty("amount", amountPaise);
        com.google.gson.JsonArray ids = new com.google.gson.JsonArray();
        for (Integer id : transactionIds) ids.add(id);
        body.add("transactionIds", ids);
        return getApiService().payFeesOnline(getAuthorization(), body);
    }

    public Single<co.valmera.app.data.model.payments.feerecord.FeeRecordModel> fetchFeeRecord(int recordId) {
        return getApiService().fetchFeeRecord(getAuthorization(), recordId);
    }

    public Single<co.valmera.app.data.model.payments.feerecord.FeeRecordModel> updateFeeRecordInstalments(int recordId, java.util.List<co.valmera.app.data.model.payments.feerecord.FeeRecordInstalment> instalments) {
        JsonObject body = new JsonObject();
        // Gson turns the instalment list into a JSON array under "instalments".
        body.add("instalments", gson.toJsonTree(instalments));
        return getApiService().updateFeeRecordInstalments(getAuthorization(), recordId, body);
    }

    // endregion

    // region tests

    public Single<co.valmera.app.data.model.student.TestLinkModel> fetchTestLink(int batchTestId) {
        return getApiService().fetchTestLink(getAuthorization(), batchTestId);
    }

    public Single<co.valmera.app.data.model.tests.TestQuestionsModel> fetchTestQuestions(int testId) {
        return getApiService().fetchTestQuestions(getAuthorization(), testId);
    }

    public Single<co.valmera.app.data.model.tests.TestScoreModel> submitTest(int testId, JsonObject body) {
        return getApiService().submitTest(getAuthorization(), testId, body);
    }

    // endregion
    // region fee structures and fee settings

    public Single<FeeSettingsModel> updateFeeSettings(co.valmera.app.data.model.payments.settings.FeeSettings feeSettings) {
        return getApiService().updateFeeSettings(getAuthorization(), feeSettings);
    }

    public Single<co.valmera.app.data.model.payments.structure.FeeStructureModel> fetchFeeStructures() {
        return getApiService().fetchFeeStructures(getAuthorization());
    }

    public Single<co.valmera.app.data.model.payments.structure.FeeStructureResponse> createFeeStructure(co.valmera.app.data.model.payments.structure.FeeStructure feeStructure) {
        return getApiService().createFeeStructure(getAuthorization(), feeStructure);
    }

    public Single<co.valmera.app.data.model.payments.structure.FeeStructureResponse> updateFeeStructure(co.valmera.app.data.model.payments.structure.FeeStructure feeStructure, boolean isAutoChanged) {
        // The path id comes from the structure itself, and isAutoChanged is passed alongside the
        // full structure.
        return getApiService().updateFeeStructure(getAuthorization(), feeStructure.getId(), isAutoChanged, feeStructure);
    }

    public Single<BaseResponseModel> deleteFeeStructure(int structureId) {
        return getApiService().deleteFeeStructure(getAuthorization(), structureId);
    }

    public Single<co.valmera.app.data.model.payments.ezcredit.EzCreditSchemesModel> fetchEzCreditSchemes() {
        return getApiService().fetchEzCreditSchemes(getAuthorization());
    }

    public Single<co.valmera.app.data.model.payments.caretaker.CaretakersModel> fetchFeeCaretakers() {
        return getApiService().fetchFeeCaretakers(getAuthorization());
    }

    public Single<co.valmera.app.data.model.payments.caretaker.CaretakersModel> addFeeCaretaker(String mobile) {
        JsonObject body = new JsonObject();
        // Sends {"mobile": mobile} and answers with the caretaker list.
        body.addProperty("mobile", mobile);
        return getApiService().addFeeCaretaker(getAuthorization(), body);
    }

    // endregion

    // region coupons

    public Single<core.app.main.ui.tutor.coupon.models.CouponDetailsResponse> fetchCouponDetails(String couponCode) {
        return getApiService().fetchCouponDetails(getAuthorization(), couponCode);
    }

    /** body: one of minOrderValue, usageLimit, usagePerStudent (-1 for no limit). */
    public Single<core.app.main.ui.tutor.coupon.models.CouponUpdateResponse> updateCoupon(String couponCode, JsonObject body) {
        return getApiService().updateCoupon(getAuthorization(), couponCode, body);
    }

    /** body: {active}. */
    public Single<core.app.main.ui.tutor.coupon.models.CouponUpdateResponse> updateCouponStatus(String couponCode, JsonObject body) {
        return getApiService().updateCouponStatus(getAuthorization(), couponCode, body);
    }

    public Single<core.app.main.ui.tutor.coupon.models.CouponUpdateResponse> deleteCoupon(String couponCode) {
        return getApiService().deleteCoupon(getAuthorization(), couponCode);
    }

    // endregion

    // region test performance and update

    public Single<co.valmera.app.data.model.tests.stats.BatchStats.Response> fetchBatchTestStats(int batchTestId) {
        return getApiService().fetchBatchTestStats(getAuthorization(), batchTestId);
    }

    public Single<BaseResponseModel> uploadTestMarks(int batchTestId, JsonObject body) {
        return getApiService().uploadTestMarks(getAuthorization(), batchTestId, body);
    }

    public Single<BaseResponseModel> uploadTestSectionMarks(int batchTestId, JsonObject body) {
        return getApiService().uploadTestSectionMarks(getAuthorization(), batchTestId, body);
    }

    public Single<BaseResponseModel> deleteBatchTest(int batchTestId, String batchCode) {
        // Needs both the test id and the batch code.
        return getApiService().deleteBatchTest(getAuthorization(), batchTestId, batchCode);
    }

    public Single<JsonObject> updateBatchTest(int batchTestId, JsonObject body) {
        // Answers raw JSON.
        return getApiService().updateBatchTest(getAuthorization(), batchTestId, body);
    }

    public Single<BaseResponseModel> updatePracticeTest(int batchTestId, JsonObject body) {
        return getApiService().updatePracticeTest(getAuthorization(), batchTestId, body);
    }

    public Single<co.valmera.app.data.model.tests.student.StudentTestStatsv2.Response> fetchStudentTestStats(int batchTestId, String batchCode) {
        return getApiService().fetchStudentTestStats(getAuthorization(), batchTestId, batchCode);
    }

    public Single<JsonObject> fetchTestLeaderboard(int batchTestId, int testId, String type, int limit) {
        // Answers raw JSON; type and limit pass straight through.
        return getApiService().fetchTestLeaderboard(getAuthorization(), batchTestId, testId, type, limit);
    }

    /**
     * The signed-in user's hash that links (a peer challenge's "{hash}") carry instead of the
     * user id: the SHA-256 of the id, in hex.
     */
    public String getUserHash() {
        try {
            // A user id of 42 hashes the UTF-8 text "42"; with no user stored, the text hashed is
            // "-1".
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256")
                    .digest(String.valueOf(getUserId()).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // Each of the 32 digest bytes becomes two lowercase hex digits, so the result is 64
            // characters long.
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            // SHA-256 is required on every Java platform, so this is not expected; wrapping it as
            // unchecked keeps callers free of the checked exception.
            throw new IllegalStateException(e);
        }
    }

    // endregion

    // region course store

    public Single<co.valmera.app.data.model.videostore.categories.CategoryResponseModel> fetchStoreCategories(int tabCategoryId) {
        return getApiService().fetchStoreCategories(getAuthorization(), tabCategoryId);
    }

    public Single<app.shared.core.ui.common.store.filters.GenericFiltersModel> fetchStoreFilters() {
        // Answers a GenericFiltersModel whose filters are RecipientFilter entries.
        return getApiService().fetchStoreFilters(getAuthorization());
    }

    /** page counts from 1. */
    public Single<co.valmera.app.data.model.videostore.filters.FilterOptionsModel> fetchStoreFilterOptions(int typeId, int page, int limit, String search) {
        return getApiService().fetchStoreFilterOptions(getAuthorization(), typeId, page, limit, search);
    }

    /** page counts from 1; filters as the listing's query and filter sheet give them. */
    public Single<co.valmera.app.data.model.videostore.course.CourseListModel> fetchStoreCourses(int page, int limit, String query, java.util.Map<String, String> filters) {
        // filters maps a filter key to its value and is passed through unchanged.
        return getApiService().fetchStoreCourses(getAuthorization(), page, limit, query, filters);
    }

    public Single<co.valmera.app.data.model.videostore.overview.GetOverviewModel> fetchCourseOverview(int courseId) {
        return getApiService().fetchCourseOverview(getAuthorization(), courseId);
    }

    public Single<co.valmera.app.data.model.videostore.overview.CourseCouponsModel> fetchCourseCoupons(int courseId) {
        return getApiService().fetchCourseCoupons(getAuthorization(), courseId);
    }

    public Single<co.valmera.app.data.model.videostore.content.ContentListModel> fetchCourseContents(int courseId, int folderId) {
        return getApiService().fetchCourseContents(getAuthorization(), courseId, folderId);
    }

    public Single<co.valmera.app.data.model.bundlerecommendation.BaseBundleModel> fetchBundleRecommendations(int courseId, java.util.Collection<Integer> selected) {
        // A null collection sends null; otherwise idList formats the ids, e.g. [5] gives "[5]".
        return getApiService().fetchBundleRecommendations(getAuthorization(), courseId, selected == null ? null : idList(selected));
    }

    public Single<co.valmera.app.data.model.videostore.order.CourseOrderModel> createCourseOrder(JsonObject body) {
        return getApiService().createCourseOrder(getAuthorization(), body);
    }

    public Single<co.valmera.app.data.model.videostore.overview.CourseCouponsModel> fetchBundlePrice(JsonObject body) {
        return getApiService().fetchBundlePrice(getAuthorization(), body);
    }

    public Single<BaseResponseModel> verifyCoursePayment(String orderId, JsonObject body) {
        return getApiService().verifyCoursePayment(getAuthorization(), orderId, body);
    }

    /** {3, 7} -> "[3,7]". */
    private static String idList(java.util.Collection<Integer> ids) {
        // Starts with "[", so a length of 1 means no id has been written yet.
        StringBuilder text = new StringBuilder("[");
        for (Integer id : ids) {
            // Null ids are skipped, e.g. [null, 5] gives "[5]".
            if (id == null) continue;
            // A comma goes before every id after the first.
            if (text.length() > 1) text.append(',');
            text.append(id);
        }
        // An empty or all-null collection gives "[]".
        return text.append(']').toString();
    }

    // endregion

    // region online player

    /** body: {duration, count, position, type}. */
    public Single<BaseResponseModel> sendVideoProgress(String contentId, JsonObject body) {
        return getApiService().sendVideoProgress(getAuthorization(), contentId, body);
    }

    public Single<BaseResponseModel> sendSubscriberData(co.valmera.app.data.model.jwplayer.SubscriberData subscriberData) {
        // Gson turns the SubscriberData object into the request body.
        return getApiService().sendSubscriberData(getAuthorization(), subscriberData);
    }

    public Single<co.valmera.app.data.model.jwplayer.BlockedPackagesResponse> fetchBlockedPackages() {
        return getApiService().fetchBlockedPackages(getAuthorization());
    }

    public Single<co.valmera.app.data.model.jwplayer.VideoUrlResponse> fetchVideoUrl(String hostedUrl) {
        return getApiService().fetchVideoUrl(getAuthorization(), hostedUrl);
    }

    // endregion

    // region live classes

    public Single<co.valmera.app.data.model.liveClasses.LiveDataResponseModel> fetchLiveData(int entityId, int type) {
        return getApiService().fetchLiveData(getAuthorization(), entityId, type);
    }

    /** selectedIds are marked and listed first; page counts from 1. */
    public Single<co.valmera.app.data.model.liveClasses.courseList.CourseListModel> fetchLiveCourses(int page, int limit, String query, java.util.List<Integer> selectedIds) {
        // For example, [4, 9] gives "4,9"; an empty list sends "" rather than null.
        StringBuilder ids = new StringBuilder();
        for (Integer id : selectedIds) {
            if (ids.length() > 0) ids.append(',');
            ids.append(id);
        }
        return getApiService().fetchLiveCourses(getAuthorization(), page, limit, query, ids.toString());
    }

    /** sessionId -1: a new session; else that session is rescheduled. */
    public Single<co.valmera.app.data.model.liveClasses.CreateLiveSessionResponseModel> saveLiveSession(int sessionId, JsonObject body) {
        // sessionId -1 creates through createLiveSession; any other id updates that session.
        return sessionId == -1 ? getApiService().createLiveSession(getAuthorization(), body)
                : getApiService().updateLiveSession(getAuthorization(), sessionId, body);
    }

    public Single<co.valmera.app.data.model.antmedia.createSessionRM.CreateData> saveAntMediaSession(int sessionId, JsonObject body) {
        // Same rule: -1 creates, any other id updates.
        return sessionId == -1 ? getApiService().createAntMediaSession(getAuthorization(), body)
                : getApiService().updateAntMediaSession(getAuthorization(), sessionId, body);
    }

    public Single<co.valmera.app.data.model.liveClasses.LiveSessionResponse.Response> fetchLiveSession(int sessionId) {
        return getApiService().fetchLiveSession(getAuthorization(), sessionId);
    }

    public Single<co.valmera.app.data.model.antmedia.getExistingSession.ExistingData.Response> fetchAntMediaSession(int sessionId) {
        return getApiService().fetchAntMediaSession(getAuthorization(), sessionId);
    }

    public Single<BaseResponseModel> deleteLiveSession(int sessionId) {
        return getApiService().deleteLiveSession(getAuthorization(), sessionId);
    }

    // endregion

    // region course edit and recommend

    public Single<co.valmera.app.data.model.videostore.categories.CategoryResponseModel> fetchCategoryTree() {
        return getApiService().fetchCategoryTree(getAuthorization());
    }

    public Single<co.valmera.app.data.model.videostore.overview.GetOverviewModel> fetchCourseForEdit(int courseId) {
        return getApiService().fetchCourseForEdit(getAuthorization(), courseId);
    }

    public Single<BaseResponseModel> updateCourse(int courseId, JsonObject body) {
        return getApiService().updateCourse(getAuthorization(), courseId, body);
    }

    public Single<app.shared.core.ui.common.store.filters.GenericFiltersModel> fetchRecommendFilters() {
        // Same GenericFiltersModel shape as fetchStoreFilters.
        return getApiService().fetchRecommendFilters(getAuthorization());
    }

    public Single<co.valmera.app.data.model.videostore.recommendCourse.RecommendUserResponseModel> fetchRecommendRecipients(int courseId, int page, int limit, String search, java.util.Map<String, String> filters) {
        // filters maps a filter key to its value, as in fetchStoreCourses.
        return getApiService().fetchRecommendRecipients(getAuthorization(), courseId, page, limit, search, filters);
    }

    public Single<BaseResponseModel> recommendCourse(int courseId, JsonObject body) {
        return getApiService().recommendCourse(getAuthorization(), courseId, body);
    }

    // endregion
    // region homework review and YouTube resources

    public Single<co.valmera.app.data.model.homework.AssignmentStudentDetail.Response> fetchStudentHomework(int hwId, int studentHwId) {
        return getApiService().fetchStudentHomework(getAuthorization(), hwId, studentHwId);
    }

    public Single<BaseResponseModel> updateStudentHomeworkStatus(int hwId, int studentHwId, JsonObject body) {
        return getApiService().updateStudentHomeworkStatus(getAuthorization(), hwId, studentHwId, body);
    }

    public Single<BaseResponseModel> remindToSubmitHomework(int hwId, int studentHwId) {
        return getApiService().remindToSubmitHomework(getAuthorization(), hwId, studentHwId);
    }

    /** Whether voice notes may be attached (AppConstants.STATUS value); on unless the org turned them off. */
    public int getVoiceNoteStatus() {
        return prefs.getInt(KEY_VOICE_NOTE_STATUS, AppConstants.STATUS.YES.getValue());
    }

    public void setVoiceNoteStatus(int status) {
        // Read back by getVoiceNoteStatus, default STATUS.YES.
        prefs.edit().putInt(KEY_VOICE_NOTE_STATUS, status).apply();
    }

    private static final String KEY_VOICE_NOTE_STATUS = "voice_note_status";

    public Single<co.valmera.app.data.model.resources.YoutubeItem.ListResponse> fetchYoutubeVideo(String videoId) {
        // Asks for the video's snippet and contentDetails parts in one request.
        return getApiService().fetchYoutubeVideo(getAuthorization(), videoId, "snippet,contentDetails");
    }

    public Single<co.valmera.app.data.model.resources.YoutubeItem.AddResponse> addYoutubeResource(JsonObject body) {
        return getApiService().addYoutubeResource(getAuthorization(), body);
    }

    public Single<BaseResponseModel> sendYoutubeWatchTime(JsonObject body) {
        return getApiService().sendYoutubeWatchTime(getAuthorization(), body);
    }

    /** The key the HTML YouTube player is started with, as the org configured it; null when none is set. */
    public String getApiKey() {
        return prefs.getString(KEY_PLAYER_API_KEY, null);
    }

    public void setApiKey(String apiKey) {
        // Read back by getApiKey, which gives null when this was never set.
        prefs.edit().putString(KEY_PLAYER_API_KEY, apiKey).apply();
    }

    private static final String KEY_PLAYER_API_KEY = "player_api_key";

    /** The role (AppConstants.ROLE_TYPE value), as the players check it. */
    public int getUserRole() {
        return getRoleType();
    }

    // endregion

    // region create test

    public Single<co.valmera.app.data.model.tests.TestSetupResponse> fetchTestSetup(String batchCode) {
        return getApiService().fetchTestSetup(getAuthorization(), batchCode);
    }

    public Single<co.valmera.app.data.model.batch.settings.BatchSettingsModel> fetchTestBatchSettings(int batchId, int courseId) {
        return getApiService().fetchTestBatchSettings(getAuthorization(), batchId, courseId);
    }

    public Single<co.valmera.app.data.model.tests.NameIdListResponse> fetchChapters(int subjectId, int batchId) {
        return getApiService().fetchChapters(getAuthorization(), subjectId, batchId);
    }

    public Single<co.valmera.app.data.model.tests.TopicsResponse> fetchTopics(int chapterId, int batchId) {
        return getApiService().fetchTopics(getAuthorization(), chapterId, batchId);
    }

    public Single<co.valmera.app.data.model.tests.CreateTestResponse> createTest(co.valmera.app.data.model.base.TestBaseModel test) {
        // Gson turns the test model into the request body.
        return getApiService().createTest(getAuthorization(), test);
    }

    public Single<co.valmera.app.data.model.tests.CreateTestResponse> createPracticeTest(JsonObject body) {
        return getApiService().createPracticeTest(getAuthorization(), body);
    }

    public Single<BaseResponseModel> createBatch(JsonObject body) {
        return getApiService().createBatch(getAuthorization(), body);
    }

    public Single<BaseResponseModel> addBatchSubject(int batchId, JsonObject body) {
        return getApiService().addBatchSubject(getAuthorization(), batchId, body);
    }

    // endregion
}
