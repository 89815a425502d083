/*
 * Backs the class-timings screen. loadBatchDetails fetches the batch's subjects and faculties and
 * may preselect one of each; the view's pickers then change the choices through the setters.
 * saveClassTimings posts the timings of the selected days together with the chosen subject and
 * faculty ids. fetchBatch reloads the batch separately, and getBatch returns it afterwards. Each
 * request runs on the io scheduler, delivers on the ui scheduler and is added to the shared
 * CompositeDisposable; each result or error callback checks for an attached view before touching
 * it.
 */
package app.shared.core.ui.tutor.createclass;

import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.days.DayV2;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Holds the subject and faculty picked for new class timings, loads what can be picked, and saves
 * the timings of the selected days.
 */
public class Presenter<V extends CreateClassView> extends BasePresenter<V> {

    /**
     * Replaced whole by loadBatchDetails or by the setters, never merged with the previous list.
     */
    private ArrayList<NameId> subjects = new ArrayList<>();
    private ArrayList<NameId> faculties = new ArrayList<>();
    /**
     * null until a subject is auto-picked or set; saveClassTimings then sends -1 in its place.
     */
    private NameId selectedSubject;
    /**
     * null until a faculty is matched, built from the owner's name, or set; saveClassTimings then
     * sends -1.
     */
    private NameId selectedFaculty;
    /**
     * null until fetchBatch succeeds.
     */
    private BatchList batch;

    @Inject
    public Presenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchBatch(int batchId) {
        getCompositeDisposable().add(getDataManager().fetchBatchById(batchId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    // Stored even when no view is attached, so getBatch is current when a view
                    // comes back.
                    batch = response.getData();
                    if (isViewAttached()) getView().onRefreshDone();
                }, this::onError));
    }

    /** The batch (its code) the timings are for; the owner (a user id and name) is the faculty picked first. */
    public void loadBatchDetails(String batchCode, int ownerUid, String ownerName) {
        getCompositeDisposable().add(getDataManager().fetchClassOptions(batchCode)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    // Returns before storing anything, so with no view the previous lists and
                    // choices stay.
                    if (!isViewAttached()) return;
                    subjects = response.getSubjects();
                    faculties = response.getFaculties();
                    // A lone subject is picked for the user, e.g. subjects [Maths] selects Maths.
                    // With two or more subjects, or with a subject already chosen, nothing
                    // changes.
                    if (selectedSubject == null && subjects.size() == 1) {
                        selectedSubject = subjects.get(0);
                        getView().updateSubjectText();
                    }
                    // Runs only when no faculty is chosen yet and an owner id was given; -1 means
                    // none was given.
                    if (selectedFaculty == null && ownerUid != -1) {
                        // The loop has no break, so if several faculties share ownerUid, the last
                        // one wins.
                        for (NameId faculty : faculties) {
                            if (faculty.getId() == ownerUid) selectedFaculty = faculty;
                        }
                        // An owner missing from the list can still be selected by name. For
                        // example, ownerUid 5 with a non-empty ownerName and no faculty with id 5
                        // builds NameId(ownerName, 5).
                        if (selectedFaculty == null && ownerName != null && !ownerName.isEmpty()) {
                            selectedFaculty = new NameId(ownerName, ownerUid);
                        }
                        // The faculty text is refreshed only when something was actually selected.
                        if (selectedFaculty != null) getView().updateFacultyText();
                    }
                    // Sent after any preselection, so the view shows the lists and the choices
                    // together.
                    getView().onDataLoaded2();
                }, this::onError));
    }

    /** One timing per start-end pair of each selected day, with the picked subject and faculty. */
    public void saveClassTimings(ArrayList<DayV2> days, int batchId) {
        // Without a view nothing is built or sent.
        if (!isViewAttached()) return;
        JsonArray dayList = new JsonArray();
        for (DayV2 day : days) {
            // Days that are not selected are left out of the body entirely, timings included.
            if (!day.isSelected()) continue;
            JsonArray timings = new JsonArray();
            // Each timing becomes one start and end pair. For example, day 2 with two timings
            // becomes {"dayNumber":2,"timings":[{"start":..,"end":..},{"start":..,"end":..}]}.
            for (DayV2.Timing timing : day.getTimingList()) {
                JsonObject pair = new JsonObject();
                pair.addProperty("start", timing.getDayStartTime());
                pair.addProperty("end", timing.getDayEndTime());
                timings.add(pair);
            }
            JsonObject dayJson = new JsonObject();
            dayJson.addProperty("dayNumber", day.getDayNumber());
            dayJson.add("timings", timings);
            dayList.add(dayJson);
        }
        JsonObject body = new JsonObject();
        // A missing subject or faculty is sent as -1, not left out.
        body.addProperty("subjectId", selectedSubject == null ? -1 : selectedSubject.getId());
        body.addProperty("facultyId", selectedFaculty == null ? -1 : selectedFaculty.getId());
        body.add("days", dayList);
        // Progress is shown before the request, and hidden either on success or in onError.
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().saveClassTimings(batchId, body)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    getView().onClassCreated();
                }, this::onError));
    }

    private void onError(Throwable throwable) {
        if (!isViewAttached()) return;
        getView().hideProgress();
        // RetrofitException.from wraps whatever failed, and the error goes on with an empty Bundle
        // and this screen's API tag.
        handleApiError(RetrofitException.from(throwable), new Bundle(), "API_CREATE_CLASS");
    }

    public BatchList getBatch() {
        return batch;
    }

    public boolean isTutor() {
        // Delegates to the base presenter's role check.
        return isTutorRole();
    }

    public ArrayList<NameId> getSubjects() {
        return subjects;
    }

    public void setSubjects(ArrayList<NameId> subjects) {
        this.subjects = subjects;
    }

    public NameId getSelectedSubject() {
        return selectedSubject;
    }

    public void setSelectedSubject(NameId selectedSubject) {
        this.selectedSubject = selectedSubject;
    }

    public ArrayList<NameId> getFacultyList() {
        return faculties;
    }

    public void setFaculties(ArrayList<NameId> faculties) {
        this.faculties = faculties;
    }

    public NameId getSelectedFaculty() {
        return selectedFaculty;
    }

    public void setSelectedFaculty(NameId selectedFaculty) {
        this.selectedFaculty = selectedFaculty;
    }
}
