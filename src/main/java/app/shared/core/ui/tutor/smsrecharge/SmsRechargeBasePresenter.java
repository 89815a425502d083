/*
 * Drives the credit recharge screen. fetchSmsDetails and fetchLiveStreamDetails load the SMS and
 * live-class details. rechargeSms and rechargeLiveStream send a completed payment's id, amount and
 * units so the units are credited. Each call shows progress first, runs on the io scheduler,
 * reports on the ui scheduler and is kept in the shared CompositeDisposable. Success and failure
 * both hide progress, but only while a view is attached.
 */
package app.shared.core.ui.tutor.smsrecharge;

import com.google.gson.JsonObject;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Buying SMS or live-class credits: the org's balance and prices, and, once the payment screen
 * reports a charged payment, crediting the units it paid for.
 */
public class SmsRechargeBasePresenter<V extends SmsRechargeView> extends BasePresenter<V> {

    @Inject
    public SmsRechargeBasePresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /** Credits are bought by the tutor who runs the org, not by faculty or other roles. */
    public boolean hasPermission() {
        // A faculty account gets false even though it has the tutor role; so does every role other
        // than tutor.
        return isTutorRole() && !isFacultyAccount();
    }

    public void fetchSmsDetails() {
        // getView() is called here without an attach check, so each fetch and recharge method
        // expects a view to be attached when it is called.
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().fetchSmsDetails()
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    // Only the data part of the reply reaches the view.
                    getView().showSmsDetails(response.getData());
                }, this::onError));
    }

    public void fetchLiveStreamDetails() {
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().fetchLiveStreamDetails()
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    // The whole reply reaches the view, unlike the SMS details.
                    getView().showLiveStreamDetails(response);
                }, this::onError));
    }

    /** amount in paise, as the payment screen charged it. */
    public void rechargeSms(String paymentId, long amount, long units) {
        getView().showProgress();
        // The request body is built by rechargeBody from the payment screen's values.
        getCompositeDisposable().add(getDataManager().rechargeSms(rechargeBody(paymentId, amount, units))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    getView().onSmsRechargeSuccess();
                }, this::onError));
    }

    public void rechargeLiveStream(String paymentId, long amount, long units) {
        getView().showProgress();
        // Uses the same body shape as rechargeSms, sent to the live-class recharge call.
        getCompositeDisposable().add(getDataManager().rechargeLiveStream(rechargeBody(paymentId, amount, units))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    getView().onLiveRechargeSuccess();
                }, this::onError));
    }

    /**
     * For example, paymentId "pay_1", amount 50000 paise and 500 units give
     * {"paymentId":"pay_1","amount":50000,"units":500}.
     */
    private JsonObject rechargeBody(String paymentId, long amount, long units) {
        JsonObject body = new JsonObject();
        body.addProperty("paymentId", paymentId);
        body.addProperty("amount", amount);
        body.addProperty("units", units);
        return body;
    }

    private void onError(Throwable throwable) {
        if (!isViewAttached()) return;
        getView().hideProgress();
        // Only a RetrofitException is passed on as such; any other throwable reaches
        // handleApiError as null, and no extras Bundle is passed.
        handleApiError(throwable instanceof RetrofitException ? (RetrofitException) throwable : null, null, "API_SMS_RECHARGE");
    }
}
