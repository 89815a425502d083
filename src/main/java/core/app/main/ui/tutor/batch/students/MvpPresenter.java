/*
 * Keeps the paging state for a batch's or course's student list and runs a tutor's actions on
 * those students, reporting results to a StudentsView. fetchPage refuses to run while a request is
 * out, after the last page, or when no view is attached. onPageLoaded advances the page and
 * recomputes hasMoreItems from the server's total count. resetPage disposes any request in flight
 * and returns to page 1 but leaves hasMoreItems, which setHasMoreItems sets separately. The
 * actions share runAction, which wraps one request in showProgress and hideProgress, hands a
 * success to a callback and sends failures to handleApiError.
 */
package core.app.main.ui.tutor.batch.students;

import android.os.Bundle;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.studentlist.StudentListModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Pages through a batch's or course's students (20 a page, with an optional search) and carries
 * out what a tutor does to them: answering join requests, removing a student and switching a
 * student between active and inactive.
 */
public class MvpPresenter<V extends StudentsView> extends BasePresenter<V> {

    /**
     * Sent as the page size and used to work out whether more pages remain.
     */
    static final int PAGE_SIZE = 20;

    /**
     * The next page to request, counted from 1.
     */
    private int page = 1;
    private boolean hasMoreItems = true;
    private boolean loading = false;
    private String searchQuery;
    /**
     * Kept so resetPage can dispose the request in flight; it is also added to the composite
     * disposable.
     */
    private Disposable pageRequest;

    @Inject
    public MvpPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    @Override
    public void onAttach(V mvpView) {
        super.onAttach(mvpView);
        // The view's data loader calls the view's own refreshStudentList.
        mvpView.setDataLoader(mvpView::refreshStudentList);
    }

    // region paging

    public boolean isLoading() {
        return loading;
    }

    public boolean hasMoreItems() {
        return hasMoreItems;
    }

    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
    }

    /** Back to the first page; a page still on its way is dropped. */
    public void resetPage() {
        page = 1;
        // A disposed request runs neither onPageLoaded nor onPageError, so loading is cleared
        // here; otherwise no later fetch would start.
        if (pageRequest != null) pageRequest.dispose();
        loading = false;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    /** Null shows everyone. */
    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public void fetchBatchStudents(String batchCode, String type) {
        if (batchCode == null) return;
        fetchPage(getDataManager().fetchBatchStudents(batchCode, type, activeStatus(), page, PAGE_SIZE, searchQuery));
    }

    public void fetchCourseStudents(int courseId, String type) {
        fetchPage(getDataManager().fetchCourseStudents(courseId, type, activeStatus(), page, PAGE_SIZE, searchQuery));
    }

    private int activeStatus() {
        // With no view attached, or when the view returns null, only active students are asked for
        // (the YES status).
        Integer active = isViewAttached() ? getView().isActive() : null;
        return active == null ? AppConstants.STATUS.YES.getValue() : active;
    }

    private void fetchPage(Single<StudentListModel> request) {
        if (loading || !hasMoreItems || !isViewAttached()) return;
        loading = true;
        getView().showLoading();
        // Captured so that onPageLoaded works from the page this request actually asked for.
        final int requestedPage = page;
        pageRequest = request
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> onPageLoaded(requestedPage, response), this::onPageError);
        getCompositeDisposable().add(pageRequest);
    }

    private void onPageLoaded(int requestedPage, StudentListModel response) {
        loading = false;
        if (!isViewAttached()) return;
        getView().hideLoading();
        StudentListModel.StudentList list = response.getData();
        // With no list, loading ends but the page and hasMoreItems stay as they were, so the next
        // fetch asks for the same page again.
        if (list == null) return;
        // For example, page 2 with 45 students gives 2*20=40<45, so more remain; page 3 gives 60,
        // which is not below 45, so paging stops.
        hasMoreItems = requestedPage * PAGE_SIZE < list.getStudentsCount();
        page = requestedPage + 1;
        getView().onStudentListLoaded(list);
    }

    private void onPageError(Throwable throwable) {
        loading = false;
        if (!isViewAttached()) return;
        getView().hideLoading();
        // Every failure is wrapped as a RetrofitException and handled under the batch-students
        // key.
        handleApiError(RetrofitException.from(throwable), new Bundle(), "API_BATCH_STUDENTS");
    }

    // endregion

    // region student actions

    /** Accepts or declines one join request; studentId -1 answers all of them. */
    public void handleJoinRequest(String batchCode, int studentId, boolean accept, boolean isLastRequest) {
        JsonObject body = new JsonObject();
        // -1 as studentId answers all pending requests, as the method comment says.
        body.addProperty("studentId", studentId);
        body.addProperty("accept", accept);
        runAction(getDataManager().handleJoinRequest(batchCode, body), response -> {
            getView().onRequestHandled(accept, isLastRequest);
            getView().onBatchUpdated();
        });
    }

    public void removeStudent(int studentId, String batchCode) {
        runAction(getDataManager().removeBatchStudent(batchCode, studentId), response -> {
            if (response.getMessage() != null) getView().showMessage(response.getMessage());
            getView().onBatchUpdated();
        });
    }

    /** Sets the student's status in the batch (AppConstants.STATUS YES active, NO inactive). */
    public void updateStudentStatus(int studentId, String batchCode, int isActive) {
        JsonObject body = new JsonObject();
        body.addProperty("isActive", isActive);
        runAction(getDataManager().updateBatchStudentStatus(batchCode, studentId, body), response -> {
            if (response.getMessage() != null) getView().showMessage(response.getMessage());
            getView().onBatchUpdated();
        });
    }

    private interface ActionResult {
        void onDone(BaseResponseModel response);
    }

    private void runAction(Single<BaseResponseModel> request, ActionResult result) {
        // With no view attached, nothing is sent and no progress is shown.
        if (!isViewAttached()) return;
        getView().showProgress();
        getCompositeDisposable().add(request
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    // The view is checked again because it may have detached while the request
                    // ran.
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    result.onDone(response);
                }, throwable -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    handleApiError(RetrofitException.from(throwable), new Bundle(), "API_STUDENT_ACTION");
                }));
    }

    // endregion

    // region who is asking

    public UserBaseModel getLoggedInUser() {
        return getUserModel();
    }

    public UserBaseModel getUserProfile() {
        return getUserModel();
    }

    public boolean isTutor() {
        return isTutorRole();
    }

    /** ownerId is a batch owner's tutor id. */
    public boolean isCurrentUser(int ownerId) {
        return isTutorRole() && ownerId == getDataManager().getTutorId();
    }

    public boolean isBatchOwner(int ownerId) {
        return isCurrentUser(ownerId);
    }

    /** Adding students and answering join requests are the tutors'. */
    public boolean isAddStudentEnabled() {
        return isTutorRole();
    }

    public ArrayList<HelpVideoData> getHelpVideos() {
        return getDataManager().getHelpVideos();
    }

    // endregion
}
