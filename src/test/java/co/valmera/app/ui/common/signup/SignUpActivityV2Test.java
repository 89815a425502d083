/*
 * Sign-up tests. In one path the login sheet verifies a mobile OTP and starts sign-up for a
 * result. In the others, sign-up is built straight from the extras the sheet would pass. On a
 * sign-up that follows an email OTP, the screen asks for a mobile and sends it back to the login
 * sheet in verification-only mode, through a DeeplinkModel extra. The sheet's result, an OTP token
 * and a session id, is passed back to complete sign-up and open the student home. A name is
 * checked before any server call, and the country picker lists whatever countries come in the
 * param_country extra.
 */
package co.valmera.app.ui.common.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.signups.CountryResponse;
import co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.vs.R;

/** A new user signs up, verifying a mobile through the login sheet when asked. */
public class SignUpActivityV2Test extends AppTestBase {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void newNumberVerifiedInTheSheetSignsUpAndOpensHome() {
        // Opened with no intent, as a fresh login.
        LoginBottomSheetActivity sheet = Robolectric.buildActivity(LoginBottomSheetActivity.class).setup().get();
        type(sheet, R.id.et_credentials, "9000000101");
        sheet.findViewById(R.id.btn_continue).performClick();
        // The OTP is read from the fake server, which records the last one sent to each number.
        type(sheet, R.id.et_otp, server.lastOtp("9000000101"));
        sheet.findViewById(R.id.ll_verify_otp).performClick();
        // The sheet starts sign-up for a result, so the request is taken from the for-result
        // queue.
        ShadowActivity.IntentForResult signUpRequest = shadowOf(sheet).getNextStartedActivityForResult();
        assertEquals(SignUpActivityV2.class.getName(), signUpRequest.intent.getComponent().getClassName());

        SignUpActivityV2 signUp = Robolectric.buildActivity(SignUpActivityV2.class, signUpRequest.intent).setup().get();
        type(signUp, R.id.et_name, "Kiran Das");
        signUp.findViewById(R.id.btn_next).performClick();

        JsonObject user = server.findUser("919000000101");
        assertEquals("Kiran Das", user.get("name").getAsString());
        assertEquals(2, user.get("type").getAsInt());
        assertTrue(user.get("signedUp").getAsBoolean());
        // Sign-up leaves the user logged in, then opens home and finishes.
        assertTrue(dataManager.isLoggedIn());
        assertEquals(StudentHomeActivity.class.getName(),
                shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        assertTrue(signUp.isFinishing());
    }

    @Test
    public void nameIsRequiredBeforeAnyCall() {
        UserBaseModel details = new UserBaseModel();
        details.setMobile("919000000106");
        // The extras the sheet passes after a mobile OTP; the number is already in the details.
        Intent intent = new Intent(app, SignUpActivityV2.class)
                .putExtra("param_mobile_number_or_email", "9000000106")
                .putExtra("param_details", details)
                .putExtra("param_otp_token", "5555")
                .putExtra("param_country_code", "IN")
                .putExtra("param_session_id", 99L);
        SignUpActivityV2 signUp = Robolectric.buildActivity(SignUpActivityV2.class, intent).setup().get();

        // With the name left empty, the click only shows the error.
        signUp.findViewById(R.id.btn_next).performClick();

        TextView error = signUp.findViewById(R.id.tv_error_name);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(app.getString(R.string.fill_this_too), error.getText().toString());
        // No user is created and no screen is started, so validation happens before any call.
        assertNull(server.findUser("919000000106"));
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    /** Sign-up after an email OTP, as the login sheet opens it: the mobile is asked for. */
    private Intent emailSignUp() {
        UserBaseModel details = new UserBaseModel();
        details.setEmail("nia@valmera.test");
        return new Intent(app, SignUpActivityV2.class)
                .putExtra("param_mobile_number_or_email", "nia@valmera.test")
                .putExtra("param_details", details)
                .putExtra("param_otp_token", "5555")
                .putExtra("param_country_code", "IN")
                .putExtra("param_session_id", 99L)
                .putExtra("param_login_type", 1);
    }

    @Test
    public void emailSignUpGetsTheMobileVerifiedByTheSheet() {
        SignUpActivityV2 signUp = Robolectric.buildActivity(SignUpActivityV2.class, emailSignUp()).setup().get();
        type(signUp, R.id.et_name, "Nia Roy");
        type(signUp, R.id.et_mobile, "9000000102");
        signUp.findViewById(R.id.btn_next).performClick();

        // The mobile is verified through a sheet started for a result. paramOne carries the mode,
        // and paramTwo carries the number typed.
        ShadowActivity.IntentForResult verifyRequest = shadowOf(signUp).getNextStartedActivityForResult();
        DeeplinkModel model = verifyRequest.intent.getParcelableExtra("DEEPLINK_MODEL");
        assertEquals("verification_only", model.getParamOne());
        assertEquals("9000000102", model.getParamTwo());

        LoginBottomSheetActivity sheet = Robolectric.buildActivity(LoginBottomSheetActivity.class, verifyRequest.intent).setup().get();
        // Runs 300 ms of looper time, so an OTP has been sent to the number before lastOtp reads
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        String otp = server.lastOtp("9000000102");
        type(sheet, R.id.et_otp, otp);
        sheet.findViewById(R.id.ll_verify_otp).performClick();

        assertTrue(sheet.isFinishing());
        // The sheet finishes with RESULT_OK instead of signing in itself.
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());
        Intent result = shadowOf(sheet).getResultIntent();
        assertEquals(otp, result.getStringExtra("param_otp_token"));
        // A default of 0 makes this fail if the session id extra is missing.
        assertNotEquals(0L, result.getLongExtra("param_session_id", 0L));

        // Passing the sheet's result back completes sign-up with the new OTP token and session.
        shadowOf(signUp).receiveResult(verifyRequest.intent, Activity.RESULT_OK, result);

        JsonObject user = server.findUser("919000000102");
        assertEquals("Nia Roy", user.get("name").getAsString());
        // The email from the original details is kept alongside the verified mobile.
        assertEquals("nia@valmera.test", user.get("email").getAsString());
        assertTrue(user.get("signedUp").getAsBoolean());
        assertEquals(StudentHomeActivity.class.getName(),
                shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCountryListWithoutTheGivenCountryStillOpensThePicker() {
        CountryResponse nepal = new CountryResponse();
        nepal.setCountryname("Nepal");
        nepal.setCountryISO("+977");
        nepal.setCourtryCode("NP");
        // The country code extra is IN, but the only country passed is Nepal, so the given country
        // is not in the list.
        Intent intent = emailSignUp()
                .putParcelableArrayListExtra("param_country", new ArrayList<>(Collections.singletonList(nepal)));
        SignUpActivityV2 signUp = Robolectric.buildActivity(SignUpActivityV2.class, intent).setup().get();

        signUp.findViewById(R.id.tv_country_code).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        ListView countries = picker.findViewById(R.id.lv_countries);
        // Index 1 is the row that holds Nepal, as the code now shown confirms.
        countries.performItemClick(null, 1, 1);
        assertEquals("+977", ((TextView) signUp.findViewById(R.id.tv_country_code)).getText().toString());
    }
}
