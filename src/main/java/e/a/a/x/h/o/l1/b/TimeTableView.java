package e.a.a.x.h.o.l1.b;

import java.util.ArrayList;

import app.core.common.ui.mvp.MvpView;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.data.model.timetable.TimetableEvent;
import co.valmera.app.ui.base.BaseActivity;

/** The timetable list, as its presenter drives it. */
public interface TimeTableView extends MvpView {

    /** A page of the date's rows; isRefreshed true replaces what is shown, false appends. */
    void showEvents(ArrayList<TimetableEvent> events, String date, Boolean isRefreshed);

    void onEventDeleteSuccess();

    void loadInitialData();

    void openTest(TestLinkModel.TestLink testLink, TestBaseModel testBaseModel);

    BaseActivity getBaseActivity();
}
