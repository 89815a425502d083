/*
 * Records a payment against one fee transaction that is passed in through the launching Intent.
 * onCreate binds views, injects the presenter and attaches itself as its view, then hands the
 * transaction and a receipt calendar set to now to the presenter. The screen shows the total, due
 * date, notes and receipt date, which all read from the presenter's state. The payment mode, the
 * date picker and the done button write back into that state. onDoneClicked hands the notes and
 * the two checkbox choices to the presenter. The result arrives in onPaymentRecorded, which logs
 * analytics, returns RESULT_OK and closes.
 */
package co.valmera.app.ui.tutor.feemanagement.recordpayment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.custom.NoDefaultSpinner;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

import co.valmera.app.ui.base.ActivityComponent;
import module.app.base.ui.common.components.dialogs.DatePickerDialogFragment;
import lib.app.main.ui.tutor.fees.recordpayment.RecordPaymentPresenter;
import lib.app.main.ui.tutor.fees.recordpayment.RecordPaymentView;
import co.valmera.app.utils.DateUtils;
import co.valmera.app.utils.AnalyticsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.inject.Inject;

public class RecordPaymentActivity extends BaseActivity implements RecordPaymentView {

    @BindView(R.id.cb_send_sms_payment_mode)
    public CheckBox cb_send_sms_payment_mode;

    @BindView(R.id.cb_send_invoice_receipt)
    public CheckBox cb_send_sms_receipt;

    @BindView(R.id.et_notes)
    public EditText et_notes;

    @BindView(R.id.tv_total_amount)
    public TextView tv_total_amount;

    @BindView(R.id.tv_select_payment_mode)
    public TextView tv_select_payment_mode;

    @BindView(R.id.spinner_payment_mode)
    public NoDefaultSpinner spinner_payment_mode;

    @BindView(R.id.tv_due_date)
    public TextView tv_due_date;

    @BindView(R.id.tv_receipt_date)
    public TextView tv_receipt_date;

    @Inject
    public RecordPaymentPresenter<RecordPaymentView> presenter;

    /**
     * The list order fixes the spinner positions, and setupPaymentModeSpinner maps a position back
     * to a mode through this same list.
     */
    public final ArrayList<String> getPaymentModeNames() {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(AppConstants.FEE_PAYMENT_MODE.CASH.getName());
        arrayList.add(AppConstants.FEE_PAYMENT_MODE.CARD.getName());
        arrayList.add(AppConstants.FEE_PAYMENT_MODE.CHEQUE.getName());
        arrayList.add(AppConstants.FEE_PAYMENT_MODE.DD.getName());
        arrayList.add(AppConstants.FEE_PAYMENT_MODE.OTHERS.getName());
        return arrayList;
    }

    // When fees exclude tax, the tax is added on top of the discounted amount.
    public final String getTotalAmountText() {
        // With tax excluded, a tax rate of 18 and a discounted amount of 1000 give 18 × 1000 / 100
        // + 1000 = 1180, shown as the rupee symbol followed by 1180.00. Otherwise the discounted
        // amount is shown as it is. Locale.ENGLISH keeps the decimal separator a dot.
        return this.presenter.getFeeTransaction().getTaxType() == AppConstants.FEE_TAX.FEES_EXCLUDING_TAX.getValue() ? String.format(Locale.ENGLISH, getString(R.string.rupee_symbol) + "%.2f", Double.valueOf((this.presenter.getTaxRate() * this.presenter.getFeeTransaction().getDiscountedAmount()) / 100.0d) + this.presenter.getFeeTransaction().getDiscountedAmount()) : String.format(Locale.ENGLISH, getString(R.string.rupee_symbol) + "%.2f", Double.valueOf(this.presenter.getFeeTransaction().getDiscountedAmount()));
    }

    public final void hideKeyboardAndClearNotesFocus() {
        this.et_notes.clearFocus();
        hideKeyboard();
    }

    public final void injectDependencies() {
        // Binding has to follow setContentView, because the views are looked up in the content
        // that has already been set.
        setUnbinder(ButterKnife.bind(this));
        getActivityComponent().inject(this);
        // The presenter exists only after injection, so attachView must come last.
        this.presenter.attachView(this);
    }

    public final void populateFeeDetails() {
        this.tv_total_amount.setText(getTotalAmountText());
        // The due date is converted from the pattern in the date_format_Z_gmt resource to a form
        // such as 05 March 2024.
        this.tv_due_date.setText(DateUtils.convertDate(this.presenter.getFeeTransaction().getDueDate(), getString(R.string.date_format_Z_gmt), "dd MMMM yyyy"));
        // Remarks that are empty are not copied into the notes field, so it keeps its hint.
        if (!TextUtils.isEmpty(this.presenter.getFeeTransaction().getRemarks())) {
            this.et_notes.setText(this.presenter.getFeeTransaction().getRemarks());
        }
        updateReceiptDateLabel();
    }

    public final void updateReceiptDateLabel() {
        this.tv_receipt_date.setText(DateUtils.formatDate(this.presenter.getReceiptCalendar().getTime(), "dd MMMM yyyy"));
    }

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    @Override
    public void onActionIgnored() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_payment);
        injectDependencies();
        // Without a fee transaction there is nothing to record, so the screen shows an error and
        // closes. The return keeps the steps below from running with no transaction.
        if (getIntent() == null || getIntent().getParcelableExtra("param_fee_transaction") == null) {
            showMessage(getString(R.string.eror_recording_payment));
            finish();
            return;
        }
        this.presenter.setFeeTransaction((FeeTransaction) getIntent().getParcelableExtra("param_fee_transaction"));
        // The receipt date starts as now, and the date picker later changes it in place.
        this.presenter.setReceiptCalendar(Calendar.getInstance());
        initFeeScreen();
    }

    @OnClick(R.id.b_done)
    public void onDoneClicked() {
        // An empty notes field is sent as null, not as an empty string.
        if (!TextUtils.isEmpty(this.et_notes.getText())) {
            this.presenter.setNotes(String.valueOf(this.et_notes.getText()));
        } else {
            this.presenter.setNotes(null);
        }
        this.presenter.getFeeTransaction().setSendSMS(this.cb_send_sms_payment_mode.isChecked());
        this.presenter.getFeeTransaction().setSendInvoice(this.cb_send_sms_receipt.isChecked());
        // The outcome comes back through onPaymentRecorded.
        this.presenter.recordPayment(this.presenter.getRecordPaymentType());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled here, and it closes the screen without a result.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    @Override
    public void onPaymentRecorded(boolean sendSms, boolean sendInvoice) {
        // Each flag logs one of its two events to both loggers, so every recorded payment logs
        // exactly two events.
        if (sendSms) {
            AppConstants.logEvent("Payment recorded SMS");
            AppConstants.logEventWithContext(this, "Payment recorded SMS");
        } else {
            AppConstants.logEvent("Payment recorded Non SMS");
            AppConstants.logEventWithContext(this, "Payment recorded Non SMS");
        }
        if (sendInvoice) {
            AppConstants.logEvent("Payment record invoice");
            AppConstants.logEventWithContext(this, "Payment record invoice");
        } else {
            AppConstants.logEvent("Payment record non invoice");
            AppConstants.logEventWithContext(this, "Payment record non invoice");
        }
        // -1 is RESULT_OK, so the caller can tell that a payment was saved.
        setResult(-1, new Intent());
        finish();
    }

    @OnClick(R.id.tv_receipt_date)
    public void onReceiptDateChangeClicked() {
        DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH.
        datePickerDialogFragment.setInitialDate(this.presenter.getReceiptCalendar().get(1), this.presenter.getReceiptCalendar().get(2), this.presenter.getReceiptCalendar().get(5));
        // A minimum of 0 ms since the epoch sets no practical lower limit on the receipt date.
        datePickerDialogFragment.setMinDate(0L);
        datePickerDialogFragment.setOnDateSetListener((year, monthOfYear, dayOfMonth) -> setReceiptDate(year, monthOfYear, dayOfMonth));
        datePickerDialogFragment.show(getSupportFragmentManager(), DatePickerDialogFragment.TAG);
    }

    @OnClick(R.id.tv_select_payment_mode)
    public void onShowSpinnerClicked() {
        // The label opens the spinner's dropdown, so it acts as the visible control for the
        // spinner.
        this.spinner_payment_mode.performClick();
    }

    @Override
    public void onFeeSettingsFetching() {
        populateFeeDetails();
        setupPaymentModeSpinner();
    }

    @Override
    public void onLoadingStarted() {
        AnalyticsManager.getInstance().trackActivity(this);
        AppConstants.logEvent("Fee Payment Recorded");
    }

    /**
     * The presenter's calendar is changed in place, so its time-of-day fields keep their values
     * and the presenter sees the new date without being passed it again.
     */
    private void setReceiptDate(int year, int monthOfYear, int dayOfMonth) {
        this.presenter.getReceiptCalendar().set(1, year);
        this.presenter.getReceiptCalendar().set(2, monthOfYear);
        this.presenter.getReceiptCalendar().set(5, dayOfMonth);
        updateReceiptDateLabel();
    }

    /**
     * Static entry point that the anonymous spinner listener calls to close the keyboard.
     */
    public static void clearFocusAndHideKeyboard(RecordPaymentActivity obj) {
        obj.hideKeyboardAndClearNotesFocus();
    }

    public final void initFeeScreen() {
        setupToolbar();
        // A tax rate of -1 skips filling the screen here. The fields are then filled only when
        // onFeeSettingsFetching is called through the view interface.
        if (this.presenter.getTaxRate() != -1.0f) {
            onFeeSettingsFetching();
        }
    }

    public final void setupPaymentModeSpinner() {
        final ArrayList<String> paymentModeNames = getPaymentModeNames();
        this.spinner_payment_mode.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, paymentModeNames));
        this.spinner_payment_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a mode closes the keyboard and takes focus off the notes field first.
                RecordPaymentActivity.clearFocusAndHideKeyboard(RecordPaymentActivity.this);
                // position indexes the same list that backs the adapter, so its name maps back to
                // the enum through valueOfName.
                RecordPaymentActivity.this.presenter.setPaymentMode(AppConstants.FEE_PAYMENT_MODE.valueOfName(paymentModeNames.get(position)));
                // The label shows the name read back from the presenter, not the raw list entry.
                RecordPaymentActivity.this.tv_select_payment_mode.setText(RecordPaymentActivity.this.presenter.getPaymentMode().getName());
            }

            @Override
            public void onNothingSelected(AdapterView<?> view) {
            }
        });
    }

    public final void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null only after setSupportActionBar above.
        getSupportActionBar().setTitle(R.string.layout_bottom_sheet_unpaid_upcoming_details_tv_record_payment_text);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
