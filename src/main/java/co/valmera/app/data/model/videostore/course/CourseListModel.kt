package co.valmera.app.data.model.videostore.course

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/** One page of a store course search. */
class CourseListModel : BaseResponseModel() {

    @SerializedName("data")
    var courseList: CourseList = CourseList()

    class CourseList {
        @SerializedName("courses")
        var courses: ArrayList<CourseBaseModel> = ArrayList()

        /** Courses matching the search in all pages. */
        @SerializedName("totalCount")
        var totalCount: Int = 0

        /** The title of the category searched, when one tab category was asked for. */
        @SerializedName("categoryIdHeader")
        var categoryIdHeader: String? = null
    }
}
