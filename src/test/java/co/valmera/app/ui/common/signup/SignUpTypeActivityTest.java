/*
 * Drives the role-choice screen that follows OTP verification for a new number. verifiedSignUpType
 * asks the test server for an OTP, reads the code back from the server, verifies it, and builds
 * the intent extras the screen expects. Each test then clicks a role row and the next button,
 * idling the main looper after each click. It checks the server's user record, the session and the
 * activity started next. A tutor choice registers the user at once, while a parent choice only
 * carries the OTP token and session id on to onboarding.
 */
package co.valmera.app.ui.common.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import co.valmera.app.AppTestBase;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.ui.common.signup.onboarding.OnboardingActivity;
import co.valmera.app.ui.common.signupType.SignUpTypeActivity;
import co.valmera.vs.R;

/** The new user picks tutor, student or parent; a tutor is registered on the spot. */
public class SignUpTypeActivityTest extends AppTestBase {

    /** The role-choice intent for a new number whose OTP was verified as the login sheet does. */
    static Intent verifiedSignUpType(String mobile) {
        // The same request object is reused: generateOtp gets mobile, country code and org, then
        // otp and sessionId are added to it for verifyOtp, so this order of steps matters.
        JsonObject request = new JsonObject();
        request.addProperty("mobile", mobile);
        request.addProperty("countryCode", "91");
        request.addProperty("orgId", 1);
        ValmeraApplication app = (ValmeraApplication) RuntimeEnvironment.getApplication();
        // blockingGet makes the call synchronous, so the session id is known before the OTP is
        // looked up.
        long sessionId = app.userSession.getApiService().generateOtp(request).blockingGet().getData().getSessionId();
        // The OTP is read back from the test server for this mobile, so the verify call sends the
        // code the server issued.
        String otp = server.lastOtp(mobile);
        request.addProperty("otp", otp);
        request.addProperty("sessionId", sessionId);
        app.userSession.getApiService().verifyOtp(request).blockingGet();
        // The extras carry the mobile, the verified OTP and the session id, with login type 0
        // passed as an int.
        return new Intent(app, SignUpTypeActivity.class)
                .putExtra("param_mobile_number_or_email", mobile)
                .putExtra("param_otp_token", otp)
                .putExtra("param_session_id", sessionId)
                .putExtra("param_login_type", 0);
    }

    private static void idle() {
        // Idling the main looper runs work posted by a click before the test takes its next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tutorChoiceRegistersTheTutorAndGoesOnToOnboarding() {
        // setup() takes the activity through create, start and resume so its views can be clicked.
        SignUpTypeActivity screen = Robolectric.buildActivity(SignUpTypeActivity.class, verifiedSignUpType("9000000103")).setup().get();

        screen.findViewById(R.id.rl_tutor).performClick();
        idle();
        // Next is clicked only after the role row's click has been processed.
        screen.findViewById(R.id.b_next).performClick();
        idle();

        // The server keys the user by country code plus mobile: "91" + "9000000103" gives
        // "919000000103".
        JsonObject tutor = server.findUser("919000000103");
        assertEquals(1, tutor.get("type").getAsInt());
        assertTrue(tutor.get("signedUp").getAsBoolean());
        assertTrue(dataManager.isLoggedIn());
        assertEquals(1, dataManager.getRoleType());
        Intent onboarding = shadowOf(screen).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), onboarding.getComponent().getClassName());
        // The tutor role is 1 in the server record, in the session and in the param_type extra
        // alike.
        assertEquals(1, onboarding.getIntExtra("param_type", -1));
    }

    @Test
    public void parentChoiceCarriesTheSignUpToOnboardingWithoutRegistering() {
        Intent intent = verifiedSignUpType("9000000104");
        SignUpTypeActivity screen = Robolectric.buildActivity(SignUpTypeActivity.class, intent).setup().get();

        screen.findViewById(R.id.rl_parent).performClick();
        idle();
        screen.findViewById(R.id.b_next).performClick();
        idle();

        Intent onboarding = shadowOf(screen).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), onboarding.getComponent().getClassName());
        // The parent role is 3, carried both in the param_type extra and in the parcelled user
        // details.
        assertEquals(3, onboarding.getIntExtra("param_type", -1));
        assertEquals(3, ((UserBaseModel) onboarding.getParcelableExtra("param_details")).getType());
        assertEquals(intent.getStringExtra("param_otp_token"), onboarding.getStringExtra("param_otp_token"));
        assertEquals(intent.getLongExtra("param_session_id", 0), onboarding.getLongExtra("param_session_id", 0));
        // A null lookup shows that no account was created for the parent choice.
        assertNull(server.findUser("919000000104"));
    }
}
