/*
 * Edits the name of a student or parent profile passed in through the launching intent, and its
 * mobile number only while that user has not signed up; it can also delete the profile's parent.
 * onCreate binds the views, injects and attaches the presenter, loads the profile and batch code
 * into it, then fills the form. Without a profile it shows an error and closes. Saving and
 * deletion go through the presenter. The view callbacks onProfileUpdated and onParentDeleted each
 * return RESULT_OK with an extra to the caller and finish.
 */
package co.valmera.app.ui.tutor.editstudentparent;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.common.utils.dialogs.ConfirmDeleteDialog;
import co.valmera.app.ui.common.utils.listeners.ConfirmDialogListener;
import app.main.core.ui.tutor.editstudentparent.MvpPresenter;
import app.main.core.ui.tutor.editstudentparent.MvpView;
import co.valmera.app.utils.AnalyticsManager;

import javax.inject.Inject;

public class EditStudentParentActivity extends BaseActivity implements MvpView {

    @BindView(R.id.et_name)
    public EditText et_name;

    @BindView(R.id.et_mobile_no)
    public EditText et_mobile_no;

    @BindView(R.id.ll_delete_parent)
    public LinearLayout ll_delete_parent;

    @Inject
    public MvpPresenter<MvpView> presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupInjection binds the views, and the presenter must be
        // injected before the profile is handed to it.
        setContentView(R.layout.activity_edit_student_parent);
        setupInjection();
        if (getIntent() != null && getIntent().getParcelableExtra("param_profile") != null) {
            presenter.setProfile(getIntent().getParcelableExtra("param_profile"));
            if (getIntent().getStringExtra("PARAM_BATCH_CODE") != null) {
                presenter.setBatchCode(getIntent().getStringExtra("PARAM_BATCH_CODE"));
            }
            if (getIntent().getBooleanExtra("param_is_student", false)) {
                // INVISIBLE rather than GONE hides the delete option for students while keeping
                // its space in the layout.
                ll_delete_parent.setVisibility(View.INVISIBLE);
            }
            setupViews();
        } else {
            showMessage(getString(R.string.profile_editing_error));
            finish();
        }
    }

    /**
     * The unbinder returned by ButterKnife goes to setUnbinder. Injection fills presenter, so
     * onAttach must come after it because presenter is null until then.
     */
    public final void setupInjection() {
        setUnbinder(ButterKnife.bind(this));
        getActivityComponent().inject(this);
        presenter.onAttach(this);
    }

    @Override
    public void onDestroy() {
        // Guards against a presenter that was never injected.
        if (presenter != null)
            presenter.onDetach();
        super.onDestroy();
    }

    /**
     * Requires the presenter to already hold a profile, as set in onCreate.
     */
    public final void setupViews() {
        setupToolbar();
        populateFields();

        // Only users who have not signed up yet may have their number changed
        if (presenter.getProfile().getSignedUp() == AppConstants.STATUS.NO.getValue()) {
            et_mobile_no.setEnabled(true);
            et_mobile_no.setTextColor(ContextCompat.getColor(this, R.color.black));
        } else {
            et_mobile_no.setEnabled(false);
            et_mobile_no.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText));
        }
    }

    public final void populateFields() {
        et_name.setText(presenter.getProfile().getName());
        // Show the number without its leading country code
        try {
            // For example, "005551234" shows as "5551234". A null or too-short number lands in the
            // catch and is shown unchanged.
            et_mobile_no.setText(presenter.getProfile().getMobile().substring(2));

        } catch (Exception ex) {
            et_mobile_no.setText(presenter.getProfile().getMobile());
        }

    }

    public final void setupToolbar() {
        Toolbar toolBar = findViewById(R.id.toolbar);
        toolBar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolBar);
        getSupportActionBar().setTitle(R.string.edit_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_option, menu);
        menu.findItem(R.id.option_1).setTitle(getString(R.string.save));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.option_1) {
            // The name is trimmed before saving. The mobile field shows the number without its
            // prefix, so the country_code string is added back in front. For a signed-up user,
            // whose field is disabled, null is passed instead.
            presenter.setName((String.valueOf(et_name.getText()).trim()));
            if (presenter.getProfile().getSignedUp() == AppConstants.STATUS.NO.getValue())
                presenter.setMobile(getString(R.string.country_code).concat(String.valueOf(et_mobile_no.getText())));
            else
                presenter.setMobile(null);
            presenter.updateProfile();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Initialises analytics with this activity and records the profile-update event.
     */
    @Override
    public void onLoadingStarted() {
        AnalyticsManager.getInstance().init(this);
        AppConstants.logEvent("Student Parent Profile Update");
    }

    @Override
    public void onProfileUpdated(String name, String mobile) {
        // Only the name and mobile go back to the caller, wrapped in a new UserBaseModel under
        // param_profile_updated.
        Intent intent = new Intent();
        UserBaseModel userBaseModel = new UserBaseModel();
        userBaseModel.setName(name);
        userBaseModel.setMobile(mobile);
        intent.putExtra("param_profile_updated", userBaseModel);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    @OnClick({R.id.ll_delete_parent, R.id.tv_delete_parent, R.id.iv_delete_parent})
    public void deleteParent() {
        showDeleteConfirmation();
    }

    public final void showDeleteConfirmation() {
        ConfirmDeleteDialog dialog = ConfirmDeleteDialog.newInstance(getString(R.string.cancel), getString(R.string.delete),
                getString(R.string.delete_parent_alert_msg), getString(R.string.delete_parent_confirmation_msg));
        dialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                // If the param_student_id extra is missing, 0 is sent as the student id.
                presenter.deleteParent(getIntent().getIntExtra("param_student_id", 0), presenter.getProfile().getParentId());
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        // The listener is set before show, so both buttons dismiss the dialog after their action.
        dialog.show(getSupportFragmentManager(), ConfirmDeleteDialog.TAG);
    }

    @Override
    public void onParentDeleted() {
        // The caller learns of the deletion through the param_parent_delete flag on the RESULT_OK
        // intent.
        Intent intent = new Intent();
        intent.putExtra("param_parent_delete", true);
        setResult(RESULT_OK, intent);
        finish();
    }
}
