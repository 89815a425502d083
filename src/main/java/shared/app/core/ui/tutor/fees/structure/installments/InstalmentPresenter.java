/*
 * Sends a fee structure to the server, either as a new structure or as an edit of a stored one,
 * and reports the saved result to a FeeStructureView. createFeeStructure and updateFeeStructure
 * each pick their API call and unwrap the response to its FeeStructure. They hand it to save,
 * which runs the request off the main thread, shows progress and routes success or failure to the
 * view. A result that arrives after the view has been detached is dropped.
 */
package shared.app.core.ui.tutor.fees.structure.installments;

import android.os.Bundle;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.payments.structure.FeeStructure;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

/** Saves a fee structure with its instalments: a new one, or an edit of a stored one. */
public class InstalmentPresenter<V extends FeeStructureView> extends BasePresenter<V> {

    @Inject
    public InstalmentPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /** What a retry of the save needs. */
    public Bundle getSaveParams() {
        return new Bundle();
    }

    public void createFeeStructure(FeeStructure feeStructure, Bundle params) {
        // created is true here, so a new structure whose saved copy has auto-structure set to YES
        // also triggers onFeeLinkOn.
        save(getDataManager().createFeeStructure(feeStructure).map(r -> r.getFeeStructure()), params, "API_CREATE_FEE_STRUCTURE", true, false);
    }

    public void updateFeeStructure(FeeStructure feeStructure, Bundle params, boolean isAutoChanged) {
        // An edit reaches onFeeLinkOn only when isAutoChanged is true; the same flag is also
        // passed to the API call.
        save(getDataManager().updateFeeStructure(feeStructure, isAutoChanged).map(r -> r.getFeeStructure()), params, "API_UPDATE_FEE_STRUCTURE", false, isAutoChanged);
    }

    private void save(Single<FeeStructure> request, Bundle params, String tag, boolean created, boolean isAutoChanged) {
        getView().onLoadingStarted();
        getView().showProgress();
        getCompositeDisposable().add(request
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(saved -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    // onFeeLinkOn comes before the created or edited callback. For example, an
                    // edit with isAutoChanged false gets only onStructureEdited, even when the
                    // saved structure has auto-structure YES.
                    if ((created || isAutoChanged) && saved.getAutoStructure() == AppConstants.STATUS.YES.getValue()) {
                        getView().onFeeLinkOn();
                    }
                    if (created) getView().onStructureCreated(saved);
                    else getView().onStructureEdited(saved);
                }, throwable -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    // A throwable that is not a RetrofitException is passed as null; the caller's
                    // params and this call's tag go along with it.
                    handleApiError(throwable instanceof RetrofitException ? (RetrofitException) throwable : null, params, tag);
                }));
    }
}
