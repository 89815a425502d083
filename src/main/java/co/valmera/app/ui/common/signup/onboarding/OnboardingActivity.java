/*
 * Shows an auto-advancing image carousel with an animated loading label, then moves on to a
 * sign-up screen chosen by role. onCreate reads the role from the "param_type" extra, with student
 * as the default. It binds the views and starts one Handler that drives three timed callbacks: a
 * page advance every 3 seconds, a dot animation every second, and a single jump to the sign-up
 * screen after 9 seconds. The handler has to exist before any scheduling call, so startOnboarding
 * creates it first. onDestroy drops every pending callback so none runs after the activity is
 * gone.
 */
package co.valmera.app.ui.common.signup.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.registrationtutor.AfterTutorSignupActivity;
import co.valmera.app.ui.common.signup.SignUpActivityV2;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

import com.rd.PageIndicatorView;

import co.valmera.app.ui.base.ActivityComponent;
import internal.app.core.ui.feature.common.onboarding.OnboardingPagerAdapter;

import java.util.ArrayList;

public class OnboardingActivity extends BaseActivity {

    @BindView(R.id.view_pager_indicator)
    public PageIndicatorView view_pager_indicator;

    @BindView(R.id.tv_loading)
    public TextView tv_loading;

    @BindView(R.id.view_pager)
    public ViewPager view_pager;

    /**
     * Shared by all scheduled callbacks; it is created in startOnboarding, so the schedule methods
     * must not run before that.
     */
    public Handler handler;

    public OnboardingPagerAdapter adapter;

    /**
     * Role value from the launching intent; openSignUpScreen compares it with the tutor role to
     * choose the next screen.
     */
    public int roleType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        roleType = getIntent().getIntExtra("param_type", AppConstants.ROLE_TYPE.STUDENT.getValue());
        // Binding comes before startOnboarding because that method writes to tv_loading and the
        // pager straight away.
        bindViews();
        startOnboarding();
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending callback and message, which stops the
        // self-rescheduling page and dot loops and the delayed hand-off.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    public final void bindViews() {
        setUnbinder(ButterKnife.bind(this));
    }

    public final void startOnboarding() {
        handler = new Handler();
        tv_loading.setText("...");
        scheduleLoadingAnimation();
        setupViewPager();

        // Leave the onboarding screen once the slides have been shown
        handler.postDelayed(this::openSignUpScreen, 9000);
    }

    public final void setupViewPager() {
        ArrayList<Integer> res = AppConstants.getOnboardingImages();
        adapter = new OnboardingPagerAdapter(this, res);
        view_pager.setAdapter(adapter);
        view_pager_indicator.setViewPager(view_pager);
        schedulePageAdvance();
    }

    /**
     * Reschedules itself on each call, so the pager keeps cycling until the handler is cleared.
     * With 4 images, item 2 moves to 3, and item 3 is not below 3, so it wraps to 0. Returns early
     * once the view reference has been cleared.
     */
    private void advancePage() {
        if (view_pager == null)
            return;

        // Move to the next page, wrapping back to the first one after the last
        if (view_pager.getCurrentItem() < adapter.getCount() - 1) {
            view_pager.setCurrentItem(view_pager.getCurrentItem() + 1, true);

        }
        else {
            view_pager.setCurrentItem(0, true);
        }
        schedulePageAdvance();
    }

    public final void schedulePageAdvance() {
        handler.postDelayed(this::advancePage, 3000);
    }

    public final void scheduleLoadingAnimation() {
        handler.postDelayed(this::animateLoading, 1000);
    }

    /**
     * Any text other than "." or "..", including the initial "...", becomes ".". The method
     * reschedules itself only when the label is still bound.
     */
    private void animateLoading() {
        if (tv_loading == null)
            return;
        // Cycles the loading text through ".", ".." and "..."
        if (tv_loading.getText().toString().equals("."))
            tv_loading.setText("..");
        else if (tv_loading.getText().toString().equals(".."))
            tv_loading.setText("...");
        else
            tv_loading.setText(".");

        scheduleLoadingAnimation();
    }

    /**
     * Retargets the launching intent instead of building a new one, so every extra passed to
     * onboarding reaches the sign-up screen. finish removes onboarding from the back stack.
     */
    public final void openSignUpScreen() {
        Intent intent = getIntent();
        if (roleType == AppConstants.ROLE_TYPE.TUTOR.getValue())
            intent.setClass(this, AfterTutorSignupActivity.class);
        else
            intent.setClass(this, SignUpActivityV2.class);
        startActivity(intent);
        finish();
    }
}
