/*
 * Runs the assign-test wizard's network calls through the DataManager, subscribing on the io
 * scheduler and observing on the ui scheduler. Every handler drops its result once the view has
 * detached. Each subscription is added to the CompositeDisposable passed in at construction.
 * Loading batch settings also records whether the current user is an owner. saveTest, createTest
 * and createPracticeTest each clone the test and convert its start, end and result times first,
 * then post it and share one success handler and one failure handler.
 */
package co.valmera.app.ui.tutor.createtest;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.batch.settings.BatchSettingsModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.data.model.tests.CreateTestResponse;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.rx.SchedulerProvider;
import co.valmera.vs.R;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The assign-test wizard's server work: the batch's subjects and owners, and creating the test.
 * The screen keeps times in valmera_date_format; they go to the server in GMT.
 */
public class PresenterContract<V extends CreateTestView> extends BasePresenter<V> {

    /**
     * fetchBatchSettings sets this to true when an owner id equals the user id, and nothing here
     * sets it back to false. It therefore stays false until settings with a matching owner have
     * loaded.
     */
    private boolean ownerAccess;

    @Inject
    public PresenterContract(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public int getUserId() {
        return getDataManager().getUserId();
    }

    public String getTutorName() {
        return getDataManager().getUserName();
    }

    /** Whether the signed-in user is one of the batch's owners (known once its settings load). */
    public boolean isOwnerAccess() {
        return ownerAccess;
    }

    /** What tests of the batch (by code) can be about: its subjects. */
    public void fetchTests(String batchCode) {
        compositeDisposable.add(getDataManager().fetchTestSetup(batchCode)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    // A missing data block or subject list is passed on as an empty list, so the
                    // view always gets a non-null list.
                    ArrayList<NameId> subjects = response.getData() == null || response.getData().getSubjects() == null
                            ? new ArrayList<>() : response.getData().getSubjects();
                    getView().onSubjectsLoaded(subjects);
                }, throwable -> {
                    if (isViewAttached()) handleApiError(RetrofitException.from(throwable), null, "API_TEST_SETUP");
                }));
    }

    public void fetchBatchSettings(int batchId, int courseId) {
        compositeDisposable.add(getDataManager().fetchTestBatchSettings(batchId, courseId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    // A response without data is ignored: the view gets no callback and
                    // ownerAccess keeps its value.
                    if (!isViewAttached() || response.getData() == null) return;
                    // One matching owner is enough. With owners 12 and 40 and user id 40,
                    // ownerAccess is already true when onBatchSettingsLoaded runs, so the view can
                    // read isOwnerAccess inside that callback.
                    for (BatchSettingsModel.Owner owner : response.getData().getOwner()) {
                        if (owner.getId() == getUserId()) ownerAccess = true;
                    }
                    getView().onBatchSettingsLoaded(response.getData());
                }, throwable -> {
                    if (isViewAttached()) handleApiError(RetrofitException.from(throwable), null, "API_BATCH_SETTINGS");
                }));
    }

    /**
     * Reparses a time held in the valmera_date_format pattern and writes it out in the
     * date_format_Z_gmt pattern; null stays null. Both patterns are read through the view's
     * context, so an attached view is required.
     */
    private String toServerTime(String appTime) {
        if (appTime == null) return null;
        return DateUtils2.formatDate(appTime, getView().getContext().getString(R.string.valmera_date_format),
                getView().getContext().getString(R.string.date_format_Z_gmt));
    }

    /** A copy of the test with its times in server form (the screen's copy keeps its own), or null. */
    private TestBaseModel toServerTest(TestBaseModel test) {
        TestBaseModel serverTest;
        try {
            serverTest = (TestBaseModel) test.clone();
        } catch (CloneNotSupportedException e) {
            // If the model can't be cloned, callers get null and send nothing, with no progress
            // shown and no message.
            return null;
        }
        serverTest.setStartTime(toServerTime(test.getStartTime()));
        serverTest.setEndTime(toServerTime(test.getEndTime()));
        serverTest.setResultTime(toServerTime(test.getResultTime()));
        return serverTest;
    }

    /** Sends the test with its times in server form; the screen's copy keeps its own. */
    public void saveTest(TestBaseModel test) {
        // A null test or a failed clone ends the call before showProgress, so no spinner is left
        // waiting.
        if (test == null) return;
        TestBaseModel body = toServerTest(test);
        if (body == null) return;
        // Both create paths end in onCreated or onCreateFailed, and each of those hides the
        // progress shown here.
        getView().showProgress();
        compositeDisposable.add(getDataManager().createTest(body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::onCreated, this::onCreateFailed));
    }

    public void createTest(ArrayList<Attachment> attachments, TestBaseModel test, double maxScore, double passingScore,
                           double negativeMarks, int resultCheck) {
        // A plain test is the practice request without a paper size, so width and height go in as
        // null.
        createPractice(attachments, test, maxScore, passingScore, negativeMarks, resultCheck, null, null);
    }

    /** The practice paper as the CMS web view laid it out (width and height in inches). */
    public void createPracticeTest(ArrayList<Attachment> attachments, TestBaseModel test, double maxScore, double passingScore,
                                   double negativeMarks, int resultCheck, int width, int height) {
        createPractice(attachments, test, maxScore, passingScore, negativeMarks, resultCheck, width, height);
    }

    /**
     * Builds one JSON body with the converted test and the attachments as nested trees, and the
     * marking numbers as top-level properties. resultCheck is passed through as given.
     */
    private void createPractice(ArrayList<Attachment> attachments, TestBaseModel test, double maxScore, double passingScore,
                                double negativeMarks, int resultCheck, Integer width, Integer height) {
        if (test == null) return;
        TestBaseModel serverTest = toServerTest(test);
        if (serverTest == null) return;
        Gson gson = new Gson();
        JsonObject body = new JsonObject();
        body.add("test", gson.toJsonTree(serverTest));
        body.add("attachments", gson.toJsonTree(attachments));
        body.addProperty("maxScore", maxScore);
        body.addProperty("passingScore", passingScore);
        body.addProperty("negativeMarks", negativeMarks);
        body.addProperty("resultCheck", resultCheck);
        // width and height are Integer so that createTest can leave them null; the int values from
        // createPracticeTest are boxed on the way in.
        body.addProperty("width", width);
        body.addProperty("height", height);
        getView().showProgress();
        compositeDisposable.add(getDataManager().createPracticeTest(body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::onCreated, this::onCreateFailed));
    }

    /**
     * trackTestCreated runs before onTestCreated, and both receive the test from the response
     * rather than the one the screen sent.
     */
    private void onCreated(CreateTestResponse response) {
        if (!isViewAttached()) return;
        getView().hideProgress();
        TestBaseModel created = response.getData();
        getView().trackTestCreated(created);
        getView().onTestCreated(created, response.getShareData());
    }

    /**
     * Progress is hidden before the error reaches the base presenter's handler. The tag
     * API_CREATE_TEST is shared by both create paths.
     */
    private void onCreateFailed(Throwable throwable) {
        if (!isViewAttached()) return;
        getView().hideProgress();
        handleApiError(RetrofitException.from(throwable), (Bundle) null, "API_CREATE_TEST");
    }
}
