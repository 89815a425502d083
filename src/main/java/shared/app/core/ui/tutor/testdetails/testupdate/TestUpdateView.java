package shared.app.core.ui.tutor.testdetails.testupdate;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.base.BaseView;

/**
 * The test update screen as its presenter and its steps (test type, practice paper) drive it.
 */
public interface TestUpdateView extends BaseView {

    /** Saved; testTime is the test's time in the app's date format. */
    void onTimeSaved(String testTime);

    /** A CMS test's questions are edited in the CMS editor at this url. */
    void openCmsUrl(String url);

    void onBatchesLoaded(ArrayList<BatchBaseModel> batches);

    void onBatchLoaded(BatchBaseModel batch);

    void onStudentsLoaded(int count);

    void onAttachmentsChanged(ArrayList<Attachment> attachments);

    void onCorrectMarksChanged(double correctMarks);

    void onIncorrectMarksChanged(double incorrectMarks);

    void onUnattemptedMarksChanged(double unattemptedMarks);

    void onTotalQuestionsChanged(int totalQuestions);
}
