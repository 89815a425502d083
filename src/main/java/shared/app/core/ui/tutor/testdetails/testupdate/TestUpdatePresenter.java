/*
 * Builds the JSON body for a batch test's update, sends it, and tells the TestUpdateView what to
 * show next. updateTest sends timings and result settings and may get back a CMS editor url.
 * updatePracticeTest sends a practice test's attachments and marking scheme. Both convert times
 * with toServerTime or toAppTime, which read their format strings through the view's context, so
 * the conversions run only while the view is attached. Failures of either call end in onError.
 */
package shared.app.core.ui.tutor.testdetails.testupdate;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.rx.SchedulerProvider;
import co.valmera.vs.R;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Saves a test's new timings and settings, or a practice test's paper and marking scheme. Times
 * come in the app's date format and go to the server in GMT.
 */
public class TestUpdatePresenter<V extends TestUpdateView> extends BasePresenter<V> {

    @Inject
    public TestUpdatePresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /**
     * Reformats a time from the app's date format into the GMT format, with both format strings
     * read from resources through the view's context.
     */
    private String toServerTime(String appTime) {
        return DateUtils2.formatDate(appTime, getView().getContext().getString(R.string.valmera_date_format),
                getView().getContext().getString(R.string.date_format_Z_gmt));
    }

    private String toAppTime(String serverTime) {
        return DateUtils2.formatDate(serverTime, getView().getContext().getString(R.string.date_format_Z_gmt),
                getView().getContext().getString(R.string.valmera_date_format));
    }

    /**
     * endTime: an offline test's moment, else its end; startTime: a CMS test's start, else null.
     * A CMS test then opens in the CMS editor at the url the server gives.
     */
    public void updateTest(TestBaseModel test, String endTime, String startTime) {
        JsonObject body = new JsonObject();
        // An offline test has a single moment, which is sent as startTime; other tests send
        // endTime, plus startTime only when one is given.
        if (test.getTestType() == AppConstants.TEST_TYPE.Offline.getValue()) {
            body.addProperty("startTime", toServerTime(endTime));
        } else {
            body.addProperty("endTime", toServerTime(endTime));
            if (startTime != null) body.addProperty("startTime", toServerTime(startTime));
        }
        // A missing result time is sent as a JSON null rather than leaving the key out.
        body.addProperty("resultTime", test.getResultTime() == null ? null : toServerTime(test.getResultTime()));
        body.addProperty("numberOfAttempts", test.getNumberOfAttempts());
        body.addProperty("sendSMS", test.isSendSMS());
        body.addProperty("resultSMS", test.getResultSMS());
        body.addProperty("resultCheck", test.getResultCheck());
        getView().onLoadingStarted();
        getView().showProgress();
        // The update is posted to the test's own batchTestId.
        getCompositeDisposable().add(getDataManager().updateBatchTest(test.getBatchTestId(), body)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    // data and cmsUrl are read defensively: a missing or non-object data, or a
                    // missing or null cmsUrl, all lead to onTimeSaved.
                    JsonObject data = response.has("data") && response.get("data").isJsonObject() ? response.getAsJsonObject("data") : null;
                    String cmsUrl = data != null && data.has("cmsUrl") && !data.get("cmsUrl").isJsonNull() ? data.get("cmsUrl").getAsString() : null;
                    // The editor opens only for an online test of the CLP_CMS online type. For
                    // example, an online CMS test whose response has a null cmsUrl still gets
                    // onTimeSaved(endTime), with endTime in the app format as it came in.
                    if (cmsUrl != null && test.getTestType() == AppConstants.TEST_TYPE.Online.getValue()
                            && test.getOnlineTestType() == AppConstants.ONLINE_TEST_TYPE.CLP_CMS.getValue()) {
                        getView().openCmsUrl(cmsUrl);
                    } else {
                        getView().onTimeSaved(endTime);
                    }
                }, this::onError));
    }

    /** attachments null keeps the paper (it may no longer be changed). */
    public void updatePracticeTest(ArrayList<Attachment> attachments, TestBaseModel test, double correctMarks, double incorrectMarks,
                                   double unattemptedMarks, int totalQuestions, int batchTestId, int testId, int batchId) {
        JsonObject body = new JsonObject();
        // With attachments null, the key is still sent, as a JSON null.
        body.add("attachments", attachments == null ? null : new Gson().toJsonTree(attachments));
        body.addProperty("correctMarks", correctMarks);
        body.addProperty("incorrectMarks", incorrectMarks);
        body.addProperty("unattemptedMarks", unattemptedMarks);
        body.addProperty("totalQuestions", totalQuestions);
        body.addProperty("testId", testId);
        body.addProperty("batchId", batchId);
        getView().showProgress();
        // batchTestId comes as a parameter, separate from test, while testId and batchId go in the
        // body.
        getCompositeDisposable().add(getDataManager().updatePracticeTest(batchTestId, body)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    // The end time comes from test, not from the response. Its conversion reads
                    // the view's context, so it comes after the attachment check.
                    getView().onTimeSaved(toAppTime(test.getEndTime()));
                }, this::onError));
    }

    private void onError(Throwable throwable) {
        if (!isViewAttached()) return;
        getView().hideProgress();
        // Both requests share this tag and pass no params; the throwable is wrapped by
        // RetrofitException.from.
        handleApiError(RetrofitException.from(throwable), null, "API_TEST_UPDATE");
    }
}
