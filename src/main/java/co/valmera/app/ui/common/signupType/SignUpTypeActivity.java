/*
 * Lets a user pick a role (student, parent or tutor) before onboarding and carries the login
 * details from the previous screen onward. onCreate finishes at once unless the intent holds an
 * identifier, an OTP token, a non-zero session id and a login type other than -1. Otherwise it
 * copies the extras into fields, binds views, injects and attaches the presenter, and preselects
 * student. When parent login is unavailable, that student choice is submitted straight away and
 * the screen closes. Next sends tutors to the presenter's registerTutor and other roles to
 * OnboardingActivity with the stored fields as extras.
 */
package co.valmera.app.ui.common.signupType;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.signups.CountryResponse;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.signup.onboarding.OnboardingActivity;
import co.valmera.app.ui.common.splash.KSplashActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.common.utils.ViewUtils;
import internal.app.core.ui.feature.signuptype.SignUpTypePresenter;
import internal.app.core.ui.feature.signuptype.SignUpTypeView;
import co.valmera.app.utils.DateUtils2;
import internal.app.core.utils.ResourceUtils;

import java.util.ArrayList;

import javax.inject.Inject;

public class SignUpTypeActivity extends BaseActivity implements SignUpTypeView {

    @Inject
    public SignUpTypePresenter<SignUpTypeView> presenter;

    @BindView(R.id.rl_student)
    public RelativeLayout rl_student;

    @BindView(R.id.rl_parent)
    public RelativeLayout rl_parent;

    @BindView(R.id.rl_tutor)
    public RelativeLayout rl_tutor;

    @BindView(R.id.iv_student)
    public ImageView iv_student;

    @BindView(R.id.iv_parent)
    public ImageView iv_parent;

    @BindView(R.id.iv_tutor)
    public ImageView iv_tutor;

    public String mobileNumberOrEmail;
    public String otpToken;

    public long sessionId;

    /**
     * Role value from AppConstants.ROLE_TYPE; only the click handlers set it, and
     * initDefaultSelection starts it at student.
     */
    public int userType;

    public ArrayList<CountryResponse> countries;

    /**
     * These defaults differ from the ones onCreate passes when reading extras. For example, with
     * no retry-via-call extra, the field ends up YES, not NO.
     */
    public int startedByGuest = AppConstants.STATUS.NO.getValue();
    public int loginType = 0;
    public int isRetryViaCallEnabled = AppConstants.STATUS.NO.getValue();
    public int isMobileVerificationRequired = AppConstants.STATUS.NO.getValue();
    public int isParentLoginAvailable = AppConstants.STATUS.YES.getValue();
    public String countryCode = "IN";

    @Override
    public void onContinueSignUp() {
        startRevampOnBoarding();
    }

    /**
     * The tutor path passes empty strings for the presenter's last two arguments. For other roles
     * the role goes both inside the UserBaseModel and as "param_type", which OnboardingActivity
     * reads to pick its next screen.
     */
    public void proceedToOnboarding() {
        // Tutors are registered through the presenter, other roles go straight to onboarding
        if (userType == AppConstants.ROLE_TYPE.TUTOR.getValue()) {
            presenter.registerTutor(mobileNumberOrEmail, "", "");
        } else {
            Intent intent = new Intent(this, OnboardingActivity.class);
            UserBaseModel details = new UserBaseModel();
            details.setType(userType);
            intent.putExtra("param_details", details);
            intent.putExtra("param_mobile_number_or_email", mobileNumberOrEmail);
            intent.putExtra("param_is_mobile_verification_required", isMobileVerificationRequired);
            intent.putExtra("param_is_retry_via_call_enabled", isRetryViaCallEnabled);
            intent.putExtra("param_type", userType);
            intent.putExtra("param_login_type", loginType);
            intent.putExtra("param_session_id", sessionId);
            intent.putExtra("param_country_code", countryCode);
            intent.putExtra("param_otp_token", otpToken);
            // Leaves "param_country" absent rather than putting a null list.
            if (countries != null) {
                intent.putExtra("param_country", countries);
            }
            startActivity(intent);
        }
    }

    /**
     * Carries only the role and the identifier, unlike proceedToOnboarding, which forwards the
     * full set of login extras.
     */
    public void startRevampOnBoarding() {
        Intent intent = new Intent(this, OnboardingActivity.class);
        intent.putExtra("param_type", userType);
        intent.putExtra("param_mobile_number_or_email", mobileNumberOrEmail);
        startActivity(intent);
    }

    /**
     * Injection must come before onAttach, because presenter stays null until inject fills it.
     */
    public void initViews() {
        setUnbinder(ButterKnife.bind(this));
        getActivityComponent().inject(this);
        presenter.onAttach(this);
    }

    /**
     * Student is selected first, so the auto-submit below always sends the student role to
     * OnboardingActivity. finish then removes this screen from the back stack.
     */
    public void initDefaultSelection() {
        onStudentClicked();
        if (isParentLoginAvailable == AppConstants.STATUS.NO.getValue()) {
            proceedToOnboarding();
            finish();
        }
    }

    @OnClick(R.id.iv_back)
    public void onBackClick() {
        onBackPressed();
    }

    /**
     * All three update methods follow one pattern: a primary-colour circle and colour icon when
     * selected, and a gray outline with a gray icon otherwise.
     */
    public final void updateTutorSelection(boolean isSelected) {
        if (isSelected) {
            rl_tutor.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.shape_circle_color_primary, this));
            iv_tutor.setImageDrawable(ResourceUtils.getDrawable(R.drawable.ic_tutor, this));
        } else {
            rl_tutor.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.shape_circle_filled_white_gray_outline, this));
            iv_tutor.setImageDrawable(ResourceUtils.getDrawable(R.drawable.ic_tutor_gray, this));
        }
    }

    public final void updateStudentSelection(boolean isSelected) {
        if (isSelected) {
            rl_student.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.shape_circle_color_primary, this));
            iv_student.setImageDrawable(ResourceUtils.getDrawable(R.drawable.ic_student, this));
        } else {
            rl_student.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.shape_circle_filled_white_gray_outline, this));
            iv_student.setImageDrawable(ResourceUtils.getDrawable(R.drawable.ic_student_gray, this));
        }
    }

    public final void updateParentSelection(boolean isSelected) {
        if (isSelected) {
            rl_parent.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.shape_circle_color_primary, this));
            iv_parent.setImageDrawable(ResourceUtils.getDrawable(R.drawable.ic_parent, this));
        } else {
            rl_parent.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.shape_circle_filled_white_gray_outline, this));
            iv_parent.setImageDrawable(ResourceUtils.getDrawable(R.drawable.ic_parent_gray, this));
        }
    }

    @Override
    public void onBackPressed() {
        // A guest-started flow goes back to the splash screen in a fresh task, which clears the
        // existing back stack instead of returning to the previous screen.
        if (ViewUtils.isTrue(startedByGuest)) {
            Intent intent = new Intent(this, KSplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_type);
        // A missing identifier or token, a session id of 0 (also the value when absent), or a
        // login type of -1 closes the screen before any view or presenter is set up.
        if (getIntent() == null || getIntent().getStringExtra("param_mobile_number_or_email") == null || getIntent().getStringExtra("param_otp_token") == null || getIntent().getLongExtra("param_session_id", 0) == 0 || getIntent().getIntExtra("param_login_type", 0) == -1) {
            finish();
        } else {
            mobileNumberOrEmail = getIntent().getStringExtra("param_mobile_number_or_email");
            otpToken = getIntent().getStringExtra("param_otp_token");
            sessionId = getIntent().getLongExtra("param_session_id", 0);
            loginType = getIntent().getIntExtra("param_login_type", 0);
            // Without this extra the "IN" default stays.
            if (getIntent().getStringExtra("param_country_code") != null) {
                countryCode = getIntent().getStringExtra("param_country_code");
            }
            // When absent, these three extras default to YES, so retry via call and mobile
            // verification become enabled and parent login stays available.
            isRetryViaCallEnabled = getIntent().getIntExtra("param_is_retry_via_call_enabled", AppConstants.STATUS.YES.getValue());
            isMobileVerificationRequired = getIntent().getIntExtra("param_is_mobile_verification_required", AppConstants.STATUS.YES.getValue());
            isParentLoginAvailable = getIntent().getIntExtra("param_is_parent_login_available", AppConstants.STATUS.YES.getValue());
            // With no extra, countries stays null and proceedToOnboarding omits "param_country".
            if (getIntent().getParcelableArrayListExtra("param_country") != null) {
                countries = getIntent().getParcelableArrayListExtra("param_country");
            }
            startedByGuest = getIntent().getIntExtra("param_startedby_guest", AppConstants.STATUS.NO.getValue());

            initViews();
            initDefaultSelection();
        }
    }

    @Override
    public void onDestroy() {
        // presenter can be null here when onCreate finished early, before injection ran.
        if (presenter != null) {
            presenter.onDetach();
        }
        super.onDestroy();
    }

    /**
     * Each click handler sets userType and marks its own role selected while clearing the other
     * two, so only one role appears selected at a time.
     */
    @OnClick(R.id.rl_student)
    public void onStudentClicked() {
        userType = AppConstants.ROLE_TYPE.STUDENT.getValue();
        updateStudentSelection(true);
        updateParentSelection(false);
        updateTutorSelection(false);
    }

    @OnClick(R.id.rl_tutor)
    public void onTutorClicked() {
        userType = AppConstants.ROLE_TYPE.TUTOR.getValue();
        updateTutorSelection(true);
        updateStudentSelection(false);
        updateParentSelection(false);
    }

    @OnClick(R.id.rl_parent)
    public void onParentClicked() {
        userType = AppConstants.ROLE_TYPE.PARENT.getValue();
        updateParentSelection(true);
        updateStudentSelection(false);
        updateTutorSelection(false);
    }

    @OnClick(R.id.b_next)
    public void onNextClicked() {
        proceedToOnboarding();
    }

    @Override
    public int getVersionCode() {
        // parseInt throws NumberFormatException if the version code string is not a plain integer.
        return Integer.parseInt(DateUtils2.getAppVersionCode(this));
    }

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }
}
