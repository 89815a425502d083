package co.valmera.app.data.model.liveClasses.courseList

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/** One page of the courses a live class can be held for: {"data": [...], "hasMore": bool}. */
class CourseListModel : BaseResponseModel() {

    @SerializedName("data")
    var liveCourseListModel: ArrayList<LiveCourseModel>? = null

    /** Whether a later page has more courses. */
    @SerializedName("hasMore")
    var hasMore: Boolean = false
}
