/*
 * Shows three reminder checkboxes (one, three and seven days) for a fee-settings object passed in
 * through the intent, and saves the user's choices through the injected presenter. The flow goes
 * from onCreate to setupInjection, then to updateCheckboxes, which also sets up the toolbar. The
 * Done menu item calls saveSettings, which writes the checkboxes back into the shared feeSettings
 * object and asks the presenter to update it. When the presenter reports success,
 * onFeeSettingsUpdated leaves the screen through onBackPressed, which returns feeSettings to the
 * caller.
 */
package co.valmera.app.ui.tutor.feemanagement.settings.notifications;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.data.model.payments.settings.FeeSettings;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

import co.valmera.app.ui.base.ActivityComponent;
import mobile.client.app.ui.tutor.fees.settings.notifications.PaymentNotificationsPresenter;
import mobile.client.app.ui.tutor.fees.settings.notifications.PaymentNotificationsView;

import javax.inject.Inject;

public class PaymentNotificationsActivity extends BaseActivity implements PaymentNotificationsView {

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.checkbox_one_day)
    public CheckBox checkbox_one_day;

    @BindView(R.id.checkbox_three_day)
    public CheckBox checkbox_three_day;

    @BindView(R.id.checkbox_seven_day)
    public CheckBox checkbox_seven_day;

    @Inject
    public PaymentNotificationsPresenter<PaymentNotificationsView> presenter;

    /**
     * This object is read from the intent extra "PARAM_FEE_SETTINGS". It is changed in place by
     * saveSettings and handed back as the activity result.
     */
    public FeeSettings feeSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_notifications);


        // finish() only schedules the activity to close, so injection and updateCheckboxes still
        // run below. updateCheckboxes skips the checkbox work when feeSettings is null.
        if (!getIntent().hasExtra("PARAM_FEE_SETTINGS")) {
            showMessage(getString(R.string.loading_error));
            finish();
        } else {
            feeSettings = getIntent().getParcelableExtra("PARAM_FEE_SETTINGS");
        }
        setupInjection();
        updateCheckboxes();
    }

    @Override
    public ActivityComponent getViewModel() { return null; }

    /**
     * Order matters here. The views must be bound before anything touches them, and the presenter
     * must be injected before onAttach is called on it.
     */
    public final void setupInjection() {
        setUnbinder(ButterKnife.bind(this));
        getActivityComponent().injectPaymentNotificationsActivity(this);
        presenter.onAttach(this);
    }

    public final void setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.notification_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onFeeSettingsUpdated() {
        showMessageRes(R.string.settings_updated);
        onBackPressed();
    }

    /**
     * Each notification flag is compared with STATUS.YES. Any other stored value, including NO,
     * leaves its box unchecked.
     */
    public final void updateCheckboxes() {
        setupToolbar();

        if (feeSettings != null) {
            if (feeSettings.getNotifications().get1() == AppConstants.STATUS.YES.getValue())
                checkbox_one_day.setChecked(true);
            else
                checkbox_one_day.setChecked(false);

            if (feeSettings.getNotifications().get3() == AppConstants.STATUS.YES.getValue())
                checkbox_three_day.setChecked(true);
            else
                checkbox_three_day.setChecked(false);

            if (feeSettings.getNotifications().get7() == AppConstants.STATUS.YES.getValue())
                checkbox_seven_day.setChecked(true);
            else
                checkbox_seven_day.setChecked(false);
        }
    }

    /**
     * Writes YES or NO for each box into the shared notifications object before sending the
     * request. This means the returned result reflects the chosen values even before the server
     * answers.
     */
    public final void saveSettings() {

        if (checkbox_one_day.isChecked())
            feeSettings.getNotifications().set1(AppConstants.STATUS.YES.getValue());
        else
            feeSettings.getNotifications().set1(AppConstants.STATUS.NO.getValue());


        if (checkbox_three_day.isChecked())
            feeSettings.getNotifications().set3(AppConstants.STATUS.YES.getValue());
        else
            feeSettings.getNotifications().set3(AppConstants.STATUS.NO.getValue());


        if (checkbox_seven_day.isChecked())
            feeSettings.getNotifications().set7(AppConstants.STATUS.YES.getValue());
        else
            feeSettings.getNotifications().set7(AppConstants.STATUS.NO.getValue());

        presenter.updateFeeSettings(feeSettings, presenter.getRequestContext());
    }

    @Override
    public void onBackPressed() {
        // Back, Up and a successful save all return RESULT_OK with the current feeSettings. When
        // nothing was saved, that is the object as it was received.
        setResult(RESULT_OK, new Intent().putExtra("PARAM_FEE_SETTINGS", feeSettings));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_single_option, menu);

        // The shared single-option menu is reused here, and its only item is relabelled as Done.
        MenuItem item = menu.findItem(R.id.option_1);
        item.setTitle(R.string.done);

        return true;
    }

    @Override
    public void onDestroy() {
        // The presenter is null-checked because onDestroy can run after onCreate finished early,
        // before injection.
        if (presenter != null)
            presenter.onDetach();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // android.R.id.home is the toolbar's Up arrow, which was enabled in setupToolbar.
        if (id == android.R.id.home) {
            onBackPressed();

            return true;
        }

        if (id == R.id.option_1) {
            saveSettings();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
