/*
 * Drives a tutor's test details screen: it fetches a batch test's statistics, uploads marks either
 * per student or per section, and deletes the test. fetchTestStats stores the test id and the
 * number of students who appeared. Both upload methods post to that stored id, and
 * uploadStudentMarks uses the stored count to tell a first upload from an edit, so stats must be
 * fetched before any upload. Every request runs on the io scheduler and reports on the ui one, and
 * its result is ignored once the view is detached.
 */
package shared.app.core.ui.tutor.testdetails;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.tests.TestSections;
import co.valmera.app.data.model.tests.stats.StudentMarks;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Loads a test's statistics, saves its marks (student-wise or section-wise) and deletes it. The
 * test is the one whose stats were fetched last.
 */
public class TestDetailsPresenter<V extends TestDetailsView> extends BasePresenter<V> {

    /**
     * Set only by fetchTestStats; both upload methods send their marks for this id, since neither
     * takes one as a parameter.
     */
    private int batchTestId;
    /**
     * The appeared count from the last stats response; a value of 0 marks the next student-marks
     * upload as a first upload.
     */
    private int appearedStudents;

    @Inject
    public TestDetailsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchTestStats(int batchTestId, String batchCode, boolean showProgress) {
        // Stored before the request goes out, so the id changes even when the fetch then fails.
        this.batchTestId = batchTestId;
        if (showProgress) getView().showProgress();
        getCompositeDisposable().add(getDataManager().fetchBatchTestStats(batchTestId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    // A response without data is treated as an error, and appearedStudents keeps
                    // its previous value.
                    if (response.getData() == null) {
                        getView().onStatsError();
                        return;
                    }
                    appearedStudents = response.getData().getAppearedStudents();
                    getView().onStatsLoaded(response.getData());
                }, throwable -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    getView().onStatsError();
                }));
    }

    public void deleteTest(int batchTestId, String batchCode) {
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().deleteBatchTest(batchTestId, batchCode)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    // The tracking callback is called before onTestDeleted.
                    getView().onTestDeleteTracked();
                    getView().onTestDeleted();
                }, this::onError));
    }

    public void uploadSectionMarks(int totalStudents, ArrayList<TestSections> sectionMarks, int attendeesNumber) {
        JsonObject body = new JsonObject();
        body.addProperty("totalStudents", totalStudents);
        body.addProperty("attendees", attendeesNumber);
        // The section marks are serialised by Gson as they are, under "sections", next to the two
        // counts.
        body.add("sections", getGson().toJsonTree(sectionMarks));
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().uploadTestSectionMarks(batchTestId, body)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    getView().onTestDataUpdated();
                }, this::onError));
    }

    /** paidIds: the students whose result SMS is paid for; they are texted when isSms. */
    public void uploadStudentMarks(int totalStudents, int appearingStudents, ArrayList<StudentMarks> studentMarks, boolean isSms, HashSet<Integer> paidIds) {
        JsonObject body = new JsonObject();
        body.addProperty("totalStudents", totalStudents);
        body.addProperty("appearingStudents", appearingStudents);
        body.addProperty("sendSms", isSms);
        JsonArray paid = new JsonArray();
        // A null set still sends paidIds, as an empty array.
        if (paidIds != null) for (Integer id : paidIds) paid.add(id);
        body.add("paidIds", paid);
        body.add("studentMarks", getGson().toJsonTree(studentMarks));
        // Taken before the request, from the last fetched stats. For example, 0 appeared gives
        // onUploadOfflineMarksTracked and 12 gives onEditOfflineMarksTracked. Only fetchTestStats
        // changes appearedStudents; the upload does not.
        final boolean firstUpload = appearedStudents == 0;
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().uploadTestMarks(batchTestId, body)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    if (firstUpload) getView().onUploadOfflineMarksTracked();
                    else getView().onEditOfflineMarksTracked();
                    getView().onMarksUploaded(isSms);
                }, this::onError));
    }

    /**
     * A premium tutor's edits are held to the batch owner's plan (a co-owner on a batch whose owner
     * is not premium); a basic tutor works on their own batches freely.
     */
    public boolean isPremiumCheckRequired() {
        // True only for the tutor role with a stored premium status equal to STATUS.YES; any other
        // role or status needs no check.
        return isTutorRole() && getDataManager().getPremiumStatus() == AppConstants.STATUS.YES.getValue();
    }

    /** ownerId: the batch owner's tutor id. */
    public boolean isOwner(int ownerId) {
        return ownerId == getDataManager().getTutorId();
    }

    private com.google.gson.Gson getGson() {
        return new com.google.gson.Gson();
    }

    private void onError(Throwable throwable) {
        if (!isViewAttached()) return;
        getView().hideProgress();
        // Failures of the delete and of both uploads all end here under one tag, with no params.
        handleApiError(RetrofitException.from(throwable), null, "API_TEST_DETAILS");
    }
}
