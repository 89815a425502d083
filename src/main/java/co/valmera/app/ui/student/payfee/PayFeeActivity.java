/*
 * Takes the instalments passed in, shows their count and the total owed, and pays that total
 * through CommonOnlinePayActivity. The amount goes there in paise, with the instalment ids joined
 * by commas and a label. When that screen returns OK with a payment id, the id, the amount it
 * reports and the same instalment ids are sent to the server. Success closes this screen. The
 * transactions list is read once in onCreate and used for both the amount and the ids, so both
 * describe the same instalments.
 */
package co.valmera.app.ui.student.payfee;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity;
import co.valmera.app.utils.DateUtils2;
import co.valmera.vs.R;
import io.reactivex.disposables.CompositeDisposable;

/**
 * A student or parent pays fee instalments online: the total owed (tax added where fees exclude
 * it) is paid through CommonOnlinePayActivity, and the charged payment then settles the
 * instalments on the server; the screen closes with RESULT_OK. Extra "PARAM_TRANSACTIONS": the
 * FeeTransactions to pay.
 */
public class PayFeeActivity extends BaseActivity {

    public static final String PARAM_TRANSACTIONS = "PARAM_TRANSACTIONS";
    /** What the payment order is for, as the server matches it. */
    public static final String FEE_PAYMENT_LABEL = "Fee Payment";
    /**
     * Request code checked in onActivityResult to pick out this payment's result.
     */
    static final int REQUEST_PAY_ONLINE = 6009;

    public ArrayList<FeeTransaction> transactions;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_fee);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.pay_fees);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A null intent and a missing extra both leave transactions null, which closes the screen
        // just below.
        transactions = getIntent() == null ? null : getIntent().getParcelableArrayListExtra(PARAM_TRANSACTIONS);
        if (transactions == null || transactions.isEmpty()) {
            showMessageRes(R.string.error);
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_pay_fee_count)).setText(getResources().getQuantityString(R.plurals.instalments_to_pay, transactions.size(), transactions.size()));
        ((TextView) findViewById(R.id.tv_pay_fee_amount)).setText(String.format(Locale.ENGLISH, "%s%.2f", getString(R.string.rupee_symbol), getAmountDue()));
        Button pay = findViewById(R.id.btn_pay_fee);
        pay.setOnClickListener(view -> payOnline());
    }

    /** The total owed in rupees: each instalment with its own tax where fees exclude it. */
    public double getAmountDue() {
        double total = 0;
        for (FeeTransaction transaction : transactions) {
            // The tax is worked on each instalment's discounted amount, and the results are added
            // into a double total.
            total += DateUtils2.getAmountWithTax(transaction.getDiscountedAmount(), transaction.getTaxType(), transaction.getTaxValue());
        }
        return total;
    }

    public long getAmountDuePaise() {
        // Converts rupees to paise, rounding to the nearest paisa: 1180.5 gives 118050, and a
        // double total of 1180.4999999 still gives 118050 instead of losing a paisa to truncation.
        return Math.round(getAmountDue() * 100);
    }

    private List<Integer> transactionIds() {
        List<Integer> ids = new ArrayList<>();
        for (FeeTransaction transaction : transactions) ids.add(transaction.getId());
        return ids;
    }

    public void payOnline() {
        Intent intent = new Intent(this, CommonOnlinePayActivity.class);
        intent.putExtra(CommonOnlinePayActivity.PARAM_AMOUNT, getAmountDuePaise());
        // The ids go as one string such as "12,15,20".
        intent.putExtra(CommonOnlinePayActivity.PARAM_ID, TextUtils.join(",", transactionIds()));
        intent.putExtra(CommonOnlinePayActivity.PARAM_ID_LABEL, FEE_PAYMENT_LABEL);
        startActivityForResult(intent, REQUEST_PAY_ONLINE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, a result other than OK, or no data (for example the user backing
        // out of payment) is ignored, and the screen stays open to try again.
        if (requestCode != REQUEST_PAY_ONLINE || resultCode != RESULT_OK || data == null) return;
        String paymentId = data.getStringExtra(CommonOnlinePayActivity.PARAM_RAZORPAY_ID);
        // The amount sent to the server is the one the payment screen reports back, or 0 if it is
        // missing.
        long amount = data.getLongExtra(CommonOnlinePayActivity.PARAM_AMOUNT, 0L);
        // Without a payment id there is nothing to settle on the server.
        if (TextUtils.isEmpty(paymentId)) {
            showMessageRes(R.string.error);
            return;
        }
        showProgress();
        disposables.add(userRepository.payFeesOnline(paymentId, amount, transactionIds())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    hideProgress();
                    showMessageRes(R.string.fees_paid);
                    // RESULT_OK tells the caller the instalments were settled on the server.
                    setResult(RESULT_OK, new Intent());
                    finish();
                }, throwable -> {
                    hideProgress();
                    // Only a RetrofitException that carries a message is shown as it is. Any other
                    // failure gets the generic text.
                    String error = throwable instanceof RetrofitException ? ((RetrofitException) throwable).getError() : null;
                    if (error != null) onError(error);
                    else showMessageRes(R.string.api_default_error);
                }));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // dispose rather than clear, since the container is not used again after this.
        disposables.dispose();
        super.onDestroy();
    }
}
