package co.valmera.app.ui.tutor.feemanagement.feerecord.installments;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import butterknife.ButterKnife;
import co.valmera.app.data.model.payments.feerecord.FeeRecord;
import co.valmera.app.data.model.payments.feerecord.FeeRecordInstalment;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.feemanagement.feerecord.installments.addedit.AddEditInstallmentActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DateUtils2;
import co.valmera.vs.R;
import io.reactivex.disposables.CompositeDisposable;

/**
 * A fee record's instalments: the record's amounts and one row per instalment. The tutor adds,
 * edits (AddEditInstallmentActivity) and deletes unpaid ones, then saves them all; the screen then
 * closes with RESULT_OK. Extra "param_fee_record": a FeeRecord, of which only the id is read.
 */
public class PaymentsInstallmentsActivity extends BaseActivity implements PaymentsInstallmentsAdapter.InstalmentActionListener {

    static final int REQUEST_ADD_EDIT = 3632;
    static final int RESULT_ADDED = 3630;
    static final int RESULT_EDITED = 3631;

    public TextView tv_fee_record_student_name;
    public TextView tv_fee_record_total_structure_fee;
    public TextView tv_fee_record_total_fee;
    public TextView tv_fee_record_discount;
    public TextView tv_fee_record_tax_heading;
    public TextView tv_fee_record_tax_value;
    public TextView tv_fee_record_name;
    public TextView tv_fee_record_amount_paid;
    public TextView tv_fee_record_discounted_amount;
    public RecyclerView rv_fee_record_instalments;

    public FeeRecord feeRecord;
    public final ArrayList<FeeRecordInstalment> instalments = new ArrayList<>();
    public PaymentsInstallmentsAdapter adapter;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payments_installments);
        setUnbinder(ButterKnife.bind(this));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.instalments);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rv_fee_record_instalments.setLayoutManager(new LinearLayoutManager(this));

        FeeRecord passed = getIntent() == null ? null : getIntent().getParcelableExtra("param_fee_record");
        if (passed == null) {
            showMessageRes(R.string.error);
            finish();
            return;
        }
        fetchFeeRecord(passed.getId());
    }

    private void fetchFeeRecord(int recordId) {
        showProgress();
        disposables.add(userRepository.fetchFeeRecord(recordId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(model -> {
                    hideProgress();
                    if (model.getData() == null) {
                        showMessageRes(R.string.error);
                        finish();
                        return;
                    }
                    showFeeRecord(model.getData());
                }, this::onRequestFailed));
    }

    public void showFeeRecord(FeeRecord record) {
        feeRecord = record;
        instalments.clear();
        if (record.getInstalments() != null) instalments.addAll(record.getInstalments());
        tv_fee_record_student_name.setText(record.getStudentName());
        tv_fee_record_name.setText(record.getName());
        tv_fee_record_total_structure_fee.setText(rupees(record.getTotalStructureFee()));
        tv_fee_record_discount.setText(rupees(record.getDiscount()));
        tv_fee_record_amount_paid.setText(rupees(record.getAmountPaid()));
        AppConstants.FEE_TAX feeTax = AppConstants.FEE_TAX.valueOfTax(record.getTaxType());
        tv_fee_record_tax_heading.setText(feeTax.getName());
        adapter = new PaymentsInstallmentsAdapter(this, instalments, record.getTaxType(), record.getTaxValue(), record.getDiscount() > 0);
        adapter.setListener(this);
        rv_fee_record_instalments.setAdapter(adapter);
        updateTotals();
    }

    /** The record's totals as the instalments now stand. */
    public void updateTotals() {
        double sum = 0;
        for (FeeRecordInstalment instalment : instalments) sum += instalment.getDiscountedAmount();
        double tax = AppConstants.FEE_TAX.valueOfTax(feeRecord.getTaxType()) == AppConstants.FEE_TAX.FEES_EXCLUDING_TAX
                ? sum * feeRecord.getTaxValue() / 100d : 0;
        tv_fee_record_discounted_amount.setText(rupees(sum));
        tv_fee_record_tax_value.setText(rupees(tax));
        tv_fee_record_total_fee.setText(rupees(sum + tax));
    }

    private String rupees(double amount) {
        return String.format(Locale.ENGLISH, "%s%.2f", getString(R.string.rupee_symbol), amount);
    }

    private Intent addEditIntent() {
        Intent intent = new Intent(this, AddEditInstallmentActivity.class);
        intent.putExtra("param_tax_type", AppConstants.FEE_TAX.valueOfTax(feeRecord.getTaxType()));
        intent.putExtra("param_tax_amount", feeRecord.getTaxValue());
        intent.putExtra("param_fee_record_doj", feeRecord.getDateOfJoining());
        intent.putExtra("PARAM_IS_EZ_EMI_AVAILABLE", feeRecord.getEzEMIAvailable());
        return intent;
    }

    public void onAddInstalmentClicked() {
        if (feeRecord == null) return;
        startActivityForResult(addEditIntent(), REQUEST_ADD_EDIT);
    }

    @Override
    public void onEditInstalment(int position, FeeRecordInstalment feeRecordInstalment) {
        Intent intent = addEditIntent();
        intent.putExtra("param_instalment", feeRecordInstalment);
        intent.putExtra("param_list_pos", position);
        startActivityForResult(intent, REQUEST_ADD_EDIT);
    }

    /** A paid instalment's receipt: what was paid and when. */
    @Override
    public void onDownloadInstalment(int position, FeeRecordInstalment feeRecordInstalment) {
        String receiptDate = DateUtils2.convertDateFormat(feeRecordInstalment.getReceiptDate(), "yyyy-MM-dd", "dd MMM yyyy");
        new AlertDialog.Builder(this)
                .setTitle(R.string.receipt)
                .setMessage(getString(R.string.receipt_text, position + 1, rupees(DateUtils2.getAmountWithTax(
                        feeRecordInstalment.getDiscountedAmount(), feeRecord.getTaxType(), feeRecordInstalment.getTaxValue())),
                        receiptDate == null ? feeRecordInstalment.getReceiptDate() : receiptDate))
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Override
    public void onDeleteInstalment(int position, FeeRecordInstalment feeRecordInstalment) {
        instalments.remove(position);
        adapter.notifyItemRemoved(position);
        adapter.notifyItemRangeChanged(position, instalments.size() - position);
        updateTotals();
    }

    @Override
    public void onViewRemarks(String remarks) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.notes)
                .setMessage(remarks)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_ADD_EDIT || data == null) return;
        FeeRecordInstalment instalment = data.getParcelableExtra("param_instalment");
        if (instalment == null) return;
        if (resultCode == RESULT_ADDED) {
            instalments.add(instalment);
            adapter.notifyItemInserted(instalments.size() - 1);
        } else if (resultCode == RESULT_EDITED) {
            int position = data.getIntExtra("param_list_pos", -1);
            if (position < 0 || position >= instalments.size()) return;
            instalments.set(position, instalment);
            adapter.notifyItemChanged(position);
        }
        updateTotals();
    }

    public void onSaveClicked() {
        if (feeRecord == null) return;
        showProgress();
        disposables.add(userRepository.updateFeeRecordInstalments(feeRecord.getId(), instalments)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(model -> {
                    hideProgress();
                    showMessageRes(R.string.instalments_saved);
                    setResult(RESULT_OK, new Intent());
                    finish();
                }, this::onRequestFailed));
    }

    private void onRequestFailed(Throwable throwable) {
        hideProgress();
        String error = throwable instanceof RetrofitException ? ((RetrofitException) throwable).getError() : null;
        if (error != null) onError(error);
        else showMessageRes(R.string.api_default_error);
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
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }
}
