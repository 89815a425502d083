/*
 * Sends a tutor's fee settings to the server in one request and reports back through the view.
 * Progress is shown before the request and hidden on either outcome, provided the view is still
 * attached. A failure goes to the base presenter's API error handling under TAG_UPDATE, together
 * with the request context the caller passed in.
 */
package mobile.client.app.ui.tutor.fees.settings.notifications;

import android.os.Bundle;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.payments.settings.FeeSettings;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/** Saves a tutor's payment reminder choices (fee settings) on the server. */
public class PaymentNotificationsPresenter<V extends PaymentNotificationsView> extends BasePresenter<V> {

    /**
     * Names this request when its failure is handled.
     */
    static final String TAG_UPDATE = "API_UPDATE_FEE_SETTINGS";

    @Inject
    public PaymentNotificationsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /** What a retry of the last request needs. */
    public Bundle getRequestContext() {
        // A fresh empty Bundle on each call; nothing is put into it here.
        return new Bundle();
    }

    public void updateFeeSettings(FeeSettings feeSettings, Bundle requestContext) {
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().updateFeeSettings(feeSettings)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(model -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    getView().onFeeSettingsUpdated();
                }, throwable -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    // Throwables that are not RetrofitException reach the handler as null.
                    handleApiError(throwable instanceof RetrofitException ? (RetrofitException) throwable : null, requestContext, TAG_UPDATE);
                }));
    }
}
