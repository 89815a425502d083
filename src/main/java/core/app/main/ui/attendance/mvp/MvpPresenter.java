/*
 * Drives the attendance screen through its view. Each request first needs an attached view, shows
 * progress, runs on the io scheduler and reports on the ui scheduler, where attachment is checked
 * again because the screen may have closed in the meantime. Reads go through fetchAttendanceData.
 * The three writes build a JSON body and share run(), which hides progress, shows any server
 * message and then calls that write's own view steps. Every failure ends in onError, and each
 * subscription joins the presenter's composite disposable.
 */
package core.app.main.ui.attendance.mvp;

import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.attendance.AttendanceItemModel;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/**
 * Loads a batch's attendance for a class date, marks it the first time (with the topic), updates
 * it later, and texts the absentees when asked. classId -1 means no class is scheduled that day.
 */
public class MvpPresenter<V extends AttendanceMvpView> extends BasePresenter<V> {

    @Inject
    public MvpPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void detachView() {
        onDetach();
    }

    /** Attendance analytics are the tutors'. */
    public boolean isAnalyticsEnabled() {
        return isTutorRole();
    }

    /** ownerId is the batch owner's tutor id. */
    public boolean isOwner(int ownerId) {
        // True only for a tutor whose own tutor id equals the batch owner's id, so a user in any
        // other role is never the owner.
        return isTutorRole() && ownerId == getDataManager().getTutorId();
    }

    public void fetchAttendanceData(int batchId, String date, int classId) {
        if (!isViewAttached()) return;
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().fetchAttendance(batchId, date, classId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    AttendanceItemModel model = response.getData();
                    // A missing model, a missing list and an empty list all lead to the same
                    // outcome: there is no student to mark.
                    if (model == null || model.getAttendanceItems() == null || model.getAttendanceItems().isEmpty()) {
                        getView().onNoAttendanceItems();
                    } else {
                        getView().showAttendanceOverview(model);
                    }
                }, this::onError));
    }

    /** items: [{studentId, isPresent}] of every student. */
    public void markAttendance(int batchId, String date, JsonArray items, boolean sendSms, int classId, String topic) {
        // The topic goes with the first marking. Gson stores a null topic as JSON null, and the
        // view hears onTopicMarked only when a topic was given.
        JsonObject body = body(date, classId, items, sendSms);
        body.addProperty("topic", topic);
        // On success the view gets the marked state, then the topic, then the switch to update
        // mode, so later edits go through updateAttendance.
        run(getDataManager().markAttendance(batchId, body), response -> {
            getView().onAttendanceMarked(sendSms);
            if (topic != null) getView().onTopicMarked();
            getView().onShowUpdateMode();
        });
    }

    /** items: [{studentId, isPresent}] of the students whose status changed. */
    public void updateAttendance(int batchId, String date, JsonArray items, boolean sendSms, int classId) {
        // After the save the view is told to reload, so it shows the attendance as the server now
        // holds it.
        run(getDataManager().updateAttendance(batchId, body(date, classId, items, sendSms)), response -> {
            getView().onAttendanceUpdated(sendSms);
            getView().onAttendanceDataRefreshed();
        });
    }

    public void updateAttendanceWithTopic(int batchId, String date, String topic, int classId) {
        // This body carries only the date, class and topic, with no sendSms or attendance array,
        // so no student's status is sent.
        JsonObject body = new JsonObject();
        body.addProperty("date", date);
        body.addProperty("classId", classId);
        body.addProperty("topic", topic);
        run(getDataManager().updateAttendanceTopic(batchId, body), response -> {
            getView().onTopicUpdated();
            getView().refreshTopic();
        });
    }

    private static JsonObject body(String date, int classId, JsonArray items, boolean sendSms) {
        JsonObject body = new JsonObject();
        body.addProperty("date", date);
        body.addProperty("classId", classId);
        body.addProperty("sendSms", sendSms);
        body.add("attendance", items);
        return body;
    }

    /** Runs the request behind the progress dialog and shows the server's message on success. */
    private void run(Single<BaseResponseModel> request, Consumer<BaseResponseModel> onSuccess) {
        // With no view attached nothing is sent at all, while the check inside the response only
        // drops a result that arrives too late.
        if (!isViewAttached()) return;
        getView().showProgress();
        getCompositeDisposable().add(request
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    if (response.getMessage() != null) getView().showMessage(response.getMessage());
                    onSuccess.accept(response);
                }, this::onError));
    }

    private void onError(Throwable throwable) {
        if (!isViewAttached()) return;
        getView().hideProgress();
        // Every failure is turned into a RetrofitException and handled under the API_ATTENDANCE
        // tag with an empty bundle.
        handleApiError(RetrofitException.from(throwable), new Bundle(), "API_ATTENDANCE");
    }
}
