/*
 * Turns the JSON bodies of login, user-detail and country-list responses into model objects, and
 * holds the fields that signed-in roles share. Each user parser reads the top-level data object,
 * checks for the keys it needs and deserializes the user with Gson. It then branches on the user's
 * type to build a student, parent, tutor or guest subclass, filling shared fields through the
 * setters here and role fields through the subclass setters. The three user parsers differ in
 * which keys they require, where they look (data or data.responseData), and whether they copy
 * tokens, settings, organization or acceptance. A failed top-level key check or an unmatched role
 * type yields null.
 */
package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.common.acceptance.PermissionAcceptance;
import co.valmera.app.data.model.signups.CountryResponse;
import co.valmera.app.utils.AppConstants;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Base result of the user parsers below; each branch returns a role subclass typed as this class,
 * so callers that need role fields must check and cast the concrete type.
 */
public class UserLoginDetails {

    /**
     * JSON member names used both by the SerializedName annotations and by the parsers' has
     * checks; the parsers read token, refreshToken and tokenExpiryTime through string literals
     * instead, so renaming a key here needs the matching literal changed as well.
     */
    private static final String USER_KEY = "user";
    private static final String USER_SETTINGS_KEY = "userSettings";
    private static final String ORG_KEY = "organization";
    private static final String PERMISSION_ACCEPTANCE_KEY = "acceptance";
    private static final String TOKEN_KEY = "token";
    private static final String REFRESH_TOKEN_KEY = "refreshToken";
    private static final String TOKEN_EXPIRY_TIME_KEY = "tokenExpiryTime";
    private static final String NOTIFICATION_COUNT = "notificationCount";
    /**
     * Not bound to any field; only parseCountryList reads it, to find the country array inside
     * data.
     */
    private static final String COUNTRY_KEY = "countryList";
    /**
     * Read through getUserCreatedDate, which tolerates the member being absent, unlike most
     * role-specific keys.
     */
    private static final String USER_CREATED_DATE = "userCreatedDate";

    /**
     * Plain new Gson() instances ignore Expose, so only SerializedName matters to the parsers
     * here; Expose takes effect only with a Gson built to exclude fields that lack it.
     */
    @Expose
    @SerializedName(USER_KEY)
    private UserBaseModel user;

    @Expose
    @SerializedName(USER_SETTINGS_KEY)
    private UserSettings userSettings;

    @Expose
    @SerializedName(ORG_KEY)
    private OrganizationDetails organizationDetails;

    @Expose
    @SerializedName(PERMISSION_ACCEPTANCE_KEY)
    private PermissionAcceptance permissionAcceptance;

    @Expose
    @SerializedName(TOKEN_KEY)
    private String token;

    @Expose
    @SerializedName(REFRESH_TOKEN_KEY)
    private String refreshToken;

    @Expose
    @SerializedName(TOKEN_EXPIRY_TIME_KEY)
    private String tokenExpiryTime;

    /**
     * Starts at -1 so an instance that never received a count can be told apart from a real count;
     * Gson keeps this value when the member is missing, because the class has a no-argument
     * constructor for it to call.
     */
    @Expose
    @SerializedName(NOTIFICATION_COUNT)
    private int notificationCount = -1;

    @Expose
    @SerializedName(USER_CREATED_DATE)
    private String userCreatedDate;

    public UserLoginDetails() {
    }

    public UserBaseModel getUser() {
        return user;
    }

    public void setUser(UserBaseModel user) {
        this.user = user;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public void setUserSettings(UserSettings userSettings) {
        this.userSettings = userSettings;
    }

    public OrganizationDetails getOrganizationDetails() {
        return organizationDetails;
    }

    public void setOrganizationDetails(OrganizationDetails organizationDetails) {
        this.organizationDetails = organizationDetails;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public PermissionAcceptance getPermissionAcceptance() {
        return permissionAcceptance;
    }

    public void setPermissionAcceptance(PermissionAcceptance permissionAcceptance) {
        this.permissionAcceptance = permissionAcceptance;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getTokenExpiryTime() {
        return tokenExpiryTime;
    }

    public void setTokenExpiryTime(String tokenExpiryTime) {
        this.tokenExpiryTime = tokenExpiryTime;
    }

    public int getNotificationCount() {
        return notificationCount;
    }

    public void setNotificationCount(int notificationCount) {
        this.notificationCount = notificationCount;
    }

    public String getUserCreatedDate() {
        return userCreatedDate;
    }

    public void setUserCreatedDate(String userCreatedDate) {
        this.userCreatedDate = userCreatedDate;
    }

    /**
     * Builds a full login result from data: user, settings, organization and the three token
     * strings, plus the role-specific members. The acceptance member is neither required nor read,
     * so the result's permissionAcceptance stays unset.
     */
    public static UserLoginDetails parseLoginDetails(JsonObject response) {
        Gson gson = new Gson();
        if (response.has("data")) {
            JsonObject dataJsonObj = response.getAsJsonObject("data");
            // All six members must be present for any object to be built; if one is missing, the
            // method skips straight to the final return of null, even when the user itself is
            // readable.
            if (dataJsonObj.has(USER_KEY) && dataJsonObj.has(USER_SETTINGS_KEY) && dataJsonObj.has(ORG_KEY)
                    && dataJsonObj.has(TOKEN_KEY) && dataJsonObj.has(REFRESH_TOKEN_KEY)
                    && dataJsonObj.has(TOKEN_EXPIRY_TIME_KEY)) {
                UserBaseModel user = gson.fromJson(dataJsonObj.getAsJsonObject(USER_KEY), UserBaseModel.class);
                UserSettings userSettings = gson.fromJson(dataJsonObj.getAsJsonObject(USER_SETTINGS_KEY), UserSettings.class);
                OrganizationDetails organizationDetails = gson.fromJson(dataJsonObj.getAsJsonObject(ORG_KEY), OrganizationDetails.class);
                // The has check above guarantees get is non-null here, so only a JSON null needs
                // handling; that case maps to a Java null.
                String token = dataJsonObj.get("token").isJsonNull() ? null : dataJsonObj.get("token").getAsString();
                String refreshToken = dataJsonObj.get("refreshToken").isJsonNull() ? null : dataJsonObj.get("refreshToken").getAsString();
                String tokenExpiryTime = dataJsonObj.get("tokenExpiryTime").isJsonNull() ? null : dataJsonObj.get("tokenExpiryTime").getAsString();

                // Roles are tested in the order student, parent, tutor, guest; a user whose type
                // matches none of them falls through and the method returns null.
                if (user.getType() == AppConstants.ROLE_TYPE.STUDENT.getValue()) {
                    StudentLoginDetails studentLoginDetails = new StudentLoginDetails();
                    studentLoginDetails.setUser(user);
                    studentLoginDetails.setUserSettings(userSettings);
                    studentLoginDetails.setOrganizationDetails(organizationDetails);
                    studentLoginDetails.setToken(token);
                    studentLoginDetails.setRefreshToken(refreshToken);
                    studentLoginDetails.setTokenExpiryTime(tokenExpiryTime);
                    // The course, institution and studentId members must exist in data, even if
                    // their value is JSON null. get returns null for an absent member, and calling
                    // isJsonNull on that throws a NullPointerException.
                    studentLoginDetails.setCourse(dataJsonObj.get("course").isJsonNull() ? null : dataJsonObj.get("course").getAsString());
                    studentLoginDetails.setInstitution(dataJsonObj.get("institution").isJsonNull() ? null : dataJsonObj.get("institution").getAsString());
                    studentLoginDetails.setUserCreatedDate(getUserCreatedDate(dataJsonObj));
                    // -1 marks a JSON-null student id, so callers must treat negative ids as
                    // missing.
                    studentLoginDetails.setStudentId(dataJsonObj.get("studentId").isJsonNull() ? -1 : dataJsonObj.get("studentId").getAsInt());
                    // The anonymous TypeToken subclass keeps the generic element type at runtime;
                    // with a raw ArrayList, Gson would fill the list with its own map objects
                    // instead of UserBaseModel.
                    Type parentArrayType = new TypeToken<ArrayList<UserBaseModel>>() {
                    }.getType();
                    // If parents is absent, getAsJsonArray returns null and Gson returns null for
                    // a null element, so the student ends up with a null list rather than an empty
                    // one.
                    ArrayList<UserBaseModel> parents = gson.fromJson(dataJsonObj.getAsJsonArray("parents"), parentArrayType);
                    studentLoginDetails.setParents(parents);
                    return studentLoginDetails;
                } else if (user.getType() == AppConstants.ROLE_TYPE.PARENT.getValue()) {
                    ParentLoginDetails parentLoginDetails = new ParentLoginDetails();
                    parentLoginDetails.setUser(user);
                    parentLoginDetails.setUserSettings(userSettings);
                    parentLoginDetails.setOrganizationDetails(organizationDetails);
                    parentLoginDetails.setToken(token);
                    parentLoginDetails.setRefreshToken(refreshToken);
                    parentLoginDetails.setTokenExpiryTime(tokenExpiryTime);
                    parentLoginDetails.setUserCreatedDate(getUserCreatedDate(dataJsonObj));
                    // Same rule as the student branch: parentId must be present, and JSON null
                    // becomes -1.
                    parentLoginDetails.setParentId(dataJsonObj.get("parentId").isJsonNull() ? -1 : dataJsonObj.get("parentId").getAsInt());
                    Type childrenArrayType = new TypeToken<ArrayList<StudentBaseModel>>() {
                    }.getType();
                    // Children are typed as StudentBaseModel, not UserBaseModel, so their
                    // student-specific fields survive deserialization.
                    ArrayList<StudentBaseModel> children = gson.fromJson(dataJsonObj.getAsJsonArray("children"), childrenArrayType);
                    parentLoginDetails.setChildren(children);
                    return parentLoginDetails;
                } else if (user.getType() == AppConstants.ROLE_TYPE.TUTOR.getValue()) {
                    TutorLoginDetails tutorLoginDetails = new TutorLoginDetails();
                    tutorLoginDetails.setUser(user);
                    tutorLoginDetails.setUserSettings(userSettings);
                    tutorLoginDetails.setOrganizationDetails(organizationDetails);
                    tutorLoginDetails.setToken(token);
                    tutorLoginDetails.setRefreshToken(refreshToken);
                    tutorLoginDetails.setTokenExpiryTime(tokenExpiryTime);
                    // Every tutor member read here must exist in data. JSON null becomes -1 for
                    // the int fields and null for the String and Long fields.
                    tutorLoginDetails.setTutorId(dataJsonObj.get("tutorId").isJsonNull() ? -1 : dataJsonObj.get("tutorId").getAsInt());
                    tutorLoginDetails.setQualification(dataJsonObj.get("qualification").isJsonNull() ? null : dataJsonObj.get("qualification").getAsString());
                    tutorLoginDetails.setExperience(dataJsonObj.get("experience").isJsonNull() ? -1 : dataJsonObj.get("experience").getAsInt());
                    // The expiry is kept as a boxed Long so that a JSON null can be stored as null
                    // rather than as a number that might look like a real time.
                    tutorLoginDetails.setPremiumExpiry(dataJsonObj.get("premiumExpiry").isJsonNull() ? null : Long.valueOf(dataJsonObj.get("premiumExpiry").getAsLong()));
                    tutorLoginDetails.setPremiumStatus(dataJsonObj.get("premiumStatus").isJsonNull() ? -1 : dataJsonObj.get("premiumStatus").getAsInt());
                    tutorLoginDetails.setPremiumType(dataJsonObj.get("premiumType").isJsonNull() ? null : dataJsonObj.get("premiumType").getAsString());
                    tutorLoginDetails.setUserCreatedDate(getUserCreatedDate(dataJsonObj));
                    return tutorLoginDetails;
                } else if (user.getType() == AppConstants.ROLE_TYPE.GUEST.getValue()) {
                    // Only guestId tolerates being absent as well as null; both cases pass -1 to
                    // the constructor. The guest gets no user settings, even though they were
                    // required above.
                    GuestLoginDetails guestLoginDetails = new GuestLoginDetails(dataJsonObj.get("guestId") == null || dataJsonObj.get("guestId").isJsonNull() ? -1 : dataJsonObj.get("guestId").getAsInt());
                    guestLoginDetails.setUser(user);
                    guestLoginDetails.setToken(token);
                    guestLoginDetails.setRefreshToken(refreshToken);
                    guestLoginDetails.setTokenExpiryTime(tokenExpiryTime);
                    guestLoginDetails.setOrganizationDetails(organizationDetails);
                    return guestLoginDetails;
                }
            }
        }
        // Reached when data is absent, when a required member is missing, or when the role type is
        // unrecognized.
        return null;
    }

    /**
     * Parses a profile fetch whose payload sits one level deeper, under data.responseData. Only
     * user is required there; settings and acceptance are optional, and no token or organization
     * fields are copied, so those stay unset on the result.
     */
    public static UserLoginDetails parseUserDetails(JsonObject response) {
        Gson gson = new Gson();
        if (response.has("data")) {
            JsonObject dataJsonObj = response.getAsJsonObject("data");
            if (dataJsonObj.has("responseData")) {
                JsonObject responseDataJsonObj = dataJsonObj.getAsJsonObject("responseData");
                if (responseDataJsonObj.has(USER_KEY)) {
                    UserBaseModel user = gson.fromJson(responseDataJsonObj.getAsJsonObject(USER_KEY), UserBaseModel.class);

                    // Left null when the member is absent; that null then decides below which role
                    // branches can be taken.
                    UserSettings userSettings = null;
                    if (responseDataJsonObj.has(USER_SETTINGS_KEY))
                        userSettings = gson.fromJson(responseDataJsonObj.getAsJsonObject(USER_SETTINGS_KEY), UserSettings.class);

                    PermissionAcceptance permissionAcceptance = null;
                    if (responseDataJsonObj.has(PERMISSION_ACCEPTANCE_KEY))
                        permissionAcceptance = gson.fromJson(responseDataJsonObj.getAsJsonObject(PERMISSION_ACCEPTANCE_KEY), PermissionAcceptance.class);

                    // Student, parent and tutor branches all require settings. For example, a
                    // student-type user with no userSettings member fails all three, fails the
                    // guest test and returns null.
                    if (userSettings != null && user.getType() == AppConstants.ROLE_TYPE.STUDENT.getValue()) {
                        StudentLoginDetails studentLoginDetails = new StudentLoginDetails();
                        studentLoginDetails.setUser(user);
                        studentLoginDetails.setUserSettings(userSettings);
                        // Acceptance may be null here if the member was missing; it is passed
                        // through as is.
                        studentLoginDetails.setPermissionAcceptance(permissionAcceptance);
                        studentLoginDetails.setCourse(responseDataJsonObj.get("course").isJsonNull() ? null : responseDataJsonObj.get("course").getAsString());
                        studentLoginDetails.setInstitution(responseDataJsonObj.get("institution").isJsonNull() ? null : responseDataJsonObj.get("institution").getAsString());
                        studentLoginDetails.setStudentId(responseDataJsonObj.get("studentId").isJsonNull() ? -1 : responseDataJsonObj.get("studentId").getAsInt());
                        studentLoginDetails.setUserCreatedDate(getUserCreatedDate(responseDataJsonObj));
                        Type parentArrayType = new TypeToken<ArrayList<UserBaseModel>>() {
                        }.getType();
                        ArrayList<UserBaseModel> parents = gson.fromJson(responseDataJsonObj.getAsJsonArray("parents"), parentArrayType);
                        studentLoginDetails.setParents(parents);
                        return studentLoginDetails;
                    } else if (userSettings != null && user.getType() == AppConstants.ROLE_TYPE.PARENT.getValue()) {
                        ParentLoginDetails parentLoginDetails = new ParentLoginDetails();
                        parentLoginDetails.setUser(user);
                        parentLoginDetails.setUserSettings(userSettings);
                        parentLoginDetails.setPermissionAcceptance(permissionAcceptance);
                        // As in the login parser, parentId must be present in responseData, with
                        // JSON null mapped to -1.
                        parentLoginDetails.setParentId(responseDataJsonObj.get("parentId").isJsonNull() ? -1 : responseDataJsonObj.get("parentId").getAsInt());
                        parentLoginDetails.setUserCreatedDate(getUserCreatedDate(responseDataJsonObj));
                        Type childrenArrayType = new TypeToken<ArrayList<StudentBaseModel>>() {
                        }.getType();
                        // A missing children member leaves the parent with a null list, for the
                        // same Gson reason as parents above.
                        ArrayList<StudentBaseModel> children = gson.fromJson(responseDataJsonObj.getAsJsonArray("children"), childrenArrayType);
                        parentLoginDetails.setChildren(children);
                        return parentLoginDetails;
                    } else if (userSettings != null && user.getType() == AppConstants.ROLE_TYPE.TUTOR.getValue()) {
                        TutorLoginDetails tutorLoginDetails = new TutorLoginDetails();
                        tutorLoginDetails.setUser(user);
                        tutorLoginDetails.setUserSettings(userSettings);
                        tutorLoginDetails.setPermissionAcceptance(permissionAcceptance);
                        tutorLoginDetails.setTutorId(responseDataJsonObj.get("tutorId").isJsonNull() ? -1 : responseDataJsonObj.get("tutorId").getAsInt());
                        tutorLoginDetails.setQualification(responseDataJsonObj.get("qualification").isJsonNull() ? null : responseDataJsonObj.get("qualification").getAsString());
                        tutorLoginDetails.setExperience(responseDataJsonObj.get("experience").isJsonNull() ? -1 : responseDataJsonObj.get("experience").getAsInt());
                        tutorLoginDetails.setPremiumExpiry(responseDataJsonObj.get("premiumExpiry").isJsonNull() ? null : Long.valueOf(responseDataJsonObj.get("premiumExpiry").getAsLong()));
                        tutorLoginDetails.setPremiumStatus(responseDataJsonObj.get("premiumStatus").isJsonNull() ? -1 : responseDataJsonObj.get("premiumStatus").getAsInt());
                        tutorLoginDetails.setPremiumType(responseDataJsonObj.get("premiumType").isJsonNull() ? null : responseDataJsonObj.get("premiumType").getAsString());
                        tutorLoginDetails.setUserCreatedDate(getUserCreatedDate(responseDataJsonObj));
                        // upgradeToPro must be present (JSON null is allowed); a null value leaves
                        // the tutor's upgrade model unset, and an object is deserialized into
                        // UpgradeToProModel.
                        JsonObject responseObj = responseDataJsonObj.get("upgradeToPro").isJsonNull() ? null : responseDataJsonObj.get("upgradeToPro").getAsJsonObject();
                        if(responseObj != null){
                            Gson gson1 = new Gson();
                            tutorLoginDetails.setUpgradeToProModel(gson1.fromJson(responseObj, UpgradeToProModel.class));
                        }
                        return tutorLoginDetails;
                    } else if (user.getType() == AppConstants.ROLE_TYPE.GUEST.getValue()) {
                        // guestId may be absent or null; either case passes -1.
                        GuestLoginDetails guestLoginDetails = new GuestLoginDetails(responseDataJsonObj.get("guestId") == null || responseDataJsonObj.get("guestId").isJsonNull() ? -1 : responseDataJsonObj.get("guestId").getAsInt());
                        guestLoginDetails.setUser(user);
                        if (userSettings != null)
                            guestLoginDetails.setUserSettings(userSettings);
                        return guestLoginDetails;
                    }
                }
            }
        }

        // Reached when data, responseData or user is missing, or when the type or settings rule
        // above matches no branch.
        return null;
    }

    /**
     * Login-style parse that needs only user and the three token members. It reads neither
     * settings nor organization, so both stay unset on every role it builds, guests included.
     */
    public static UserLoginDetails parseUserDetailsV2(JsonObject response) {
        Gson gson = new Gson();
        if (response.has("data")) {
            JsonObject dataJsonObj = response.getAsJsonObject("data");
            // Unlike parseLoginDetails, a response without userSettings or organization still
            // produces a result here.
            if (dataJsonObj.has(USER_KEY) && dataJsonObj.has(TOKEN_KEY) && dataJsonObj.has(REFRESH_TOKEN_KEY)
                    && dataJsonObj.has(TOKEN_EXPIRY_TIME_KEY)) {
                UserBaseModel user = gson.fromJson(dataJsonObj.getAsJsonObject(USER_KEY), UserBaseModel.class);
                String token = dataJsonObj.get("token").isJsonNull() ? null : dataJsonObj.get("token").getAsString();
                String refreshToken = dataJsonObj.get("refreshToken").isJsonNull() ? null : dataJsonObj.get("refreshToken").getAsString();
                String tokenExpiryTime = dataJsonObj.get("tokenExpiryTime").isJsonNull() ? null : dataJsonObj.get("tokenExpiryTime").getAsString();

                // The role branches repeat the field reads of parseLoginDetails, so the same
                // presence rule for role members applies: absent keys throw, and JSON nulls become
                // -1 or null.
                if (user.getType() == AppConstants.ROLE_TYPE.STUDENT.getValue()) {
                    StudentLoginDetails studentLoginDetails = new StudentLoginDetails();
                    studentLoginDetails.setUser(user);
                    studentLoginDetails.setToken(token);
                    studentLoginDetails.setRefreshToken(refreshToken);
                    studentLoginDetails.setTokenExpiryTime(tokenExpiryTime);

                    studentLoginDetails.setCourse(dataJsonObj.get("course").isJsonNull() ? null : dataJsonObj.get("course").getAsString());
                    studentLoginDetails.setInstitution(dataJsonObj.get("institution").isJsonNull() ? null : dataJsonObj.get("institution").getAsString());
                    studentLoginDetails.setStudentId(dataJsonObj.get("studentId").isJsonNull() ? -1 : dataJsonObj.get("studentId").getAsInt());
                    studentLoginDetails.setUserCreatedDate(getUserCreatedDate(dataJsonObj));
                    Type parentArrayType = new TypeToken<ArrayList<UserBaseModel>>() {
                    }.getType();
                    ArrayList<UserBaseModel> parents = gson.fromJson(dataJsonObj.getAsJsonArray("parents"), parentArrayType);
                    studentLoginDetails.setParents(parents);
                    return studentLoginDetails;
                } else if (user.getType() == AppConstants.ROLE_TYPE.PARENT.getValue()) {
                    ParentLoginDetails parentLoginDetails = new ParentLoginDetails();
                    parentLoginDetails.setUser(user);
                    parentLoginDetails.setToken(token);
                    parentLoginDetails.setRefreshToken(refreshToken);
                    parentLoginDetails.setTokenExpiryTime(tokenExpiryTime);
                    parentLoginDetails.setParentId(dataJsonObj.get("parentId").isJsonNull() ? -1 : dataJsonObj.get("parentId").getAsInt());
                    parentLoginDetails.setUserCreatedDate(getUserCreatedDate(dataJsonObj));
                    Type childrenArrayType = new TypeToken<ArrayList<StudentBaseModel>>() {
                    }.getType();
                    ArrayList<StudentBaseModel> children = gson.fromJson(dataJsonObj.getAsJsonArray("children"), childrenArrayType);
                    parentLoginDetails.setChildren(children);
                    return parentLoginDetails;
                } else if (user.getType() == AppConstants.ROLE_TYPE.TUTOR.getValue()) {
                    TutorLoginDetails tutorLoginDetails = new TutorLoginDetails();
                    tutorLoginDetails.setUser(user);
                    tutorLoginDetails.setToken(token);
                    tutorLoginDetails.setRefreshToken(refreshToken);
                    tutorLoginDetails.setTokenExpiryTime(tokenExpiryTime);
                    tutorLoginDetails.setTutorId(dataJsonObj.get("tutorId").isJsonNull() ? -1 : dataJsonObj.get("tutorId").getAsInt());
                    tutorLoginDetails.setQualification(dataJsonObj.get("qualification").isJsonNull() ? null : dataJsonObj.get("qualification").getAsString());
                    tutorLoginDetails.setExperience(dataJsonObj.get("experience").isJsonNull() ? -1 : dataJsonObj.get("experience").getAsInt());
                    tutorLoginDetails.setPremiumExpiry(dataJsonObj.get("premiumExpiry").isJsonNull() ? null : Long.valueOf(dataJsonObj.get("premiumExpiry").getAsLong()));
                    tutorLoginDetails.setPremiumStatus(dataJsonObj.get("premiumStatus").isJsonNull() ? -1 : dataJsonObj.get("premiumStatus").getAsInt());
                    tutorLoginDetails.setPremiumType(dataJsonObj.get("premiumType").isJsonNull() ? null : dataJsonObj.get("premiumType").getAsString());
                    tutorLoginDetails.setUserCreatedDate(getUserCreatedDate(dataJsonObj));
                    return tutorLoginDetails;
                } else if (user.getType() == AppConstants.ROLE_TYPE.GUEST.getValue()) {
                    // The guest gets tokens but, unlike in parseLoginDetails, no organization.
                    GuestLoginDetails guestLoginDetails = new GuestLoginDetails(dataJsonObj.get("guestId") == null || dataJsonObj.get("guestId").isJsonNull() ? -1 : dataJsonObj.get("guestId").getAsInt());
                    guestLoginDetails.setUser(user);
                    guestLoginDetails.setToken(token);
                    guestLoginDetails.setRefreshToken(refreshToken);
                    guestLoginDetails.setTokenExpiryTime(tokenExpiryTime);
                    return guestLoginDetails;
                }
            }
        }
        // Null for a missing data object, a missing required member, or an unrecognized role type.
        return null;
    }

    /**
     * Returns only the deserialized user from data, without checking its role or reading any other
     * member; null if data or user is absent.
     */
    public static UserBaseModel parseUser(JsonObject response) {
        if (response.has("data")) {
            JsonObject dataJsonObj = response.getAsJsonObject("data");
            if (dataJsonObj.has(USER_KEY)) {
                Gson gson = new Gson();
                UserBaseModel user = gson.fromJson(dataJsonObj.getAsJsonObject(USER_KEY), UserBaseModel.class);
                return user;
            }
        }
        return null;
    }

    /**
     * Returns the country array from data as a typed list, or null when data or countryList is
     * absent; an empty JSON array gives an empty list.
     */
    public static ArrayList<CountryResponse> parseCountryList(JsonObject response) {
        if (response.has("data")) {
            JsonObject datajsonobject = response.getAsJsonObject("data");
            if (datajsonobject.has(COUNTRY_KEY)) {
                JsonArray jsonArray = datajsonobject.getAsJsonArray(COUNTRY_KEY);
                Type countryListType = new TypeToken<ArrayList<CountryResponse>>() {
                }.getType();
                // The TypeToken gives Gson the CountryResponse element type; without it, the
                // elements would not be CountryResponse objects.
                ArrayList<CountryResponse> countryResponseList = new Gson().fromJson(jsonArray, countryListType);
                return countryResponseList;
            }
        }
        return null;
    }

    /**
     * Folds a count into the YES/NO status values: only a count exactly equal to the YES value
     * returns YES, and every other count, including the unset default, returns NO. The argument
     * must be non-null.
     */
    public static int parseNotificationCount(UserLoginDetails userLoginDetails) {

        if (userLoginDetails.getNotificationCount() == AppConstants.STATUS.YES.getValue())
            return AppConstants.STATUS.YES.getValue();
        return AppConstants.STATUS.NO.getValue();

    }

    /**
     * Tolerant reader shared by the parsers: it returns null when the member is absent or JSON
     * null, and its string value otherwise, so a response without a creation date never throws
     * here.
     */
    public static String getUserCreatedDate(JsonObject jsonObject) {
        return (jsonObject.has(USER_CREATED_DATE)) && (!jsonObject.get(USER_CREATED_DATE).isJsonNull()) ? jsonObject.get(USER_CREATED_DATE).getAsString() : null;
    }

    /**
     * Maps the organization's notification-panel flag to YES only on an exact match with the YES
     * value, and to NO otherwise. organizationDetails must be non-null, which login results from
     * parseUserDetails or parseUserDetailsV2 do not ensure.
     */
    public static int parseIsNotificationEnabled(OrganizationDetails organizationDetails) {

        if (organizationDetails.getIsNotificationPanel() == AppConstants.STATUS.YES.getValue())
            return AppConstants.STATUS.YES.getValue();
        return AppConstants.STATUS.NO.getValue();

    }

    /**
     * Same exact-match folding as parseIsNotificationEnabled, applied to the voice-notes flag,
     * with the same non-null requirement.
     */
    public static int parseIsVoiceNotesEnabled(OrganizationDetails organizationDetails) {

        if (organizationDetails.getIsVoiceNotes() == AppConstants.STATUS.YES.getValue())
            return AppConstants.STATUS.YES.getValue();
        return AppConstants.STATUS.NO.getValue();

    }

    /**
     * Per-user contact preferences stored as ints. As a non-static inner class, an instance built
     * with new in code needs an enclosing UserLoginDetails.
     */
    public class UserSettings {

        @Expose
        @SerializedName("emails")
        public int emails;

        @Expose
        @SerializedName("notifications")
        public int notifications;

        @Expose
        @SerializedName("sms")
        public int sms;

        public int getEmails() {
            return emails;
        }

        public void setEmails(int emails) {
            this.emails = emails;
        }

        public int getNotifications() {
            return notifications;
        }

        public void setNotifications(int notifications) {
            this.notifications = notifications;
        }

        public int getSms() {
            return sms;
        }

        public void setSms(int sms) {
            this.sms = sms;
        }
    }
}
