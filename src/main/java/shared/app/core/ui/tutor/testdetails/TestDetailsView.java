package shared.app.core.ui.tutor.testdetails;

import app.core.common.ui.mvp.MvpView;
import co.valmera.app.data.model.tests.stats.BatchStats;

/** The tutor's test details screen as its presenter drives it. */
public interface TestDetailsView extends MvpView {

    void onStatsLoaded(BatchStats batchStats);

    void onStatsError();

    /** Student marks were saved; isSms: the results go out by SMS. */
    void onMarksUploaded(boolean isSms);

    /** Section marks were saved. */
    void onTestDataUpdated();

    void onTestDeleted();

    void onTestDeleteTracked();

    /** Marks were entered for the first time. */
    void onUploadOfflineMarksTracked();

    /** Marks already entered were changed. */
    void onEditOfflineMarksTracked();
}
