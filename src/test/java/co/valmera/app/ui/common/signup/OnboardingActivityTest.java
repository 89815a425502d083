/*
 * Follows a verified new user from the sign-up type screen through the onboarding carousel and
 * into sign-up. The carousel turns on a timer driven by looper time. When it has run its course it
 * starts the sign-up activity and finishes itself, and the name entered there is saved on the fake
 * server.
 */
package co.valmera.app.ui.common.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import co.valmera.app.AppTestBase;
import co.valmera.app.ui.common.signup.onboarding.OnboardingActivity;
import co.valmera.app.ui.common.signupType.SignUpTypeActivity;
import co.valmera.vs.R;

/** The onboarding carousel a student passes through on the way to sign-up. */
public class OnboardingActivityTest extends AppTestBase {

    @Test
    public void carouselTurnsAndLeadsToSignUp() {
        // A helper in another test class builds the intent that the sign-up type screen is opened
        // with for this number.
        Intent intent = SignUpTypeActivityTest.verifiedSignUpType("9000000105");
        SignUpTypeActivity type = Robolectric.buildActivity(SignUpTypeActivity.class, intent).setup().get();
        type.findViewById(R.id.b_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The next button opens onboarding, and the test builds it from that intent.
        Intent onboardingIntent = shadowOf(type).getNextStartedActivity();

        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, onboardingIntent).setup().get();
        ViewPager pager = onboarding.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        // Three seconds of looper time turn one page, and nothing has been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, pager.getCurrentItem());
        assertNull(shadowOf(onboarding).getNextStartedActivity());

        // Six more seconds, nine in all, take the carousel to the point where it starts sign-up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent signUpIntent = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(SignUpActivityV2.class.getName(), signUpIntent.getComponent().getClassName());
        assertTrue(onboarding.isFinishing());

        SignUpActivityV2 signUp = Robolectric.buildActivity(SignUpActivityV2.class, signUpIntent).setup().get();
        assertFalse(signUp.isFinishing());
        ((EditText) signUp.findViewById(R.id.et_name)).setText("Tara Singh");
        signUp.findViewById(R.id.btn_next).performClick();
        // The server keys the user by the number with the 91 prefix.
        assertEquals("Tara Singh", server.findUser("919000000105").get("name").getAsString());
    }
}
