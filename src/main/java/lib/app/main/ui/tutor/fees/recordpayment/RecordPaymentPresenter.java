/*
 * Holds the instalment, payment mode, receipt date and notes the screen sets, and turns them into
 * one record-payment request. The amount comes from the instalment's discounted amount, its tax
 * type and the tax rate, with an unknown negative rate counted as zero. A recording flag stops a
 * second tap from sending a second request until the first succeeds or fails. A 409 answer means
 * the instalment was already paid, and the view is told to stop.
 */
package lib.app.main.ui.tutor.fees.recordpayment;

import com.google.gson.JsonObject;

import java.util.Calendar;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.rx.SchedulerProvider;
import co.valmera.vs.R;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Records an offline payment of one instalment: the amount owed (tax added where fees exclude it),
 * the mode, the receipt date and notes. The instalment is then marked paid on the server.
 */
public class RecordPaymentPresenter<V extends RecordPaymentView> extends BasePresenter<V> {

    private FeeTransaction feeTransaction;
    private Calendar receiptCalendar;
    private String notes;
    private AppConstants.FEE_PAYMENT_MODE paymentMode;
    /**
     * True from sending until the response or error arrives; recordPayment returns at once while
     * it is set.
     */
    private boolean recording;

    @Inject
    public RecordPaymentPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public FeeTransaction getFeeTransaction() {
        return feeTransaction;
    }

    public void setFeeTransaction(FeeTransaction feeTransaction) {
        this.feeTransaction = feeTransaction;
    }

    public Calendar getReceiptCalendar() {
        return receiptCalendar;
    }

    public void setReceiptCalendar(Calendar receiptCalendar) {
        this.receiptCalendar = receiptCalendar;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public AppConstants.FEE_PAYMENT_MODE getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(AppConstants.FEE_PAYMENT_MODE paymentMode) {
        this.paymentMode = paymentMode;
    }

    public AppConstants.RECORD_PAYMENT_TYPE getRecordPaymentType() {
        // Always FULL; this presenter offers no other type.
        return AppConstants.RECORD_PAYMENT_TYPE.FULL;
    }

    /** The tutor's tax percent, or -1 while unknown (fee settings are then fetched). */
    public float getTaxRate() {
        return getTutorLiveFlag();
    }

    /** What the instalment costs the payer, in rupees. */
    double getAmountDue() {
        // Math.max turns the -1 "unknown" rate into 0, so before fee settings arrive the amount is
        // computed without tax.
        return DateUtils2.getAmountWithTax(feeTransaction.getDiscountedAmount(), feeTransaction.getTaxType(), Math.max(0, getTaxRate()));
    }

    public void recordPayment(AppConstants.RECORD_PAYMENT_TYPE type) {
        // Calls made during a request, or before setFeeTransaction, do nothing and show nothing.
        if (recording || feeTransaction == null) return;
        // The payment mode is the only input checked here; when it is missing the user gets a
        // message and no request is made.
        if (paymentMode == null) {
            getView().showMessageRes(R.string.select_payment_mode);
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("type", type.getValue());
        // Rounded to two decimals: 1180.456 becomes Math.round(118045.6) = 118046, then 118046 /
        // 100.0 = 1180.46.
        body.addProperty("amount", Math.round(getAmountDue() * 100) / 100.0);
        body.addProperty("paymentMode", paymentMode.getName());
        // receiptCalendar must be set before recording; the date is sent as "yyyy-MM-dd".
        body.addProperty("receiptDate", DateUtils2.formatDate(receiptCalendar.getTime(), "yyyy-MM-dd"));
        body.addProperty("notes", notes);
        body.addProperty("sendSMS", feeTransaction.getSendSMS());
        body.addProperty("sendInvoice", feeTransaction.getSendInvoice());

        // Set only after every check has passed, so an early return never leaves the flag stuck.
        recording = true;
        getView().onLoadingStarted();
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().recordFeePayment(feeTransaction.getId(), body)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    // Cleared before the view check, so a response that lands after detach still
                    // lets a later attempt run.
                    recording = false;
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    getView().onPaymentRecorded(feeTransaction.getSendSMS(), feeTransaction.getSendInvoice());
                }, throwable -> {
                    recording = false;
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    // Only a RetrofitException keeps its details; any other throwable reaches the
                    // handler as null.
                    RetrofitException error = throwable instanceof RetrofitException ? (RetrofitException) throwable : null;
                    handleApiError(error, null, "API_RECORD_PAYMENT");
                    // The instalment was paid meanwhile: there is nothing left to record.
                    if (error != null && error.getKind() == RetrofitException.Kind.HTTP && error.getStatusCode() == 409) {
                        getView().onActionIgnored();
                    }
                }));
    }
}
