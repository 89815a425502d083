package common.app.core.ui.student.tests.performance;

import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.data.model.tests.stats.BatchStats;
import co.valmera.app.data.model.tests.student.StudentTestStatsv2;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.BaseView;

/** A student's result screen as its presenter drives it. */
public interface StudentTestPerformanceView extends BaseView {

    void showStats(StudentTestStatsv2 statsv2);

    /** Where the test is taken again. */
    void openTestLink(TestLinkModel.TestLink testLink, TestBaseModel test);

    BaseActivity getActivityRef();

    /** The result could not be loaded. */
    void finishScreen();

    void onLoadingFinished();

    void onRetry();

    void onBatchStatsLoaded(BatchStats batchStats, boolean isClass);
}
