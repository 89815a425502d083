/*
 * Runs each edit or delete as a server call on the IO scheduler and reports to the attached view
 * on the UI scheduler. The view first shows progress, then gets tracking and the result callback,
 * or the shared API error handling. The batch and course variants differ only in the request they
 * build. Edit and delete then each follow one common path. formatDetails and the plan checks read
 * local data only and make no call.
 */
package e.a.a.x.h.c.v.c;

import android.os.Bundle;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Edits and deletes one announcement of a batch (by batch code) or an online course (by course
 * id), and answers the screen's questions about the user's plan.
 */
public class MvpPresenter<V extends AnnouncementPreviewView> extends BasePresenter<V> {

    /**
     * The trailing Z is a literal, not a zone pattern, so the parser is set to GMT to read the
     * time as UTC.
     */
    private static final String SERVER_TIME = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    @Inject
    public MvpPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void detachView() {
        onDetach();
    }

    /** "By Asha Rao, 15 Jan 2024 02:30 PM"; either part is left out when missing. */
    public String formatDetails(String time, String tutorName) {
        String when = null;
        if (time != null) {
            SimpleDateFormat parser = new SimpleDateFormat(SERVER_TIME, Locale.ENGLISH);
            parser.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                // The output formatter uses the device's time zone: 2024-01-15T14:30:00Z shows as
                // 15 Jan 2024 08:00 PM at UTC+5:30.
                when = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH).format(parser.parse(time));
            } catch (ParseException e) {
                // Text that does not parse is shown as it came.
                when = time;
            }
        }
        // With neither part present, the result is the empty string.
        if (tutorName == null) return when == null ? "" : when;
        return when == null ? "By " + tutorName : "By " + tutorName + ", " + when;
    }

    public void editBatchAnnouncement(String batchCode, int id, String description) {
        edit(getDataManager().editBatchAnnouncement(batchCode, id, descriptionBody(description)), description);
    }

    public void editAnnouncement(int courseId, int id, String description) {
        edit(getDataManager().editCourseAnnouncement(courseId, id, descriptionBody(description)), description);
    }

    public void deleteBatchAnnouncement(String batchCode, int id) {
        delete(getDataManager().deleteBatchAnnouncement(batchCode, id));
    }

    public void deleteAnnouncement(int courseId, int id) {
        delete(getDataManager().deleteCourseAnnouncement(courseId, id));
    }

    /**
     * Both edit endpoints take the same body, which holds only the new text.
     */
    private static JsonObject descriptionBody(String description) {
        JsonObject body = new JsonObject();
        body.addProperty("description", description);
        return body;
    }

    private void edit(Single<BaseResponseModel> request, String description) {
        // Nothing starts without a view, so no progress indicator or callback is left without a
        // screen.
        if (!isViewAttached()) return;
        getView().showProgress();
        getCompositeDisposable().add(request
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    // The view can detach while the request runs, so it is checked again before it
                    // is used.
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    getView().trackEditAnnouncement();
                    // Passes back the text that was sent, not anything read from the response.
                    getView().onAnnouncementEdited(description);
                }, this::onError));
    }

    private void delete(Single<BaseResponseModel> request) {
        if (!isViewAttached()) return;
        getView().showProgress();
        getCompositeDisposable().add(request
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    // The view is checked again for the same reason as in edit.
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    getView().trackDeleteAnnouncement();
                    getView().onAnnouncementDeleted();
                }, this::onError));
    }

    private void onError(Throwable throwable) {
        if (!isViewAttached()) return;
        getView().hideProgress();
        // Errors go to the base presenter's handler with an empty bundle and the announcement tag.
        handleApiError(RetrofitException.from(throwable), new Bundle(), "API_ANNOUNCEMENT");
    }

    /** A tutor on a premium plan. */
    public boolean isProUser() {
        // Requires both the tutor role and a premium status equal to the value of STATUS.YES.
        return isTutorRole() && getDataManager().getPremiumStatus() == AppConstants.STATUS.YES.getValue();
    }

    public UserBaseModel getCurrentUser() {
        return getUserModel();
    }

    /**
     * Whether the batch owner's (a tutor id) premium plan has run out. Only the signed-in tutor's
     * own plan is known here; anyone else's counts as not expired.
     */
    public boolean isPremiumExpired(int ownerId) {
        if (ownerId != getDataManager().getTutorId()) return false;
        long expiry = getDataManager().getPremiumExpiry();
        // The expiry is in epoch milliseconds. A value of 0 means none is stored and counts as not
        // expired.
        return expiry != 0 && expiry < System.currentTimeMillis();
    }
}
