/*
 * Drives the settings screen. It binds views, injects and attaches a SettingsPresenter, copies
 * presenter state into switches, labels and row visibility, and sends switch changes back to the
 * presenter. When launched with a logout extra, onCreate starts logout at once. Otherwise it sets
 * up guest or signed-in controls and asks the presenter to fetch settings. The presenter calls
 * back through the SettingsView methods: onSyncComplete rebuilds the whole screen, and the other
 * callbacks resync one switch each. Click handlers open the share, rate, policy, notification,
 * grading and contact flows, and sign-out goes through a confirmation dialog.
 */
package co.valmera.app.ui.common.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Annotation;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.ValmeraBuildInfo;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.customgrading.CustomGradingActivity;
import co.valmera.app.ui.tutor.deleteuser.DeleteUserActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

import co.valmera.app.data.remote.config.AppConfig;
import co.valmera.app.data.network.env.BuildEnvironment;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.common.utils.dialogs.ConfirmDeleteDialog;
import co.valmera.app.ui.common.utils.dialogs.ConfirmDialog;
import co.valmera.app.ui.common.utils.listeners.ConfirmDialogListener;
import core.app.shared.ui.common.settings.SettingsPresenter;
import core.app.shared.ui.common.settings.SettingsView;
import co.valmera.app.utils.CrashLogger;
import core.app.shared.utils.DebouncedClickListener;
import co.valmera.app.utils.DeeplinkNavigator;

import lib.json.core.JsonMapper;

import javax.inject.Inject;

public class SettingsActivity extends BaseActivity implements SettingsView {

    @BindView(R.id.bt_sign_up)
    public Button btSignUp;

    @BindView(R.id.iv_valmera_brand_logo)
    public ImageView valmeraLogo;

    @BindView(R.id.divider_contact_us)
    public View divider_contact_us;

    @BindView(R.id.iv_contact_us)
    public ImageView iv_contact_us;

    @BindView(R.id.ll_contact_us)
    public LinearLayout ll_contact_us;

    @BindView(R.id.ll_rate_us)
    public LinearLayout ll_rate_us;

    @BindView(R.id.ll_share)
    public LinearLayout ll_share;

    @Inject
    public SettingsPresenter<SettingsView> presenter;

    @BindView(R.id.rlLoader)
    public RelativeLayout rlLoader;

    @BindView(R.id.rl_notification_settings)
    public RelativeLayout rl_notification_settings;
    /**
     * Not view-bound. setupSignOutDialog builds a new one on each setupSettingsViews pass, so it
     * stays null until the first pass has run.
     */
    public ConfirmDeleteDialog signOutDialog;

    @BindView(R.id.sw_group_study)
    public SwitchCompat sw_group_study;

    @BindView(R.id.sw_notification_email)
    public SwitchCompat sw_notification_email;

    @BindView(R.id.sw_notification_sms)
    public SwitchCompat sw_notification_sms;

    @BindView(R.id.sw_notification_sound)
    public SwitchCompat sw_notification_sound;

    @BindView(R.id.sw_notification_vibrate)
    public SwitchCompat sw_notification_vibrate;

    @BindView(R.id.sw_pip)
    public SwitchCompat sw_pip;

    @BindView(R.id.sw_store)
    public SwitchCompat sw_store;

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.tv_app_version)
    public TextView tv_app_version;

    @BindView(R.id.tv_contact_us)
    public TextView tv_contact_us;

    @BindView(R.id.tv_custom_grading)
    public TextView tv_custom_grading;

    @BindView(R.id.tv_privacy_policy)
    public TextView tv_privacy_policy;

    @BindView(R.id.tv_sign_out)
    public TextView tv_sign_out;

    @BindView(R.id.tv_terms_conditions)
    public TextView tv_terms_conditions;

    /**
     * Order matters here. Fields must be bound before anything reads them, and the presenter field
     * is null until inject runs, so onAttach can only come after injection.
     */
    public final void initDependencies() {
        setUnbinder(ButterKnife.bind(this));
        getActivityComponent().inject(this);
        this.presenter.onAttach(this);
    }

    private void onEmailToggled(CompoundButton compoundButton, boolean isChecked) {
        this.presenter.updateEmailNotification(isChecked);
    }

    /**
     * Records an analytics event naming the new state, then saves it through the presenter; the
     * store toggle below works the same way.
     */
    private void onGroupStudyToggled(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            AppConstants.trackEvent(this, "Group study on");
        } else {
            AppConstants.trackEvent(this, "Group study off");
        }
        this.presenter.updateGroupStudyStatus(isChecked);
    }

    private void onPipToggled(CompoundButton compoundButton, boolean isChecked) {
        this.presenter.updatePipStatus(isChecked);
    }

    private void onSmsToggled(CompoundButton compoundButton, boolean isChecked) {
        this.presenter.updateSmsNotification(isChecked);
    }

    private void onSoundToggled(CompoundButton compoundButton, boolean isChecked) {
        this.presenter.updateNotificationSound(isChecked);
    }

    private void onStoreToggled(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            AppConstants.trackEvent(this, "Content store on");
        } else {
            AppConstants.trackEvent(this, "Content store off");
        }
        this.presenter.updateStoreStatus(isChecked);
    }

    private void onVibrateToggled(CompoundButton compoundButton, boolean isChecked) {
        this.presenter.updateNotificationVibration(isChecked);
    }

    /**
     * Reads the contact deeplink as a JSON string from the presenter's data manager, parses it
     * into a DeeplinkModel and navigates as the current user type. A null string makes the tap do
     * nothing.
     */
    public final void openDeeplink() {
        String deeplinkJson = this.presenter.getDataManager().getContactUsDeeplink();
        if (deeplinkJson != null) {
            DeeplinkNavigator.Companion.navigate(this, new JsonMapper().fromJson(deeplinkJson, DeeplinkModel.class), this.presenter.getUserType());
        }
    }

    /**
     * Builds the deeplink by hand, targeting the login-registration screen with param level_0. It
     * navigates under the guest role, since onCreate shows the sign-up button only to guests.
     */
    private void openLoginRegistration(View view) {
        DeeplinkModel deeplinkModel = new DeeplinkModel();
        deeplinkModel.setScreen("UTIL_LOGIN_REGISTRATION");
        deeplinkModel.setParamOne("level_0");
        DeeplinkNavigator.Companion.navigate(this, deeplinkModel, AppConstants.ROLE_TYPE.GUEST.getValue());
    }

    /**
     * Fills every setting from presenter state. It can run more than once because onSyncComplete
     * calls it again, and each pass also rebuilds the toolbar, the terms text and the sign-out
     * dialog.
     */
    public final void setupSettingsViews() {
        setupToolbar();
        setupTermsAndConditions();
        setupSignOutDialog();
        // Checked states are set before listeners are attached, so on the first pass these calls
        // do not echo back into the presenter. CompoundButton notifies its listener only when the
        // checked state actually changes. On a later pass, the listeners from the previous pass
        // are still attached while these lines run.
        this.sw_notification_sms.setChecked(this.presenter.isSmsNotificationEnabled());
        this.sw_notification_email.setChecked(this.presenter.isEmailNotificationEnabled());
        // Store and group-study status are numeric codes compared with STATUS values; any value
        // other than YES leaves the switch off.
        this.sw_store.setChecked(this.presenter.getStoreStatus() == AppConstants.STATUS.YES.getValue());
        this.sw_group_study.setChecked(this.presenter.getGroupStudyStatus() == AppConstants.STATUS.YES.getValue());
        this.sw_pip.setChecked(this.presenter.isPipEnabled());
        this.tv_custom_grading.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_navigate_next_black, 0);
        this.sw_notification_sms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SettingsActivity.this.onSmsToggled(compoundButton, isChecked);
            }
        });
        this.sw_notification_email.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SettingsActivity.this.onEmailToggled(compoundButton, isChecked);
            }
        });
        this.sw_store.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SettingsActivity.this.onStoreToggled(compoundButton, isChecked);
            }
        });
        this.sw_group_study.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SettingsActivity.this.onGroupStudyToggled(compoundButton, isChecked);
            }
        });
        this.sw_pip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SettingsActivity.this.onPipToggled(compoundButton, isChecked);
            }
        });
        // The version shown is the literal passed here, inserted into the version_name format
        // string.
        this.tv_app_version.setText(String.format(getString(R.string.version_name), "1.4.37.1"));
        // The 0 and 8 passed to setVisibility are View.VISIBLE and View.GONE, so hidden rows take
        // no layout space.
        if (this.presenter.getStoreVisibility() == AppConstants.STATUS.YES.getValue()) {
            this.sw_store.setVisibility(0);
        } else {
            this.sw_store.setVisibility(8);
        }
        // A group-study status of INVALID hides the switch. Any other value shows it, checked only
        // for YES as set above.
        if (this.presenter.getGroupStudyStatus() == AppConstants.STATUS.INVALID.getValue()) {
            this.sw_group_study.setVisibility(8);
        } else {
            this.sw_group_study.setVisibility(0);
        }
        // Custom grading needs both the tutor and admin roles; either one alone hides the row.
        if (this.presenter.isTutor() && this.presenter.isAdmin()) {
            this.tv_custom_grading.setVisibility(0);
        } else {
            this.tv_custom_grading.setVisibility(8);
        }
        // Picture-in-picture needs API 26 or later and the device's PiP system feature. If either
        // check fails the switch is hidden, but its checked state and listener were still set
        // above.
        if (Build.VERSION.SDK_INT < 26 || !getPackageManager().hasSystemFeature("android.software.picture_in_picture")) {
            this.sw_pip.setVisibility(8);
        } else {
            this.sw_pip.setVisibility(0);
        }
        // From Android O, sound and vibration are managed through the notification channel settings
        if (Build.VERSION.SDK_INT >= 26) {
            this.rl_notification_settings.setVisibility(0);
            this.sw_notification_sound.setVisibility(8);
            this.sw_notification_vibrate.setVisibility(8);
        } else {
            this.rl_notification_settings.setVisibility(8);
            this.sw_notification_sound.setVisibility(0);
            this.sw_notification_vibrate.setVisibility(0);
            this.sw_notification_sound.setChecked(this.presenter.isNotificationSoundEnabled());
            this.sw_notification_vibrate.setChecked(this.presenter.isNotificationVibrationEnabled());
            this.sw_notification_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    SettingsActivity.this.onSoundToggled(compoundButton, isChecked);
                }
            });
            this.sw_notification_vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    SettingsActivity.this.onVibrateToggled(compoundButton, isChecked);
                }
            });
        }
        // The contact row shows for tutors only. For tutor admins outside the excluded org code,
        // it is relabelled as the registered-users entry with a user icon, matching the branch
        // onContactUsClicked takes.
        if (this.presenter.isTutor()) {
            this.ll_contact_us.setVisibility(0);
            this.divider_contact_us.setVisibility(0);
            if (this.presenter.isAdmin() && !AppConfig.INSTANCE.getOrgCode().equals("clp")) {
                this.iv_contact_us.setImageResource(R.drawable.ic_user);
                this.tv_contact_us.setText(R.string.reg_users);
            }
        } else {
            this.ll_contact_us.setVisibility(8);
            this.divider_contact_us.setVisibility(8);
        }
        // Tapping the version opens the build-info screen only in debuggable builds; in other
        // builds the tap returns early.
        this.tv_app_version.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (view == null || !BuildEnvironment.Companion.isDebuggable(SettingsActivity.this.getApplication())) {
                    return;
                }
                SettingsActivity.this.startActivity(new Intent(SettingsActivity.this, ValmeraBuildInfo.class));
            }
        });
    }

    /**
     * Builds a new confirmation dialog on each call with cancel and sign-out buttons. Its message
     * is sign_out_from, then the app name, then " ?". Confirming shows a signing-out message, asks
     * the presenter to log out, then dismisses; cancelling only dismisses.
     */
    public final void setupSignOutDialog() {
        ConfirmDeleteDialog dialog = ConfirmDeleteDialog.newInstance(getString(R.string.cancel), getString(R.string.sign_out), getString(R.string.sign_out_from) + getString(R.string.app_name) + " ?", null);
        this.signOutDialog = dialog;
        dialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onPositiveClick() {
                SettingsActivity settingsActivity = SettingsActivity.this;
                settingsActivity.showMessage(settingsActivity.getString(R.string.signing_out));
                SettingsActivity.this.presenter.logout();
                SettingsActivity.this.signOutDialog.dismiss();
            }

            @Override
            public void onNegativeClick() {
                SettingsActivity.this.signOutDialog.dismiss();
            }
        });
    }

    /**
     * Makes the styled settings_tnc string tappable. Each Annotation span with key "click" gets a
     * ClickableSpan over the same range that opens the terms-of-use page, underlined and in the
     * accent color. For example, if only the last word of the resource is wrapped in a click
     * annotation, only that word becomes a link. If the resource has no styling, getText returns a
     * plain String and the cast throws; the catch prints the stack trace and leaves the view's
     * text unchanged.
     */
    public final void setupTermsAndConditions() {
        try {
            SpannedString spannedString = (SpannedString) getText(R.string.settings_tnc);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spannedString);
            Annotation[] annotationArr = (Annotation[]) spannedString.getSpans(0, spannedString.length(), Annotation.class);
            if (annotationArr != null && annotationArr.length > 0) {
                for (Annotation annotation : annotationArr) {
                    if (annotation.getKey().equals("click")) {
                        // Start and end are read from the original SpannedString. This works
                        // because the builder was copied from it and has the same offsets.
                        spannableStringBuilder.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                CrashLogger.openUrl(SettingsActivity.this, "https://app-vendor.example/termsOfUse.html");
                            }

                            @Override
                            public void updateDrawState(TextPaint textPaint) {
                                super.updateDrawState(textPaint);
                                textPaint.setUnderlineText(true);
                                textPaint.setColor(SettingsActivity.this.getResources().getColor(R.color.colorAccent));
                            }
                        }, spannedString.getSpanStart(annotation), spannedString.getSpanEnd(annotation), 33);
                    }
                }
            }
            this.tv_terms_conditions.setText(spannableStringBuilder);
            // LinkMovementMethod is what lets the ClickableSpan receive taps; without it the text
            // only looks like a link. A highlight color of 0 is transparent, which removes the
            // pressed-state highlight.
            this.tv_terms_conditions.setMovementMethod(LinkMovementMethod.getInstance());
            this.tv_terms_conditions.setHighlightColor(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs the bound toolbar as the action bar first, so the title and up arrow set next apply
     * to it.
     */
    public final void setupToolbar() {
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setTitle(R.string.settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onSmsNotificationUpdated() {
        // Resyncs one switch after the presenter reports a change. The switch's listener is still
        // attached, so it fires only if the state differs.
        this.sw_notification_sms.setChecked(this.presenter.isSmsNotificationEnabled());
    }

    /**
     * Refreshes the application's config helper, then clears the presenter's refresh flag so the
     * refresh counts as done.
     */
    @Override
    public void onConfigRefreshed() {
        ((ValmeraApplication) getApplication()).getConfigHelper().refresh();
        this.presenter.setRefreshRequired(false);
    }

    @Override
    public void onStoreStatusUpdated() {
        this.sw_store.setChecked(this.presenter.getStoreStatus() == AppConstants.STATUS.YES.getValue());
    }

    @Override
    public void onEmailNotificationUpdated() {
        this.sw_notification_email.setChecked(this.presenter.isEmailNotificationEnabled());
    }

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    @OnClick(R.id.rl_notification_settings)
    public void notificationClicked() {
        // The positive action opens the system settings page for this app's default notification
        // channel; the negative action does nothing.
        new ConfirmDialog(this, 3, R.drawable.ic_notification_popup, getString(R.string.notification_settings), getString(R.string.you_can_change_sound_and_vibration_settings), getString(R.string.goto_settings_caps), new ConfirmDialog.OnButtonClickListener() {
            @Override
            public void onNegativeClick(int which) {
            }

            @Override
            public void onPositiveClick(int which) {
                Intent intent = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", SettingsActivity.this.getPackageName()).putExtra("android.provider.extra.CHANNEL_ID", "co.valmera.vs.notifications_default");
                SettingsActivity.this.startActivity(intent);
            }
        }, false, "", true).show();
    }

    @Override
    public void onSyncComplete() {
        // Rebuilds the whole screen from the newly synced presenter state.
        setupSettingsViews();
    }

    @OnClick(R.id.ll_contact_us)
    public void onContactUsClicked() {
        // Tutor admins outside the excluded org code go to the registered-users screen after the
        // click is logged and tracked; everyone else follows the contact deeplink. This is the
        // same condition setupSettingsViews uses to relabel the row.
        if (this.presenter.isTutor() && this.presenter.isAdmin() && !AppConfig.INSTANCE.getOrgCode().equals("clp")) {
            AppConstants.logEvent("Regd. Users Click");
            AppConstants.trackAnalyticsEvent(this, "Regd. Users Click");
            startActivity(new Intent(this, DeleteUserActivity.class));
            return;
        }
        openDeeplink();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings);
        initDependencies();
        // With PARAM_LOG_OUT, the screen only shows the loader and starts logout. It returns
        // before the sign-in controls are set up or settings are fetched.
        if (getIntent().hasExtra("PARAM_LOG_OUT")) {
            this.rlLoader.setVisibility(0);
            this.presenter.logout();
            return;
        }
        this.rlLoader.setVisibility(8);
        // Guests get the sign-up button in place of sign-out, and signed-in users get the reverse.
        if (this.presenter.isGuestUser()) {
            this.btSignUp.setVisibility(0);
            this.tv_sign_out.setVisibility(8);
            this.btSignUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SettingsActivity.this.openLoginRegistration(view);
                }
            });
        } else {
            this.btSignUp.setVisibility(8);
            this.tv_sign_out.setVisibility(0);
        }
        this.presenter.fetchSettings();
    }

    @Override
    public void onDestroy() {
        SettingsPresenter<SettingsView> settingsPresenter = this.presenter;
        // The presenter stays null if injection never ran, so detach is skipped in that case.
        if (settingsPresenter != null) {
            settingsPresenter.onDetach();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // android.R.id.home
        if (menuItem.getItemId() != 16908332) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }

    @OnClick(R.id.ll_rate_us)
    public void onRateUsClicked() {
        // Tutor taps go to trackEvent and others to trackAnalyticsEvent.
        if (this.presenter.isTutor()) {
            AppConstants.trackEvent(this, "Rate us click");
        } else {
            AppConstants.trackAnalyticsEvent(this, "Rate us click");
        }
        // The store link is app_link_header followed by this package name. It is started only if
        // some activity resolves it, so on a device with no handler the tap does nothing.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(getString(R.string.app_link_header) + getPackageName()));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @OnClick(R.id.ll_share)
    public void onShareClicked() {
        if (this.presenter.isTutor()) {
            AppConstants.logEvent("Share from settings click tutor");
            AppConstants.trackAnalyticsEvent(this, "Share from settings click tutor");
        } else {
            AppConstants.trackAnalyticsEvent(this, "Share from settings click student/parent");
        }
        // Shares a plain-text message with the same store link through any app that handles SEND;
        // nothing happens if none resolves.
        Intent intent = new Intent("android.intent.action.SEND").putExtra("android.intent.extra.TEXT", "Download our " + getString(R.string.app_name) + " app from play store: " + getString(R.string.app_link_header) + getPackageName()).setType("text/plain");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @OnClick(R.id.tv_sign_out)
    public void onSignOutClicked() {
        try {
            this.signOutDialog.show(getSupportFragmentManager(), ConfirmDeleteDialog.TAG);
        } catch (Exception e) {
            // Any exception while showing the dialog, including a dialog not yet built, falls back
            // to logging out directly without a confirmation.
            this.presenter.logout();
            e.printStackTrace();
        }
    }

    @OnClick(R.id.tv_custom_grading)
    public void openCustomGradingSetting() {
        startActivity(new Intent(this, CustomGradingActivity.class));
    }

    @OnClick(R.id.tv_privacy_policy)
    public void openPrivacyPolicy() {
        String url = "https://privacy-policy.example";
        // Uses the organization's privacy URL when the organization details and their URL are both
        // present; otherwise the fixed default stays.
        if (this.presenter.getOrganizationDetails() != null && this.presenter.getOrganizationDetails().getPrivacyPolicyUrl() != null) {
            url = this.presenter.getOrganizationDetails().getPrivacyPolicyUrl();
        }
        CrashLogger.openUrl(this, url);
    }

    @Override
    public void onGroupStudyStatusUpdated() {
        // Resyncs the group-study switch after the presenter reports a change; it is checked only
        // for YES.
        this.sw_group_study.setChecked(this.presenter.getGroupStudyStatus() == AppConstants.STATUS.YES.getValue());
    }
}
