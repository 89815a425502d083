package com.app.core.ui.feature.fees.unpaid;

import android.text.TextUtils;

import java.util.HashSet;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.tutor.feemanagement.UnpaidUpcomingAdapter;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.rx.SchedulerProvider;
import co.valmera.vs.R;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Loads the unpaid fee instalments page by page under the filters last pushed (dates, batches,
 * search), the outstanding total, the tutor's batches for the filter, and sends reminders.
 */
public class UnpaidPresenter<V extends UnpaidView> extends BasePresenter<V> implements UnpaidUpcomingAdapter.TaxRateSource {

    static final int PAGE_SIZE = 20;

    private String startDate, endDate, searchQuery;
    private int userId = -1;
    private final HashSet<Integer> batchIds = new HashSet<>();
    private int page = 1;
    private boolean loading;
    private boolean hasMore = true;
    private boolean batchesRequested;
    private Disposable pageRequest;

    @Inject
    public UnpaidPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    @Override
    public void onAttach(V mvpView) {
        super.onAttach(mvpView);
        mvpView.setDataLoader(() -> fetchSummary(getUserId()));
    }

    public void detachView() {
        onDetach();
    }

    /**
     * Whose fees are listed: the tutor's or student's own user id; for a parent, the selected
     * child's (-1 when none is linked).
     */
    public int getUserId() {
        return getDataManager().getFeeListUserId();
    }

    public void fetchSummary(int userId) {
        getCompositeDisposable().add(getDataManager().fetchUnpaidSummary(userId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(model -> {
                    if (isViewAttached()) getView().showSummary(model);
                }, this::onError));
    }

    /** The filters every later page is fetched with. */
    public void updateFilters(String startDate, String endDate, int userId, HashSet<Integer> batchIds) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.userId = userId;
        this.batchIds.clear();
        if (batchIds != null) this.batchIds.addAll(batchIds);
    }

    /** The next page under the given filters; ignored while a page is loading. */
    public void fetchTransactions(String startDate, String endDate, int userId, HashSet<Integer> batchIds) {
        if (loading) return;
        updateFilters(startDate, endDate, userId, batchIds);
        if (!batchesRequested && isTutorRole()) {
            batchesRequested = true;
            fetchBatches();
        }
        loading = true;
        getView().showLoader();
        pageRequest = getDataManager().fetchFeeTransactions(AppConstants.FEE_TRANSACTION_STATUS.UNPAID.name(), this.userId,
                        this.startDate, this.endDate, joinIds(this.batchIds), searchQuery, page, PAGE_SIZE)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(model -> {
                    loading = false;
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

    private void fetchBatches() {
        getCompositeDisposable().add(getDataManager().fetchFeeBatches()
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(model -> {
                    if (isViewAttached()) getView().onBatchesLoaded(model.getBatches());
                }, this::onError));
    }

    /** Back to the first page; a page still loading is dropped. */
    public void resetPagination() {
        if (pageRequest != null) {
            getCompositeDisposable().remove(pageRequest);
            pageRequest = null;
        }
        loading = false;
        page = 1;
        hasMore = true;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean hasMoreData() {
        return hasMore;
    }

    /** A parent's list is already one child's, so the batch filter is not offered. */
    public boolean isBatchFilterEnabled() {
        return isParentRole();
    }

    public boolean isStudentUser() {
        return isStudentRole();
    }

    /** Tutors search by fee or student name; students and parents by fee name only. */
    public boolean isSearchByName() {
        return isTutorRole();
    }

    public void setSearchQuery(String query) {
        searchQuery = TextUtils.isEmpty(query) ? null : query.trim();
    }

    public void sendReminder(int userFeeId, int transactionId, int userId) {
        getView().setLoading(true);
        getCompositeDisposable().add(getDataManager().sendFeeReminder(userFeeId, transactionId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getView().setLoading(false);
                    getView().showToastMessage(R.string.reminder_sent);
                }, throwable -> {
                    if (!isViewAttached()) return;
                    getView().setLoading(false);
                    onError(throwable);
                }));
    }

    /** The tutor's tax percent; 0 until fee settings arrive (they are fetched on the first ask). */
    @Override
    public float getTaxRate() {
        float rate = getTutorLiveFlag();
        return rate < 0 ? 0 : rate;
    }

    private void onError(Throwable throwable) {
        if (!isViewAttached()) return;
        handleApiError(throwable instanceof RetrofitException ? (RetrofitException) throwable : null, null, "API_FEE_TRANSACTIONS");
    }

    static String joinIds(HashSet<Integer> ids) {
        return ids == null || ids.isEmpty() ? null : TextUtils.join(",", ids);
    }
}
