/*
 * Fetches a student's stats in one test and keeps the last ones loaded. isReattemptDisabled reads
 * them, so that check stays false until fetchTestStats has succeeded. fetchTestLink requests the
 * link for a new attempt and hands it to the view together with the test. The remaining methods
 * help the view: they turn server times into local display text and read back the org settings
 * from the JSON the DataManager keeps.
 */
package common.app.core.ui.student.tests.performance;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.splash.OrgSettingsResponse;
import co.valmera.app.data.model.tests.student.StudentTestStatsv2;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/** Loads a student's result in a test and the link to take it again. */
public class StudentTestPerformancePresenter<V extends StudentTestPerformanceView> extends BasePresenter<V> {

    /**
     * The pattern expects a UTC time ending in a literal Z. A time written with a numeric offset
     * instead does not parse, and format then returns it as it came.
     */
    private static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private StudentTestStatsv2 stats;

    @Inject
    public StudentTestPerformancePresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchTestStats(int batchTestId, String batchCode) {
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().fetchStudentTestStats(batchTestId, batchCode)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    getView().onLoadingFinished();
                    stats = response.getData();
                    // A success without data is treated like a failure on this screen: the user is
                    // told, the screen closes, and stats stays null.
                    if (stats == null) {
                        getView().showToastMessage(co.valmera.vs.R.string.error_showing_stats_exclamation_try_again);
                        getView().finishScreen();
                        return;
                    }
                    getView().showStats(stats);
                }, throwable -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    handleApiError(RetrofitException.from(throwable), null, "API_STUDENT_TEST_STATS");
                    // After the error is reported the screen closes too, since it has no stats to
                    // show.
                    getView().finishScreen();
                }));
    }

    /** Records a new attempt and answers where it is taken. */
    public void fetchTestLink(TestBaseModel test) {
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().fetchTestLink(test.getBatchTestId())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    // A response without data only hides the progress; no link opens.
                    if (response.getData() != null) getView().openTestLink(response.getData(), test);
                }, throwable -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    handleApiError(RetrofitException.from(throwable), null, "API_TEST_LINK");
                }));
    }

    /** The test's deadline has passed (as the last result loaded says). */
    public boolean isReattemptDisabled() {
        // Compares against AppConstants.STATUS.YES. Any other value, or no stats yet, allows a new
        // attempt.
        return stats != null && stats.getIsReattemptDisabled() == AppConstants.STATUS.YES.getValue();
    }

    /** A server time as "15 Mar, 10:30 AM" in the device's zone. */
    public String formatDateTime(String time) {
        return format(time, "dd MMM, hh:mm a");
    }

    /** A server time as "10:30 AM" in the device's zone. */
    public String formatTime(String time) {
        return format(time, "hh:mm a");
    }

    private static String format(String time, String pattern) {
        // A null or empty time shows a dash instead of being parsed.
        if (TextUtils.isEmpty(time)) return "-";
        SimpleDateFormat parser = new SimpleDateFormat(SERVER_FORMAT, Locale.US);
        // The time is parsed as GMT and printed in the device's default zone. For example, 05:00
        // UTC on a device at UTC+5:30 shows "10:30 AM".
        parser.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            Date date = parser.parse(time);
            return new SimpleDateFormat(pattern, Locale.US).format(date);
        } catch (ParseException e) {
            return time;
        }
    }

    /** The org's settings as last saved; empty ones before any were fetched. */
    public OrgSettingsResponse.OrgSettings getOrgSettings() {
        String json = getDataManager().getOrgSettingsJson();
        OrgSettingsResponse.OrgSettings settings = json == null ? null : new Gson().fromJson(json, OrgSettingsResponse.OrgSettings.class);
        // A null result, whether from missing JSON or from Gson, falls back to a fresh
        // OrgSettings, so callers never receive null.
        return settings == null ? new OrgSettingsResponse.OrgSettings() : settings;
    }
}
