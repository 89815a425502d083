package core.app.main.ui.attendance.mvp;

import app.core.common.ui.mvp.MvpView;
import co.valmera.app.data.model.attendance.AttendanceItemModel;

/**
 * The attendance screen as its presenter drives it.
 */
public interface AttendanceMvpView extends MvpView {

    /** The date's attendance came back with at least one student. */
    void showAttendanceOverview(AttendanceItemModel attendanceItemModel);

    /** The batch has no active students to mark. */
    void onNoAttendanceItems();

    /** Loads the date's attendance again. */
    void fetchAttendance();

    /** New attendance was saved (sendSms: the absentees were texted); the screen now updates it. */
    void onAttendanceMarked(boolean sendSms);

    void onShowUpdateMode();

    /** Marked attendance was changed. */
    void onAttendanceUpdated(boolean sendSms);

    /** Changed attendance was saved: load it again. */
    void onAttendanceDataRefreshed();

    /** The topic went out with newly marked attendance. */
    void onTopicMarked();

    /** The day's topic was changed on the server. */
    void onTopicUpdated();

    /** Shows the topic the screen holds. */
    void refreshTopic();

    void showMessage(String message);
}
