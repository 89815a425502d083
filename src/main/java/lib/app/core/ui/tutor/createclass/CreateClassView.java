package lib.app.core.ui.tutor.createclass;

import app.core.common.ui.mvp.MvpView;

/**
 * The edit-class-timing screen as its presenter drives it.
 */
public interface CreateClassView extends MvpView {

    void onSubjectLoaded();

    void onFacultyLoaded();

    /** What can be picked for the batch is in. */
    void onBatchLoaded();

    /** The start or end time changed. */
    void onTimingUpdated();

    /** The timing was saved. */
    void onClassUpdated();
}
