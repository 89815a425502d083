package core.app.common.ui.tutor.createtest.timings;

import java.util.Calendar;
import java.util.Date;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/** Formats and checks the times the timings step picks. */
public class MvpPresenter<V extends TestTimingsView> extends BasePresenter<V> {

    static final String TIME_FORMAT = "hh:mm a";
    static final String DATE_FORMAT = "dd MMM yyyy";
    static final String DATE_TIME_FORMAT = "dd MMM yyyy, hh:mm a";
    static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    @Inject
    public MvpPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void detachView() {
        onDetach();
    }

    public String formatTime(Calendar time) {
        return time == null ? null : DateUtils2.formatDate(time.getTime(), TIME_FORMAT);
    }

    public String formatDate(Calendar date) {
        return date == null ? null : DateUtils2.formatDate(date.getTime(), DATE_FORMAT);
    }

    public String formatDateTime(Calendar dateTime) {
        return dateTime == null ? null : DateUtils2.formatDate(dateTime.getTime(), DATE_TIME_FORMAT);
    }

    /** A time the server sent (read 5 h 30 min early, see DateUtils2.parseTestTime), as the server holds it. */
    public String formatServerDateTime(Calendar dateTime) {
        return dateTime == null ? null : DateUtils2.formatDate(dateTime.getTimeInMillis() + 19800000L, DATE_TIME_FORMAT);
    }

    /** A server (GMT) time as epoch millis; 0 when it can't be read. */
    public long parseDateToMillis(String date) {
        Calendar calendar = DateUtils2.parseCalendar(date, SERVER_FORMAT);
        return calendar == null ? 0 : calendar.getTimeInMillis();
    }

    /** No time counts as past. */
    public boolean isInPast(Calendar time) {
        return time == null || !time.getTime().after(new Date());
    }

    public boolean isEndAfterStart(Calendar start, Calendar end) {
        return start != null && end != null && end.getTime().after(start.getTime());
    }

    /** The date at hour:minute is not after now. */
    public boolean isSelectedTimeInPast(Calendar date, int hour, int minute) {
        if (date == null) return true;
        Calendar selected = (Calendar) date.clone();
        selected.set(Calendar.HOUR_OF_DAY, hour);
        selected.set(Calendar.MINUTE, minute);
        return isInPast(selected);
    }

    /** Only tutors' actions are tracked. */
    public boolean isTrackingEnabled() {
        return isTutorRole();
    }
}
