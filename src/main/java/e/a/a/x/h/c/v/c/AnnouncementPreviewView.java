package e.a.a.x.h.c.v.c;

import app.core.common.ui.mvp.MvpView;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.BasePresenter2;

/**
 * The announcement preview as its presenter drives it.
 */
public interface AnnouncementPreviewView extends MvpView {

    BaseActivity getBaseActivity();

    BasePresenter2 getPresenter();

    /** The batch code, or "Online Course <id>", for the screen's analytics. */
    String getBatchOrCourseLabel();

    /** The server took the new text. */
    void onAnnouncementEdited(String description);

    void onAnnouncementDeleted();

    void trackEditAnnouncement();

    void trackDeleteAnnouncement();

    void showMessage(String message);
}
