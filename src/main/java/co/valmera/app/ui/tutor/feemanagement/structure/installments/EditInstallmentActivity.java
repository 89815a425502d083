/*
 * Lets the user edit one installment of a fee structure: its amount, its trigger (date of joining,
 * or a number of days or months after it) and that number. onCreate reads the installment, its
 * index and the tax settings from the launching intent, then binds the views and fills them. The
 * trigger choice lives in a bottom sheet whose radio listener updates both the installment and the
 * visible rows. Typing an amount recalculates the tax and total shown. Saving from the menu
 * validates the inputs, writes them into the installment and returns it, with its unchanged index,
 * as the activity result.
 */
package co.valmera.app.ui.tutor.feemanagement.structure.installments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.payments.structure.StructureInstalment;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import co.valmera.app.ui.base.ActivityComponent;

import java.util.Locale;

public class EditInstallmentActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.et_fee_amount)
    public EditText et_fee_amount;
    @BindView(R.id.tv_tax_amount_label)
    public TextView tv_tax_amount_label;
    @BindView(R.id.tv_tax_amount)
    public TextView tv_tax_amount;
    @BindView(R.id.tv_trigger_date)
    public TextView tv_trigger_date;
    @BindView(R.id.et_num_days_months)
    public EditText et_num_days_months;
    @BindView(R.id.tv_total_amount)
    public TextView tv_total_amount;
    @BindView(R.id.tv_no_of_days_months)
    public TextView tv_no_of_days_months;
    @BindView(R.id.ll_no_of_days_months)
    public LinearLayout ll_no_of_days_months;

    public BottomSheetDialog triggerDateDialog;

    /**
     * Tax mode and rate from the intent. updateTaxAmounts compares taxType with the FEE_TAX values
     * and uses taxValue as a percentage.
     */
    public int taxType;
    public float taxValue;
    /**
     * The index received from the caller, returned unchanged with the result.
     */
    public int installmentIndex;
    public StructureInstalment installment;
    /**
     * Stays at STATUS.NO unless the intent supplies PARAM_EZ_EMI_ALLOWED. saveInstallment applies
     * the minimum-fee rule only when this equals 1.
     */
    public int ezEmiAllowed = AppConstants.STATUS.NO.getValue();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_installment);
        // The index, the installment and both tax extras are required, while the EzCred flag is
        // optional. If any required extra is missing, nothing is bound and the screen closes after
        // showing a message.
        if (getIntent().hasExtra("PARAM_INDEX") && getIntent().hasExtra("PARAM_INSTALLMENT")
                && getIntent().hasExtra("PARAM_TAX_TYPE") && getIntent().hasExtra("PARAM_TAX_VALUE")) {
            taxType = getIntent().getIntExtra("PARAM_TAX_TYPE", -1);
            taxValue = getIntent().getFloatExtra("PARAM_TAX_VALUE", 0.0f);
            installmentIndex = getIntent().getIntExtra("PARAM_INDEX", -1);
            installment = getIntent().getParcelableExtra("PARAM_INSTALLMENT");
            ezEmiAllowed = getIntent().getIntExtra("PARAM_EZ_EMI_ALLOWED", AppConstants.STATUS.NO.getValue());
            // Views must be bound before initViews, which reads and writes them.
            bindViews();
            initViews();
        } else {
            showMessage(getString(R.string.error_displaying_data));
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_option, menu);
        menu.findItem(R.id.option_1).setTitle(R.string.save);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.option_1) {
            saveInstallment();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    @OnClick(R.id.ll_trigger_date)
    public void onTriggerDateClicked() {
        // The dialog is null until setupTriggerDialog runs inside initViews, so a tap before that
        // does nothing.
        if (triggerDateDialog != null)
            triggerDateDialog.show();
    }

    public final void saveInstallment() {
        // An empty days/months field is refused before the amount is checked.
        if (TextUtils.isEmpty(et_num_days_months.getText().toString())) {
            showSnackbar(getString(R.string.check_no_of_days_months));
            return;
        }

        double fee;
        try {
            fee = Double.parseDouble(et_fee_amount.getText().toString());
        } catch (NumberFormatException e) {
            // Unparseable text is treated as 0 so that it fails the minimum check below. For
            // example, "abc" gives 0 and shows the fee message.
            fee = 0;
        }
        if (fee < 1) {
            showSnackbar(getString(R.string.check_fee_amount));
            return;
        }

        // EzCred EMI only applies to fees of at least 15000
        if (ezEmiAllowed == 1) {
            String feeAmount = et_fee_amount.getText().toString();
            if (TextUtils.isEmpty(feeAmount) || Float.parseFloat(feeAmount) < 15000) {
                showSnackbar(getString(R.string.ezcred_not_applicable_for_fees_than_15000));
                return;
            }
        }

        // The amount already parsed successfully above, so this second parse cannot fail. The
        // installment object is modified in place.
        installment.setAmount(Double.parseDouble(et_fee_amount.getText().toString()));
        installment.setTriggerValue(Integer.parseInt(et_num_days_months.getText().toString()));

        // The caller gets back the same index it passed in, together with the updated installment.
        setResult(RESULT_OK, new Intent().putExtra("PARAM_INDEX", installmentIndex)
                .putExtra("PARAM_INSTALLMENT", installment));
        finish();
    }

    public final void bindViews() {
        // The ButterKnife unbinder is handed to the base class, and injection happens after
        // binding.
        setUnbinder(ButterKnife.bind(this));
        getActivityComponent().inject(this);
    }

    public final void setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.edit_instalment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void setupTriggerDialog() {
        // The sheet's content is built once here and reused each time the dialog is shown.
        triggerDateDialog = new BottomSheetDialog(this);
        View v = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_trigger_date, null);
        RadioGroup radioGroup = v.findViewById(R.id.radio_group_trigger_date);
        RadioButton doj = v.findViewById(R.id.radio_btn_doj);
        RadioButton doj_months = v.findViewById(R.id.radio_btn_doj_months);
        RadioButton doj_days = v.findViewById(R.id.radio_btn_doj_days);
        doj.setText(AppConstants.STRUCTURE_TRIGGER.DATE_OF_JOINING.getName());
        doj_months.setText(AppConstants.STRUCTURE_TRIGGER.NUMBER_OF_MONTHS_AFTER_DOJ.getName());
        doj_days.setText(AppConstants.STRUCTURE_TRIGGER.NUMBER_OF_DAYS_AFTER_DOJ.getName());
        // The listener is attached before the initial check below, so checking the saved trigger
        // runs onTriggerOptionChecked and sets the label, field and visibility to match. If the
        // trigger matches none of the three values, no button is checked and those views stay as
        // laid out.
        radioGroup.setOnCheckedChangeListener((checkedGroup, i) -> onTriggerOptionChecked(doj, doj_months, doj_days, checkedGroup, i));
        if (installment.getTrigger().equals(AppConstants.STRUCTURE_TRIGGER.DATE_OF_JOINING.getValue())) {
            doj.setChecked(true);
        } else if (installment.getTrigger().equals(AppConstants.STRUCTURE_TRIGGER.NUMBER_OF_MONTHS_AFTER_DOJ.getValue())) {
            doj_months.setChecked(true);
        } else if (installment.getTrigger().equals(AppConstants.STRUCTURE_TRIGGER.NUMBER_OF_DAYS_AFTER_DOJ.getValue())) {
            doj_days.setChecked(true);
        }
        TextView tv_cancel = v.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(view -> dismissTriggerDialog(view));
        triggerDateDialog.setContentView(v);
    }

    public final void initViews() {
        setupToolbar();
        setupTriggerDialog();
        // The amount is shown with two decimals in the English locale, so 1500.0 becomes
        // "1500.00".
        et_fee_amount.setText(String.format(Locale.ENGLISH, "%.2f", installment.getAmount()));
        // This runs after setupTriggerDialog, so the stored trigger value replaces the "0" that
        // the date-of-joining case writes.
        et_num_days_months.setText(String.valueOf(installment.getTriggerValue()));
        updateTaxAmounts(installment.getAmount());
        // The watcher is registered only after the initial setText, so filling the field does not
        // fire it. The initial tax comes from the explicit call above.
        et_fee_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty input, or partial input such as ".", leaves the previously shown tax and
                // total in place.
                if (TextUtils.isEmpty(editable.toString()))
                    return;

                double amount;
                try {
                    amount = Double.parseDouble(editable.toString());
                } catch (NumberFormatException e) {
                    return;
                }
                updateTaxAmounts(amount);
            }
        });
    }

    @SuppressLint("SetTextI18n")
    public final void updateTaxAmounts(Double amount) {
        if (amount == null)
            return;
        // With no tax, the tax shows 0 and the total equals the amount. With tax included, the
        // total is also the amount and the tax field shows a label instead of a number. A taxType
        // outside the three values changes nothing.
        if (taxType == AppConstants.FEE_TAX.NO_TAX.getValue()) {
            tv_tax_amount.setText("0");
            tv_total_amount.setText(String.format(Locale.ENGLISH, "%.2f", amount));
            tv_tax_amount_label.setText(R.string.tax_amount);
        } else if (taxType == AppConstants.FEE_TAX.FEES_INCLUDING_TAX.getValue()) {
            tv_tax_amount.setText(R.string.taxes_included);
            tv_total_amount.setText(String.format(Locale.ENGLISH, "%.2f", amount));
            tv_tax_amount_label.setText(R.string.tax_amount_inc);
        } else if (taxType == AppConstants.FEE_TAX.FEES_EXCLUDING_TAX.getValue()) {
            // Tax is taxValue percent of the amount, so taxValue 18 and amount 1000 give 180.00.
            // The total re-reads that text, giving 1000 + 180.00 = 1180.00. The English locale
            // keeps a dot as the decimal separator, so Float.valueOf can read the text back.
            tv_tax_amount.setText(String.format(Locale.ENGLISH, "%.2f", (taxValue / 100) * amount));
            tv_total_amount.setText(String.format(Locale.ENGLISH, "%.2f", amount + Float.valueOf(tv_tax_amount.getText().toString())));
            tv_tax_amount_label.setText(R.string.tax_amount_exc);
        }
    }

    private void dismissTriggerDialog(View view) {
        triggerDateDialog.dismiss();
    }

    private void onTriggerOptionChecked(RadioButton dojButton, RadioButton dojMonthsButton, RadioButton dojDaysButton, RadioGroup radioGroup, int i) {
        // The days and months options enable and show the count field. Date of joining forces the
        // count to 0, then disables and hides it. Every branch records the trigger on the
        // installment, and the sheet is dismissed afterwards in all cases.
        switch (i) {
            case R.id.radio_btn_doj_days:
                tv_trigger_date.setText(dojDaysButton.getText());
                installment.setTrigger(AppConstants.STRUCTURE_TRIGGER.NUMBER_OF_DAYS_AFTER_DOJ.getValue());
                et_num_days_months.setEnabled(true);
                ll_no_of_days_months.setVisibility(View.VISIBLE);
                tv_no_of_days_months.setVisibility(View.VISIBLE);
                break;
            case R.id.radio_btn_doj_months:
                tv_trigger_date.setText(dojMonthsButton.getText());
                installment.setTrigger(AppConstants.STRUCTURE_TRIGGER.NUMBER_OF_MONTHS_AFTER_DOJ.getValue());
                et_num_days_months.setEnabled(true);
                ll_no_of_days_months.setVisibility(View.VISIBLE);
                tv_no_of_days_months.setVisibility(View.VISIBLE);
                break;
            case R.id.radio_btn_doj:
                tv_trigger_date.setText(dojButton.getText());
                installment.setTrigger(AppConstants.STRUCTURE_TRIGGER.DATE_OF_JOINING.getValue());
                et_num_days_months.setText("0");
                et_num_days_months.setEnabled(false);
                ll_no_of_days_months.setVisibility(View.GONE);
                tv_no_of_days_months.setVisibility(View.GONE);
                break;
        }
        triggerDateDialog.dismiss();
    }
}
