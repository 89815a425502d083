/*
 * Loads a batch's students for a StudentsView one page at a time and keeps the paging state
 * between calls. fetchStudents starts at most one request at a time. onPageLoaded advances the
 * page and works out from the total count whether more pages remain. resetPagination and
 * setRefreshing prepare the next load: the first rewinds to page 1, and the second marks the load
 * as a fresh one the view is told about.
 */
package shared.app.main.ui.tutor.batch.students;

import android.os.Bundle;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.studentlist.StudentListModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Pages through a batch's students, 20 at a time, for the add-students screen.
 */
public class MvpPresenter<V extends StudentsView> extends BasePresenter<V> {

    static final int PAGE_SIZE = 20;

    private int page = 1;
    private boolean hasNextPage = true;
    private boolean loading = false;
    private boolean refreshing = false;
    private Disposable pageRequest;

    @Inject
    public MvpPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean hasNextPage() {
        return hasNextPage;
    }

    /** Back to the first page; a page still on its way is dropped. */
    public void resetPagination() {
        page = 1;
        hasNextPage = true;
        loading = false;
        if (pageRequest != null) pageRequest.dispose();
    }

    /** The next load starts the list afresh; the view hears onDataRefreshed when it is back. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /** The next page of the batch's students of this type (AppConstants.BATCH_STUDENT_TYPE). */
    public void fetchStudents(String batchCode, String type) {
        // Nothing is requested without a batch code, while a page is loading, after the last page,
        // or with no view attached.
        if (batchCode == null || loading || !hasNextPage || !isViewAttached()) return;
        loading = true;
        // The page and the fresh flag are captured now, so the result is handled with the values
        // it was requested with.
        final boolean fresh = refreshing;
        final int requestedPage = page;
        Integer active = getView().isActive();
        getView().onLoadingChanged(true, fresh);
        pageRequest = getDataManager().fetchBatchStudents(batchCode, type,
                        active == null ? AppConstants.STATUS.YES.getValue() : active, requestedPage, PAGE_SIZE, null)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> onPageLoaded(requestedPage, fresh, response), throwable -> {
                    // On failure, page and hasNextPage stay as they were, so the next call asks
                    // for the same page; refreshing also stays set.
                    loading = false;
                    if (!isViewAttached()) return;
                    getView().onLoadingChanged(false, fresh);
                    handleApiError(RetrofitException.from(throwable), new Bundle(), "API_ADD_STUDENTS_LIST");
                });
        getCompositeDisposable().add(pageRequest);
    }

    private void onPageLoaded(int requestedPage, boolean fresh, StudentListModel response) {
        loading = false;
        if (fresh) refreshing = false;
        if (!isViewAttached()) return;
        getView().onLoadingChanged(false, fresh);
        StudentListModel.StudentList list = response.getData();
        if (list != null) {
            // For example, page 3 of 20 against 65 students gives 60 < 65, so more pages remain;
            // against 60 students it gives false.
            hasNextPage = requestedPage * PAGE_SIZE < list.getStudentsCount();
            page = requestedPage + 1;
            getView().onStudentsLoaded(list);
        } else {
            // A response without data ends paging until resetPagination is called.
            hasNextPage = false;
        }
        // onDataRefreshed comes after the page has been handed to the view.
        if (fresh) getView().onDataRefreshed();
    }

    public boolean isTutor() {
        return isTutorRole();
    }

    public UserBaseModel getUser() {
        return getUserModel();
    }

    public UserBaseModel getUserDetails() {
        return getUserModel();
    }
}
