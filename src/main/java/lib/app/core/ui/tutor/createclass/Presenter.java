/*
 * Keeps what a class-timing edit screen has picked and talks to the server for it. setBatchDetails
 * fetches the subject and faculty options for a batch code and then calls the view three times in
 * a fixed order, after which the view reads the lists back through the getters. The setters hold
 * the user's picks, and only the start and end setters notify the view. updateClass sends the held
 * picks in one request, and both requests share onError for failures.
 */
package lib.app.core.ui.tutor.createclass;

import android.os.Bundle;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Holds the subject, faculty, start and end ("HH:mm:ss") of the class timing being edited, loads
 * what can be picked for the batch, and saves the timing.
 */
public class Presenter<V extends CreateClassView> extends BasePresenter<V> {

    private int batchId = -1;
    /**
     * Starts empty rather than null, so the view can read it before the fetch answers; each
     * successful fetch replaces it with the response's list.
     */
    private ArrayList<NameId> subjects = new ArrayList<>();
    private ArrayList<NameId> faculties = new ArrayList<>();
    private NameId selectedSubject;
    private NameId selectedFaculty;
    private String startTime;
    private String endTime;

    @Inject
    public Presenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public boolean isTutor() {
        return isTutorRole();
    }

    public void setBatchId(int batchId) {
        this.batchId = batchId;
    }

    /** Loads the batch's (by code) subjects and the faculty list; the owner is a user id and name. */
    public void setBatchDetails(String batchCode, int ownerUid, String ownerName) {
        // Added to the shared composite disposable, like every request in this presenter.
        getCompositeDisposable().add(getDataManager().fetchClassOptions(batchCode)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    // A result that arrives after the view has detached is dropped, so a view that
                    // is gone is never called.
                    if (!isViewAttached()) return;
                    subjects = response.getSubjects();
                    faculties = response.getFaculties();
                    // Both lists are assigned before any callback runs, so each callback already
                    // sees the subjects and the faculties.
                    getView().onSubjectLoaded();
                    getView().onFacultyLoaded();
                    getView().onBatchLoaded();
                }, this::onError));
    }

    /** Saves the picked values to the timing (its id) of the batch (its id). */
    public void updateClass(int timingId, int timingBatchId) {
        // With no view attached nothing is sent, since there would be no progress to show or hide.
        if (!isViewAttached()) return;
        JsonObject body = new JsonObject();
        // An unpicked subject or faculty is sent as -1 instead of failing on null; with no faculty
        // picked, for example, the body carries "facultyId": -1.
        body.addProperty("subjectId", selectedSubject == null ? -1 : selectedSubject.getId());
        body.addProperty("facultyId", selectedFaculty == null ? -1 : selectedFaculty.getId());
        // The times go as held, and a time that was never set is added by Gson as JSON null.
        body.addProperty("start", startTime);
        body.addProperty("end", endTime);
        // Progress is hidden on both outcomes: in the success lambda and in onError.
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().updateClassTiming(timingBatchId, timingId, body)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    getView().onClassUpdated();
                }, this::onError));
    }

    private void onError(Throwable throwable) {
        if (!isViewAttached()) return;
        getView().hideProgress();
        // RetrofitException.from wraps whatever was thrown, and an empty Bundle is passed as the
        // request context.
        handleApiError(RetrofitException.from(throwable), new Bundle(), "API_UPDATE_CLASS");
    }

    public ArrayList<NameId> getSubjects() {
        return subjects;
    }

    public void setSubjects(ArrayList<NameId> subjects) {
        this.subjects = subjects;
    }

    public ArrayList<NameId> getFaculties() {
        return faculties;
    }

    public void setFaculties(ArrayList<NameId> faculties) {
        this.faculties = faculties;
    }

    public NameId getSelectedSubject() {
        return selectedSubject;
    }

    public void setSelectedSubject(NameId selectedSubject) {
        this.selectedSubject = selectedSubject;
    }

    public NameId getSelectedFaculty() {
        return selectedFaculty;
    }

    public void setSelectedFaculty(NameId selectedFaculty) {
        this.selectedFaculty = selectedFaculty;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
        // Subject and faculty setters do not notify the view; only the two time setters do.
        if (isViewAttached()) getView().onTimingUpdated();
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
        if (isViewAttached()) getView().onTimingUpdated();
    }
}
