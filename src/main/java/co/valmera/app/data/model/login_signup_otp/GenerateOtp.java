package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.base.BaseResponseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to an OTP request: the session the code belongs to. Verify and sign-up send the
 * sessionId back with the code.
 */
public class GenerateOtp extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private GenerateOtpResponse data;

    public GenerateOtpResponse getData() {
        return data;
    }

    public void setData(GenerateOtpResponse data) {
        this.data = data;
    }

    public static class GenerateOtpResponse {

        @Expose
        @SerializedName("sessionId")
        private long sessionId;

        public long getSessionId() {
            return sessionId;
        }

        public void setSessionId(long sessionId) {
            this.sessionId = sessionId;
        }
    }
}
