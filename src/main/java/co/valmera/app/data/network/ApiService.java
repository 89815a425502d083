package co.valmera.app.data.network;

import co.valmera.app.data.model.base.AuthTokenModel;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.login_signup_otp.GenerateOtp;
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse;
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.data.model.splash.OrgSettingsResponse;

import com.google.gson.JsonObject;

import io.reactivex.Single;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The server's API. Paths are relative to the configured base URL. authorization is the whole
 * header value, "Bearer &lt;access token&gt;". Login, sign-up and profile calls answer a JsonObject
 * that UserLoginDetails' parsers read.
 */
public interface ApiService {

    // region organization

    @GET("v1/organizations/{orgId}/settings")
    Single<OrgSettingsResponse> fetchOrgSettings(@Path("orgId") int orgId, @Query("orgCode") String orgCode);

    @GET("v1/organizations/current")
    Single<OrgDetailsResponse> requestOrganizationDetails(@Header("Authorization") String authorization);

    // endregion

    // region login and sign-up

    /** {mobile or email, countryCode, orgId}. */
    @POST("v1/auth/otp/generate")
    Single<GenerateOtp> generateOtp(@Body JsonObject body);

    /**
     * {mobile or email, countryCode, otp, sessionId}. A signed-up user gets the login payload
     * (parseLoginDetails); anyone else gets data.user and data.countryList to sign up with
     * (parseUser, parseCountryList).
     */
    @POST("v1/auth/otp/verify")
    Single<JsonObject> verifyOtp(@Body JsonObject body);

    /** {orgId} -> the login payload of a new guest. */
    @POST("v1/auth/guest")
    Single<JsonObject> guestLogin(@Body JsonObject body);

    /** {type, name, countryCode, mobile, email, otpToken, sessionId} -> the login payload. */
    @POST("v1/auth/register")
    Single<JsonObject> registerUser(@Body JsonObject body);

    /** {refreshToken, orgId}. */
    @POST("v1/auth/token/refresh")
    Single<AuthTokenModel> refreshToken(@Body JsonObject body);

    @POST("v1/auth/logout")
    Single<BaseResponseModel> logoutUser(@Header("Authorization") String authorization);

    // endregion

    // region user

    /** The profile payload (parseUserDetails). */
    @GET("v1/users/me")
    Single<JsonObject> fetchUserDetails(@Header("Authorization") String authorization);

    /** {deviceType, deviceToken}; deviceType only for a new registration. */
    @POST("v1/users/me/device-token")
    Single<BaseResponseModel> registerDeviceToken(@Header("Authorization") String authorization, @Body JsonObject body);

    /** {utm_source, utm_medium, utm_campaign, utm_term, utm_content, referrer}. */
    @POST("v1/users/me/utm")
    Single<BaseResponseModel> postUtm(@Header("Authorization") String authorization, @Body JsonObject utm);

    // endregion

    // region tracking

    @POST("v1/tracking/events")
    Single<BaseResponseModel> sendTrackingEvent(@Body JsonObject event);

    /** {"deeplink": {screen, paramOne..paramFour, paramTracking}}. */
    @POST("v1/deeplinks")
    Single<BaseResponseModel> logDeeplink(@Header("Authorization") String authorization, @Body JsonObject body);

    // endregion

    // region payments

    /** tutorId null asks for the caller's own settings. */
    @GET("v1/fees/settings")
    Single<FeeSettingsModel> fetchFeeSettingsRemote(@Header("Authorization") String authorization, @Query("tutorId") Integer tutorId);

    /** {instalmentId}, or {} without one. */
    @POST("v1/ezcredit/leads")
    Single<CreateLeadResponse> createLead(@Header("Authorization") String authorization, @Body JsonObject body);

    // endregion
}
