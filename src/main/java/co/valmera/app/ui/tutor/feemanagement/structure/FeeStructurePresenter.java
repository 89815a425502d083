/*
 * Supplies the fee structure form with the tutor's fee settings, their batches and the EzCred EMI
 * switch. Fetching and updating the settings both end in onSettings. It caches the tax rate in
 * DataManager before telling the view, so getTaxPercent is current when onFeeSettingsFetching and
 * onFeeSettingsLoaded run. Batches come back separately through onBatchesLoaded. Every failure
 * goes through onError, which hides progress and passes the error on with a request tag.
 */
package co.valmera.app.ui.tutor.feemanagement.structure;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.payments.settings.FeeSettings;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.base.FeeRecordPresenterContract;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Backs the fee structure form: the tutor's fee settings (tax rate, EzCred flags), their batches,
 * and turning EzCred EMI on.
 */
public class FeeStructurePresenter<V extends FeeStructureView> extends BasePresenter<V> implements FeeRecordPresenterContract {

    @Inject
    public FeeStructurePresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    @Override
    public String getAuthToken() {
        return getDataManager().getAccessToken();
    }

    /** The cached tax percent, -1 until the fee settings are fetched. */
    public float getTaxPercent() {
        return getDataManager().getTaxRate();
    }

    @Override
    public void fetchFeeSettings(String authToken) {
        // The token passed in is sent with a Bearer prefix. No progress is shown here, though
        // onSettings hides it.
        getCompositeDisposable().add(getDataManager().fetchFeeSettingsRemote("Bearer " + authToken, null)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(this::onSettings, throwable -> onError(throwable, "API_FEE_SETTINGS")));
    }

    private void onSettings(FeeSettingsModel model) {
        if (!isViewAttached()) return;
        getView().hideProgress();
        // The tax rate is stored before the view callbacks, which read it back through
        // getTaxPercent.
        getDataManager().setTaxRate(model.getFeeSettings().getTax());
        getView().onFeeSettingsFetching();
        getView().onFeeSettingsLoaded(model);
    }

    public void fetchBatches(String authToken) {
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().fetchTutorBatches()
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(model -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    // Only the data part of the batches response reaches the view.
                    getView().onBatchesLoaded(model.getData());
                }, throwable -> onError(throwable, "API_TUTOR_BATCHES")));
    }

    /** The batch codes, comma-separated. */
    public String getBatchNames(ArrayList<BatchBaseModel> batches) {
        StringBuilder names = new StringBuilder();
        for (BatchBaseModel batch : batches) {
            // For example, codes A1 and B2 give "A1, B2"; an empty list gives an empty string.
            if (names.length() > 0) names.append(", ");
            names.append(batch.getBatchCode());
        }
        return names.toString();
    }

    /** Turns the tutor's EzCred EMI on or off (AppConstants.EZ_EMI_STATUS); the view gets the settings back. */
    public void updateEzEmiStatus(int feeSettingsId, int status, String authToken) {
        // Only the id and the EMI flag are set on the request. The response goes through
        // onSettings, so the cached tax rate is refreshed as well.
        FeeSettings settings = new FeeSettings();
        settings.setId(feeSettingsId);
        settings.setEzEMIAvailable(status);
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().updateFeeSettings(settings)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(this::onSettings, throwable -> onError(throwable, "API_UPDATE_FEE_SETTINGS")));
    }

    /** Opens the EzCred explanation, through a lead (for an instalment, or none). */
    public void openEzCreditInfo(Integer instalmentId) {
        // The instalment id may be null when there is no instalment.
        createLead(instalmentId);
    }

    private void onError(Throwable throwable, String tag) {
        if (!isViewAttached()) return;
        getView().hideProgress();
        // Errors other than RetrofitException are passed as null.
        handleApiError(throwable instanceof RetrofitException ? (RetrofitException) throwable : null, null, tag);
    }
}
