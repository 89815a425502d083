package co.valmera.app.ui.tutor.batchdetails.homework.studenthw

import co.valmera.app.data.model.homework.AssignmentStudentDetail
import co.valmera.app.ui.base.BaseView

/** The tutor's review of one student's homework, as its presenter reaches it. */
interface StudentHwView : BaseView {

    fun showStudentDetail(studentDetail: AssignmentStudentDetail?)

    /** The status, remarks and remark attachments were saved on the server. */
    fun onStatusSaved()

    /** Nothing is left to show (the homework is gone); the screen closes. */
    fun onCloseRequested()
}
