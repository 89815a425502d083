package core.app.main.ui.tutor.batch.students;

import app.core.common.ui.mvp.MvpView;
import co.valmera.app.data.model.studentlist.StudentListModel;

/**
 * A list of a batch's or course's students, as MvpPresenter drives it.
 */
public interface StudentsView extends MvpView {

    /** AppConstants.STATUS YES for the active list, NO for the inactive one or join requests. */
    Integer isActive();

    void onStudentListLoaded(StudentListModel.StudentList studentList);

    /** A join request was answered: accepted or declined, and whether it was the last one. */
    void onRequestHandled(boolean accepted, boolean isLastRequest);

    /** A student was removed or changed status: reload and tell the other lists. */
    void onBatchUpdated();

    /** Reloads the list from its first page. */
    void refreshStudentList();

    void showLoading();

    void hideLoading();

    void showMessage(String message);

    /** What loads the list when its page is first shown. */
    void setDataLoader(Runnable dataLoader);
}
