package core.app.common.ui.tutor.createtest.timings;

import app.core.common.ui.mvp.MvpView;

/** The timings step of the create/edit-test wizard. */
public interface TestTimingsView extends MvpView {
}
