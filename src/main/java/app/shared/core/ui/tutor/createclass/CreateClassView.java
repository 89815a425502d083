package app.shared.core.ui.tutor.createclass;

import app.core.common.ui.mvp.MvpView;

/**
 * The add-class-timings screen as its presenter drives it.
 */
public interface CreateClassView extends MvpView {

    /** The selected faculty changed. */
    void updateFacultyText();

    /** The selected subject changed. */
    void updateSubjectText();

    /** The batch's subjects and the faculty list are in. */
    void onDataLoaded2();

    /** The batch itself was (re)loaded. */
    void onRefreshDone();

    /** The timings were saved. */
    void onClassCreated();
}
