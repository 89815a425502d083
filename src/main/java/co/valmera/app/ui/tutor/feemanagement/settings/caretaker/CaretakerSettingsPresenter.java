/*
 * Fetches the fee caretakers and adds one by mobile. Each call shows progress first and hides it
 * on success or failure. Both calls hand the view a full CaretakersModel, and failures go through
 * onError with a tag naming the request.
 */
package co.valmera.app.ui.tutor.feemanagement.settings.caretaker;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/** Loads the owner of the tutor's fees with their caretakers, and adds a caretaker by mobile. */
public class CaretakerSettingsPresenter<V extends CaretakerSettingsView> extends BasePresenter<V> {

    @Inject
    public CaretakerSettingsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchCaretakers() {
        // getView() is used unchecked, so the view must be attached before either method is
        // called.
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().fetchFeeCaretakers()
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(model -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    getView().onCaretakersLoaded(model);
                }, throwable -> onError(throwable, "API_FEE_CARETAKERS")));
    }

    public void addCaretaker(String mobile) {
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().addFeeCaretaker(mobile)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(model -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    getView().onCaretakerAdded(model);
                }, throwable -> onError(throwable, "API_ADD_FEE_CARETAKER")));
    }

    private void onError(Throwable throwable, String tag) {
        // When the view has gone, progress is not hidden and the error is dropped.
        if (!isViewAttached()) return;
        getView().hideProgress();
        // Errors other than RetrofitException are passed as null.
        handleApiError(throwable instanceof RetrofitException ? (RetrofitException) throwable : null, null, tag);
    }
}
