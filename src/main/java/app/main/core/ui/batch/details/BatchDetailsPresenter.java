package app.main.core.ui.batch.details;

import android.os.Bundle;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.NetworkUtils;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Loads a batch (by code) for a student or parent, the order of its tabs, and whether a batch
 * video can be played.
 */
public class BatchDetailsPresenter<V extends BatchDetailsView> extends BasePresenter<V> {

    @Inject
    public BatchDetailsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void detachView() {
        onDetach();
    }

    /** The org runs its batches in offline mode: they load only while the device is online. */
    public boolean isOffline() {
        return getDataManager().hasFeature("isOfflineMode");
    }

    public boolean isNetworkAvailable() {
        return isViewAttached() && NetworkUtils.isConnected(getView().getContext());
    }

    /** The org shows its batches' video resources. */
    public boolean isResourcesEnabled() {
        return getDataManager().hasFeature("isResourcesEnabled");
    }

    public UserBaseModel getUser() {
        return getUserModel();
    }

    public void loadBatch(String batchCode) {
        if (!isViewAttached()) return;
        getView().setLoading(true);
        getCompositeDisposable().add(getDataManager().fetchBatchDetails(batchCode)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getView().setLoading(false);
                    if (response.getData() != null) getView().onBatchDetailLoaded(response.getData());
                }, throwable -> {
                    if (!isViewAttached()) return;
                    getView().setLoading(false);
                    handleApiError(RetrofitException.from(throwable), new Bundle(), "API_BATCH_DETAILS");
                }));
    }

    /** Without a tab order from the server the screen falls back to its own. */
    public void loadTabs(String batchCode) {
        getCompositeDisposable().add(getDataManager().fetchBatchTabs(batchCode)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(settings -> {
                    if (isViewAttached()) getView().onTabsOrderLoaded(settings);
                }, throwable -> {
                    if (isViewAttached()) getView().onTabsOrderLoaded(new BatchTabsOrderSettings());
                }));
    }

    /** Asks whether the batch video with this link is ready to play. */
    public void openVideoLink(String url, String batchCode) {
        if (!isViewAttached()) return;
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().fetchResourceStatus(batchCode, url)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(status -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    getView().onResourceStatus(status);
                }, throwable -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    handleApiError(RetrofitException.from(throwable), new Bundle(), "API_RESOURCE_STATUS");
                }));
    }
}
