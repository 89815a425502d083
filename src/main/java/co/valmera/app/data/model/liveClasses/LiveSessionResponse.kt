package co.valmera.app.data.model.liveClasses

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/** A saved live session, as the edit screens load it. Times in epoch ms, durations in seconds. */
class LiveSessionResponse {

    @SerializedName("title")
    var title: String? = null

    @SerializedName("expectedStudents")
    var expectedStudents: Int? = null

    @SerializedName("scheduleTime")
    var scheduleTime: Long? = null

    /** An AppConstants.ENTITY_TYPE value. */
    @SerializedName("type")
    var type: Int? = null

    @SerializedName("entityId")
    var entityId: Int? = null

    /** The courses of a multi-course session. */
    @SerializedName("courses")
    var courses: ArrayList<Course>? = null

    @SerializedName("isWeb")
    var isWeb: Int? = null

    @SerializedName("showVideoOnWeb")
    var showVideoOnWeb: Int? = null

    @SerializedName("isSchedule")
    var isSchedule: Int? = null

    @SerializedName("expectedDuration")
    var expectedDuration: Long? = null

    class Course {
        @SerializedName("id")
        var id: Int? = null

        @SerializedName("name")
        var name: String? = null

        @SerializedName("subscribers")
        var subscribers: Int? = null
    }

    /** {"data": LiveSessionResponse}. */
    class Response : BaseResponseModel() {
        @SerializedName("data")
        var data: LiveSessionResponse? = null
    }
}
