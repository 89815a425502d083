/*
 * Screen for adding or editing one fee-record instalment. The caller passes a tax type, a tax rate
 * and a date-of-joining string as intent extras, plus the existing instalment when editing.
 * onCreate checks those extras, then initViews sets up the toolbar, the status spinner and a text
 * watcher that recomputes the tax and total labels as the amount changes. populateFields then
 * copies an existing instalment into the form. The date picker cannot go earlier than the joining
 * date. onDoneClicked checks the input and fills either a new instalment or the passed-in one, and
 * returnResult sends it back with a result code that depends on the mode.
 */
package co.valmera.app.ui.tutor.feemanagement.feerecord.installments.addedit;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.payments.feerecord.FeeRecordInstalment;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

import co.valmera.app.ui.base.ActivityComponent;
import module.app.base.ui.common.components.dialogs.DatePickerDialogFragment;
import co.valmera.app.utils.DateUtils2;

import java.util.Calendar;
import java.util.Locale;

public class AddEditInstallmentActivity extends BaseActivity {

    @BindView(R.id.et_fee_amount)
    public EditText et_fee_amount;

    @BindView(R.id.tv_tax_amount_heading)
    public TextView tv_tax_amount_heading;

    @BindView(R.id.tv_tax_amount)
    public TextView tv_tax_amount;

    @BindView(R.id.tv_total_amount)
    public TextView tv_total_amount;

    @BindView(R.id.tv_select_date)
    public TextView tv_select_date;

    @BindView(R.id.et_notes)
    public EditText et_notes;

    @BindView(R.id.spinner_status)
    public Spinner spinner_status;

    /**
     * True when an instalment extra was supplied. It decides whether populateFields fills the
     * form, whether onDoneClicked creates a new object, and which result code is returned.
     */
    private boolean isEditMode;
    private FeeRecordInstalment instalment;
    private String dateOfJoining;
    private AppConstants.FEE_TAX feeTax;
    private float taxRate;
    /**
     * selectedDate starts as the current time and is replaced in edit mode or by the picker.
     * dateOfJoiningCalendar is the picker's minimum date.
     */
    private Calendar selectedDate, dateOfJoiningCalendar;
    /**
     * Defaults to NO when the caller omits the extra. A value of 1 turns on the minimum-amount
     * check in onDoneClicked.
     */
    private int ezEmiAvailable = AppConstants.STATUS.NO.getValue();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_installment);

        // A missing tax-rate extra reads as -1, which the int cast compares against. Any missing
        // required extra shows an error and closes the screen before any view is bound.
        if (getIntent() == null
                || getIntent().getSerializableExtra("param_tax_type") == null
                || (int) getIntent().getFloatExtra("param_tax_amount", -1) == -1
                || getIntent().getStringExtra("param_fee_record_doj") == null) {
            showMessageRes(R.string.error);
            finish();
            return;
        }

        feeTax = (AppConstants.FEE_TAX) getIntent().getSerializableExtra("param_tax_type");
        taxRate = getIntent().getFloatExtra("param_tax_amount", -1);
        dateOfJoining = getIntent().getStringExtra("param_fee_record_doj");
        ezEmiAvailable = getIntent().getIntExtra("PARAM_IS_EZ_EMI_AVAILABLE", AppConstants.STATUS.NO.getValue());

        if (getIntent().getParcelableExtra("param_instalment") != null) {
            instalment = getIntent().getParcelableExtra("param_instalment");
            isEditMode = true;
        } else {
            instalment = null;
            isEditMode = false;
        }

        // Views must be bound before initViews touches any view field.
        bindViews();
        initViews();
    }

    private void initViews() {
        setupToolbar();
        selectedDate = Calendar.getInstance();
        setupStatusSpinner();
        parseDateOfJoining();

        // The watcher is registered before populateFields, so setting the amount in edit mode also
        // fills the tax and total labels.
        et_fee_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                final String amount = String.valueOf(s);
                if (TextUtils.isEmpty(amount)) {
                    tv_tax_amount.setText("0");
                    tv_total_amount.setText("0");
                } else {
                    try {
                        double amountVal = Double.parseDouble(amount);
                        refreshAmounts(amountVal);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        populateFields();

    }


    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_cross);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.instalments);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    private void parseDateOfJoining() {
        dateOfJoiningCalendar = DateUtils2.parseToCalendar(dateOfJoining, getString(R.string.date_format_Z_gmt));
    }

    private void refreshAmounts(double amount) {
        updateTaxAndTotal(amount);
    }

    /**
     * Three tax types are handled, and any other value leaves the labels unchanged. For fees
     * excluding tax, the rate is a percentage added on top: with a rate of 18 and an amount of
     * 1000, tax is 180.00 and the total is 1180.00. The English locale makes the decimal separator
     * a dot.
     */
    private void updateTaxAndTotal(double amount) {
        if (feeTax == AppConstants.FEE_TAX.NO_TAX) {
            tv_tax_amount_heading.setText(feeTax.getName());
            tv_tax_amount.setText("0");
            tv_total_amount.setText(String.format(Locale.ENGLISH, "%.2f", amount));
        } else if (feeTax == AppConstants.FEE_TAX.FEES_INCLUDING_TAX) {
            tv_tax_amount_heading.setText(feeTax.getName());
            tv_tax_amount.setText(R.string.taxes_included);
            tv_total_amount.setText(String.format(Locale.ENGLISH, "%.2f", amount));
        } else if (feeTax == AppConstants.FEE_TAX.FEES_EXCLUDING_TAX) {
            tv_tax_amount_heading.setText(feeTax.getName());
            double taxAmount = taxRate * amount / 100D;

            tv_tax_amount.setText(String.format(Locale.ENGLISH, "%.2f", taxAmount));
            tv_total_amount.setText(String.format(Locale.ENGLISH, "%.2f", (amount + taxAmount)));
        }
    }

    private void setupStatusSpinner() {
        // The spinner shows the INSTALMENT_STATUS enum values directly. This lets onDoneClicked
        // cast the selected item back to the enum.
        ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, AppConstants.INSTALMENT_STATUS.values());
        spinner_status.setAdapter(adapter);
        spinner_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                hideKeyboard();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                hideKeyboard();
            }
        });
    }

    private void populateFields() {
        if (isEditMode) {
            et_fee_amount.setText(String.valueOf(instalment.getDiscountedAmount()));
            et_notes.setText(instalment.getRemarks());
            // The stored isActive flag is mapped to a status, and that status's index is used as
            // the spinner position. This relies on the index matching the enum order used by the
            // adapter.
            spinner_status.setSelection(AppConstants.INSTALMENT_STATUS.findStatusByValue(instalment.getIsActive()).getIndex());
            // Due dates are read as yyyy-MM-dd, the same pattern onDoneClicked writes back.
            selectedDate = DateUtils2.parseToCalendar(instalment.getDueDate(), "yyyy-MM-dd");
            updateDateLabel();
        }
    }

    private void updateDateLabel() {
        // The label stays empty until this runs, and onDoneClicked uses that to tell whether a
        // date was chosen.
        tv_select_date.setText(DateUtils2.formatDate(selectedDate.getTime(), "dd MMM yyyy"));
    }

    /**
     * Calendar.MONTH is zero-based, so month must arrive in that form. The time-of-day fields keep
     * whatever selectedDate already held.
     */
    private void onDatePicked(int year, int month, int date) {
        selectedDate.set(Calendar.YEAR, year);
        selectedDate.set(Calendar.MONTH, month);
        selectedDate.set(Calendar.DATE, date);
        updateDateLabel();
    }

    private void clearInputFocus() {
        et_notes.clearFocus();
        et_fee_amount.clearFocus();
        hideKeyboard();
    }

    /**
     * In edit mode the list position received from the caller (default 0) is echoed back so the
     * caller can locate the row. Add and edit use different result codes.
     */
    private void returnResult() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("param_instalment", instalment);

        if (isEditMode) {
            returnIntent.putExtra("param_list_pos", getIntent().getIntExtra("param_list_pos", 0));
            setResult(3631, returnIntent);
        } else
            setResult(3630, returnIntent);

        finish();
    }


    @OnClick(R.id.b_done)
    public void onDoneClicked() {
        // In add mode the date label stays empty until the user picks a date, even though
        // selectedDate already holds the current time.
        if (TextUtils.isEmpty(et_fee_amount.getText()))
            showSnackbar(getString(R.string.enter_exclamation));
        else if (TextUtils.isEmpty(tv_select_date.getText()))
            showSnackbar(getString(R.string.select_date_exclamation));
        else {
            double amount;
            try {
                amount = Double.parseDouble(String.valueOf(et_fee_amount.getText()));
            } catch (NumberFormatException e) {
                showSnackbar(getString(R.string.enter_exclamation));
                return;
            }
            // In edit mode the passed-in instalment is modified in place. A new instalment is
            // marked to exclude discount.
            if(!isEditMode) {
                instalment = new FeeRecordInstalment();
                instalment.setExcludeDiscount(true);
            }

            instalment.setDiscountedAmount(amount);
            instalment.setDueDate(DateUtils2.formatDate(selectedDate.getTime(), "yyyy-MM-dd"));
            // An empty notes field leaves any existing remarks unchanged.
            if (!TextUtils.isEmpty(et_notes.getText()))
                instalment.setRemarks(String.valueOf(et_notes.getText()));
            if ((AppConstants.INSTALMENT_STATUS) spinner_status.getSelectedItem() == AppConstants.INSTALMENT_STATUS.ACTIVE)
                instalment.setIsActive(1);
            else
                instalment.setIsActive(0);

            //EZCRED
            if (ezEmiAvailable == 1) {
                // When the EMI option is available, amounts below 15000 show a message and no
                // result is returned. The instalment fields above have already been updated by
                // this point.
                String fromValue = et_fee_amount.getText().toString();
                if (TextUtils.isEmpty(fromValue) || Float.parseFloat(fromValue) < 15000) {
                    showSnackbar(getString(R.string.ezcred_not_applicable_for_fees_than_15000));
                    return;
                }
            }
            returnResult();
        }
    }

    @OnClick({R.id.tv_select_date})
    public void onSelectDateTimeClicked() {
        clearInputFocus();
        DatePickerDialogFragment datePicker = new DatePickerDialogFragment();
        datePicker.setDate(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DATE));
        // Dates before the joining date cannot be picked.
        datePicker.setMinDate(dateOfJoiningCalendar.getTimeInMillis());
        datePicker.setDateSetListener((year, month, date) -> onDatePicked(year, month, date));
        datePicker.show(getSupportFragmentManager(), DatePickerDialogFragment.TAG);
    }

    private void bindViews() {
        // ButterKnife.bind fills the @BindView fields and wires the @OnClick handlers. The
        // returned unbinder is passed to setUnbinder.
        setUnbinder(ButterKnife.bind(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
