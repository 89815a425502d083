/*
 * Connects a SettingsActivity to its inflated layout. The constructor finds each required child by
 * id, casts it to the field's type and stores it in the activity. For the seven views that act as
 * buttons, it also attaches a listener that calls the matching activity handler. Those seven are
 * kept in this object so unbind can detach their listeners after the activity's fields are
 * cleared. A missing id or a view of the wrong type makes the lookup throw, naming the field or
 * method from the description string.
 */
package co.valmera.app.ui.common.settings;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import co.valmera.vs.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingsActivity_ViewBinding implements Unbinder {
    public SettingsActivity target;
    /**
     * Views that carry click listeners, held so unbind can remove the listeners without going
     * through the activity's fields.
     */
    public View viewCustomGrading;
    public View viewContactUs;
    public View viewRateUs;
    public View viewShare;
    public View viewPrivacyPolicy;
    public View viewNotificationSettings;
    public View viewSignOut;

    /**
     * Runs from ButterKnife.bind(this) in the activity's initDependencies. The root view passed in
     * must contain every id looked up here.
     */
    public SettingsActivity_ViewBinding(final SettingsActivity settingsActivity, View view) {
        this.target = settingsActivity;
        settingsActivity.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // Clickable views are fetched as plain Views and then cast, so one reference serves both
        // the typed field and the click listener.
        View notificationSettingsView = Utils.findRequiredView(view, R.id.rl_notification_settings, "field 'rl_notification_settings' and method 'notificationClicked'");
        settingsActivity.rl_notification_settings = Utils.castView(notificationSettingsView, R.id.rl_notification_settings, "field 'rl_notification_settings'", RelativeLayout.class);
        this.viewNotificationSettings = notificationSettingsView;
        // ButterKnife's debouncing listener drops a repeat click that arrives before the main
        // thread has run again, so a fast double tap reaches notificationClicked only once.
        notificationSettingsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                settingsActivity.notificationClicked();
            }
        });
        // Plain field bindings with no click handler here. The switches get their change listeners
        // later, from the activity's setupSettingsViews.
        settingsActivity.sw_notification_sound = Utils.findRequiredViewAsType(view, R.id.sw_notification_sound, "field 'sw_notification_sound'", SwitchCompat.class);
        settingsActivity.sw_notification_vibrate = Utils.findRequiredViewAsType(view, R.id.sw_notification_vibrate, "field 'sw_notification_vibrate'", SwitchCompat.class);
        settingsActivity.sw_notification_sms = Utils.findRequiredViewAsType(view, R.id.sw_notification_sms, "field 'sw_notification_sms'", SwitchCompat.class);
        settingsActivity.sw_notification_email = Utils.findRequiredViewAsType(view, R.id.sw_notification_email, "field 'sw_notification_email'", SwitchCompat.class);
        settingsActivity.sw_store = Utils.findRequiredViewAsType(view, R.id.sw_store, "field 'sw_store'", SwitchCompat.class);
        settingsActivity.sw_group_study = Utils.findRequiredViewAsType(view, R.id.sw_group_study, "field 'sw_group_study'", SwitchCompat.class);
        settingsActivity.sw_pip = Utils.findRequiredViewAsType(view, R.id.sw_pip, "field 'sw_pip'", SwitchCompat.class);
        settingsActivity.rlLoader = Utils.findRequiredViewAsType(view, R.id.rlLoader, "field 'rlLoader'", RelativeLayout.class);
        View contactUsView = Utils.findRequiredView(view, R.id.ll_contact_us, "field 'll_contact_us' and method 'onContactUsClicked'");
        settingsActivity.ll_contact_us = Utils.castView(contactUsView, R.id.ll_contact_us, "field 'll_contact_us'", LinearLayout.class);
        this.viewContactUs = contactUsView;
        contactUsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                settingsActivity.onContactUsClicked();
            }
        });
        View shareView = Utils.findRequiredView(view, R.id.ll_share, "field 'll_share' and method 'onShareClicked'");
        settingsActivity.ll_share = Utils.castView(shareView, R.id.ll_share, "field 'll_share'", LinearLayout.class);
        this.viewShare = shareView;
        shareView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                settingsActivity.onShareClicked();
            }
        });
        View rateUsView = Utils.findRequiredView(view, R.id.ll_rate_us, "field 'll_rate_us' and method 'onRateUsClicked'");
        settingsActivity.ll_rate_us = Utils.castView(rateUsView, R.id.ll_rate_us, "field 'll_rate_us'", LinearLayout.class);
        this.viewRateUs = rateUsView;
        rateUsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                settingsActivity.onRateUsClicked();
            }
        });
        View signOutView = Utils.findRequiredView(view, R.id.tv_sign_out, "field 'tv_sign_out' and method 'onSignOutClicked'");
        settingsActivity.tv_sign_out = Utils.castView(signOutView, R.id.tv_sign_out, "field 'tv_sign_out'", TextView.class);
        this.viewSignOut = signOutView;
        signOutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                settingsActivity.onSignOutClicked();
            }
        });
        settingsActivity.tv_app_version = Utils.findRequiredViewAsType(view, R.id.tv_app_version, "field 'tv_app_version'", TextView.class);
        View customGradingView = Utils.findRequiredView(view, R.id.tv_custom_grading, "field 'tv_custom_grading' and method 'openCustomGradingSetting'");
        settingsActivity.tv_custom_grading = Utils.castView(customGradingView, R.id.tv_custom_grading, "field 'tv_custom_grading'", TextView.class);
        this.viewCustomGrading = customGradingView;
        customGradingView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                settingsActivity.openCustomGradingSetting();
            }
        });
        settingsActivity.tv_terms_conditions = Utils.findRequiredViewAsType(view, R.id.tv_terms_conditions, "field 'tv_terms_conditions'", TextView.class);
        View privacyPolicyView = Utils.findRequiredView(view, R.id.tv_privacy_policy, "field 'tv_privacy_policy' and method 'openPrivacyPolicy'");
        settingsActivity.tv_privacy_policy = Utils.castView(privacyPolicyView, R.id.tv_privacy_policy, "field 'tv_privacy_policy'", TextView.class);
        this.viewPrivacyPolicy = privacyPolicyView;
        privacyPolicyView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                settingsActivity.openPrivacyPolicy();
            }
        });
        settingsActivity.iv_contact_us = Utils.findRequiredViewAsType(view, R.id.iv_contact_us, "field 'iv_contact_us'", ImageView.class);
        settingsActivity.tv_contact_us = Utils.findRequiredViewAsType(view, R.id.tv_contact_us, "field 'tv_contact_us'", TextView.class);
        // The divider is stored as a plain View, so no cast is needed.
        settingsActivity.divider_contact_us = Utils.findRequiredView(view, R.id.divider_contact_us, "field 'divider_contact_us'");
        // These field names differ from their ids: btSignUp comes from bt_sign_up and
        // valmeraLogo from iv_valmera_brand_logo.
        settingsActivity.btSignUp = Utils.findRequiredViewAsType(view, R.id.bt_sign_up, "field 'btSignUp'", Button.class);
        settingsActivity.valmeraLogo = Utils.findRequiredViewAsType(view, R.id.iv_valmera_brand_logo, "field 'valmeraLogo'", ImageView.class);
    }

    @Override
    public void unbind() {
        SettingsActivity settingsActivity = this.target;
        if (settingsActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling target before clearing the fields makes a second unbind hit the check above and
        // throw.
        this.target = null;
        settingsActivity.toolbar = null;
        settingsActivity.rl_notification_settings = null;
        settingsActivity.sw_notification_sound = null;
        settingsActivity.sw_notification_vibrate = null;
        settingsActivity.sw_notification_sms = null;
        settingsActivity.sw_notification_email = null;
        settingsActivity.sw_store = null;
        settingsActivity.sw_group_study = null;
        settingsActivity.sw_pip = null;
        settingsActivity.rlLoader = null;
        settingsActivity.ll_contact_us = null;
        settingsActivity.ll_share = null;
        settingsActivity.ll_rate_us = null;
        settingsActivity.tv_sign_out = null;
        settingsActivity.tv_app_version = null;
        settingsActivity.tv_custom_grading = null;
        settingsActivity.tv_terms_conditions = null;
        settingsActivity.tv_privacy_policy = null;
        settingsActivity.iv_contact_us = null;
        settingsActivity.tv_contact_us = null;
        settingsActivity.divider_contact_us = null;
        settingsActivity.btSignUp = null;
        settingsActivity.valmeraLogo = null;
        // Listeners are removed through the held references, the only path left once the activity
        // fields above are null. Without this, the row views would keep listeners that reference
        // the activity.
        this.viewNotificationSettings.setOnClickListener(null);
        this.viewNotificationSettings = null;
        this.viewContactUs.setOnClickListener(null);
        this.viewContactUs = null;
        this.viewShare.setOnClickListener(null);
        this.viewShare = null;
        this.viewRateUs.setOnClickListener(null);
        this.viewRateUs = null;
        this.viewSignOut.setOnClickListener(null);
        this.viewSignOut = null;
        this.viewCustomGrading.setOnClickListener(null);
        this.viewCustomGrading = null;
        this.viewPrivacyPolicy.setOnClickListener(null);
        this.viewPrivacyPolicy = null;
    }
}
