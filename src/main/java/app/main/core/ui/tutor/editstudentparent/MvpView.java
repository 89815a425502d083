package app.main.core.ui.tutor.editstudentparent;

import co.valmera.app.ui.base.BaseView;

/** The student/parent editor, as its presenter reaches it. */
public interface MvpView extends BaseView {

    /** Saved: the name and the mobile the server now holds. */
    void onProfileUpdated(String name, String mobile);

    void onParentDeleted();
}
