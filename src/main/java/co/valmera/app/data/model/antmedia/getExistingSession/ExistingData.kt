package co.valmera.app.data.model.antmedia.getExistingSession

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.liveClasses.LiveSessionResponse
import com.google.gson.annotations.SerializedName

/** A saved Ant Media session, as the edit screens load it. Times in epoch ms, durations in seconds. */
class ExistingData {

    @SerializedName("title")
    var title: String? = null

    @SerializedName("expectedStudents")
    var expectedStudents: Int = 0

    @SerializedName("scheduleTime")
    var scheduleTime: Long = 0L

    /** An AppConstants.ENTITY_TYPE value. */
    @SerializedName("type")
    var type: Int = -1

    @SerializedName("entityId")
    var entityId: Int = -1

    @SerializedName("courses")
    var courses: ArrayList<LiveSessionResponse.Course>? = null

    @SerializedName("isWeb")
    var isWeb: Int = 0

    @SerializedName("showVideoOnWeb")
    var showVideoOnWeb: Int = 0

    @SerializedName("isSchedule")
    var isSchedule: Int = 0

    @SerializedName("expectedDuration")
    var expectedDuration: Long = 0L

    /** {"data": ExistingData}. */
    class Response : BaseResponseModel() {
        @SerializedName("data")
        var data: ExistingData? = null
    }
}
