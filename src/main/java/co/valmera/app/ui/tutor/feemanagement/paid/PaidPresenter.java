/*
 * Keeps the paid list's paging state and filters, and turns them into two requests: a page of paid
 * transactions and the received totals. The view sets the date range and search, calls
 * resetPagination, then calls fetchTransactions for page one and again for each further page while
 * hasMoreData is true. Only one page request runs at a time. The loading flag tracks it, and
 * pageRequest holds it so a reset can cancel it.
 */
package co.valmera.app.ui.tutor.feemanagement.paid;

import android.text.TextUtils;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Loads the paid fee instalments page by page under the date range and search last set, and the
 * totals received (in all, by cash and by card) under the same date range.
 */
public class PaidPresenter<V extends PaidView> extends BasePresenter<V> {

    static final int PAGE_SIZE = 20;

    /**
     * Null in any of these means no date bound or no search.
     */
    private String startDate, endDate, searchQuery;
    /**
     * The 1-based number of the next page to request, advanced only after a page arrives.
     */
    private int page = 1;
    private boolean loading;
    private boolean hasMore = true;
    private Disposable pageRequest;

    @Inject
    public PaidPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void setDateRange(String startDate, String endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public void setSearchQuery(String query) {
        // Null or empty clears the search; any other text is stored trimmed.
        searchQuery = TextUtils.isEmpty(query) ? null : query.trim();
    }

    public boolean isSearchByName() {
        return isTutorRole();
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean hasMoreData() {
        return hasMore;
    }

    public void resetPagination() {
        if (pageRequest != null) {
            // Removing it from the CompositeDisposable also disposes it, so the old page's
            // callbacks never run.
            getCompositeDisposable().remove(pageRequest);
            pageRequest = null;
        }
        loading = false;
        page = 1;
        hasMore = true;
    }

    public void fetchSummary() {
        // The summary request is not kept like pageRequest, so a reset does not cancel it.
        getCompositeDisposable().add(getDataManager().fetchPaidSummary(getDataManager().getFeeListUserId(), startDate, endDate, null)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(model -> {
                    if (isViewAttached()) getView().showSummary(model);
                }, this::onError));
    }

    /** The next page; ignored while one is loading. */
    public void fetchTransactions() {
        if (loading) return;
        loading = true;
        // getView() is used unchecked here, so this must only be called while the view is
        // attached.
        getView().showLoader();
        pageRequest = getDataManager().fetchFeeTransactions(AppConstants.FEE_TRANSACTION_STATUS.PAID.name(), getDataManager().getFeeListUserId(),
                        startDate, endDate, null, searchQuery, page, PAGE_SIZE)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(model -> {
                    loading = false;
                    // State is updated before the view check, so paging stays consistent even if
                    // the view has gone. A failed page leaves page unchanged and is requested
                    // again next time.
                    page++;
                    hasMore = model.hasMore();
                    if (!isViewAttached()) return;
                    getView().hideLoader();
                    getView().onTransactionsLoaded(model.getTransactions());
                }, throwable -> {
                    loading = false;
                    if (!isViewAttached()) return;
                    getView().hideLoader();
                    onError(throwable);
                });
        getCompositeDisposable().add(pageRequest);
    }

    private void onError(Throwable throwable) {
        if (!isViewAttached()) return;
        // Errors other than RetrofitException reach handleApiError as null, under one tag for both
        // requests.
        handleApiError(throwable instanceof RetrofitException ? (RetrofitException) throwable : null, null, "API_FEE_TRANSACTIONS");
    }
}
