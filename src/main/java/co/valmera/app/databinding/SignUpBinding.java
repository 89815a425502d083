/*
 * Looks up each view of the sign-up layout once in the constructor and keeps it as a final field,
 * so that screens read views instead of searching the hierarchy. It declares no observable fields
 * and no variables, so all of its binding hooks report no work and do nothing.
 */
package co.valmera.app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import co.valmera.vs.R;

/**
 * The data binding of the sign-up layout (activity_signup_v2), which binds no variables: its
 * views, looked up once. DataBindingUtil gets it from DataBinderMapperImpl.
 */
public class SignUpBinding extends ViewDataBinding {

    @NonNull
    public final ImageView ivBack;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final TextView tvSubtitle;
    @NonNull
    public final TextView tvLoggingInUsing;
    @NonNull
    public final LinearLayout layoutName;
    @NonNull
    public final EditText etName;
    @NonNull
    public final TextView tvErrorName;
    @NonNull
    public final LinearLayout layoutEmail;
    @NonNull
    public final EditText etEmail;
    @NonNull
    public final TextView tvErrorEmail;
    @NonNull
    public final LinearLayout layoutMobile;
    @NonNull
    public final TextView tvCountryCode;
    @NonNull
    public final EditText etMobile;
    @NonNull
    public final TextView tvErrorPhone;
    @NonNull
    public final Group groupParentLogin;
    @NonNull
    public final CheckBox cbParent;
    @NonNull
    public final ImageView ivParentLoginInfo;
    @NonNull
    public final TextView tvParentNote;
    @NonNull
    public final Button btnNext;
    @NonNull
    public final ProgressBar progressBar;

    public SignUpBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        // The third argument is the number of local observable fields, which is zero here;
        // onFieldChange below therefore never has a field to react to.
        super(bindingComponent, root, 0);
        // findViewById searches the root and all of its descendants, so nested views such as the
        // inputs inside the name, email and mobile rows are found directly.
        ivBack = root.findViewById(R.id.iv_back);
        tvTitle = root.findViewById(R.id.tv_title);
        tvSubtitle = root.findViewById(R.id.tv_subtitle);
        tvLoggingInUsing = root.findViewById(R.id.tv_logging_in_using);
        layoutName = root.findViewById(R.id.layout_name);
        etName = root.findViewById(R.id.et_name);
        tvErrorName = root.findViewById(R.id.tv_error_name);
        layoutEmail = root.findViewById(R.id.layout_email);
        etEmail = root.findViewById(R.id.et_email);
        tvErrorEmail = root.findViewById(R.id.tv_error_email);
        layoutMobile = root.findViewById(R.id.layout_mobile);
        tvCountryCode = root.findViewById(R.id.tv_country_code);
        etMobile = root.findViewById(R.id.et_mobile);
        tvErrorPhone = root.findViewById(R.id.tv_error_phone);
        // A ConstraintLayout Group carries no children of its own: changing its visibility changes
        // the visibility of every view it references.
        groupParentLogin = root.findViewById(R.id.group_parent_login);
        cbParent = root.findViewById(R.id.cb_parent);
        ivParentLoginInfo = root.findViewById(R.id.iv_parent_login_info);
        tvParentNote = root.findViewById(R.id.tv_parent_note);
        btnNext = root.findViewById(R.id.btn_next);
        progressBar = root.findViewById(R.id.progress_bar);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field is observed, so no change ever schedules a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Returning false tells the caller that this layout declares no variable with that id.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Nothing is ever invalidated, so executePendingBindings finds no pending work.
        return false;
    }
}
