/*
 * Loads the tutor's fee structure templates and deletes one by id, each as a single request whose
 * result goes back to the view. Both requests show progress first and hide it on either outcome
 * while the view is attached. A failed load goes to the view's onLoadError, while a failed delete
 * goes through the base presenter's API error handling with the caller's request context.
 */
package mobile.client.app.ui.tutor.fees.settings.structures;

import android.os.Bundle;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/** Lists the tutor's fee structure templates and deletes one. */
public class StructuresPresenter<V extends StructuresView> extends BasePresenter<V> {

    @Inject
    public StructuresPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /** What a retry of the last request needs. */
    public Bundle getRequestContext() {
        // A fresh empty Bundle on each call; nothing is put into it here.
        return new Bundle();
    }

    public void fetchFeeStructures(Bundle requestContext) {
        // Only the load calls onLoadingStarted; the delete shows progress alone.
        getView().onLoadingStarted();
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().fetchFeeStructures()
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(model -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    getView().onStructuresLoaded(model);
                }, throwable -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    // The throwable is not passed on, so the view learns only that the load
                    // failed.
                    getView().onLoadError();
                }));
    }

    public void deleteFeeStructure(int structureId, Bundle requestContext) {
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().deleteFeeStructure(structureId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    // The response body is not used; the id that was passed in is handed back to
                    // the view.
                    getView().onStructureDeleted(structureId);
                }, throwable -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    // Throwables that are not RetrofitException reach the handler as null, tagged
                    // as a delete.
                    handleApiError(throwable instanceof RetrofitException ? (RetrofitException) throwable : null, requestContext, "API_DELETE_FEE_STRUCTURE");
                }));
    }
}
