package shared.app.core.ui.tutor.createtest.chapter;

import java.util.ArrayList;

import app.core.common.ui.mvp.MvpView;
import co.valmera.app.data.model.base.NameId;

/** The chapter step of the create-test wizard. */
public interface ChapterView extends MvpView {

    void onChaptersLoaded(ArrayList<NameId> chapters);
}
