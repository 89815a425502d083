/*
 * Gson model of the token refresh answer: the "data" object maps onto AuthToken, whose token and
 * expiry the caller reads from getAuthToken.
 */
package co.valmera.app.data.model.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Token refresh answer: a new access token and its expiry, in epoch milliseconds. The refresh
 * token itself does not change.
 */
public class AuthTokenModel extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private AuthToken authToken;

    public AuthToken getAuthToken() {
        return authToken;
    }

    public void setAuthToken(AuthToken authToken) {
        this.authToken = authToken;
    }

    public static class AuthToken {

        @Expose
        @SerializedName("token")
        private String token;

        /**
         * A missing key leaves 0, an expiry already in the past.
         */
        @Expose
        @SerializedName("tokenExpiryTime")
        private long tokenExpiryTime;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public long getTokenExpiryTime() {
            return tokenExpiryTime;
        }

        public void setTokenExpiryTime(long tokenExpiryTime) {
            this.tokenExpiryTime = tokenExpiryTime;
        }
    }
}
