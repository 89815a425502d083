package shared.app.main.ui.tutor.batch.students;

import app.core.common.ui.mvp.MvpView;
import co.valmera.app.data.model.studentlist.StudentListModel;

/**
 * A screen that lists a batch's students a page at a time, as MvpPresenter drives it.
 */
public interface StudentsView extends MvpView {

    /** A page started (true) or stopped loading; forceReload when it is the first page of a fresh load. */
    void onLoadingChanged(boolean isLoadingMore, boolean forceReload);

    /** A fresh load (after setRefreshing(true)) has come back. */
    void onDataRefreshed();

    /** One page; the students are appended to what is shown. */
    void onStudentsLoaded(StudentListModel.StudentList studentList);

    /** AppConstants.STATUS YES or NO for the active or inactive members; null for the active ones. */
    Integer isActive();
}
