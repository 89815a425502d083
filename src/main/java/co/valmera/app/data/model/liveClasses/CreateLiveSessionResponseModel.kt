package co.valmera.app.data.model.liveClasses

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/**
 * The answer to creating or rescheduling an Agora live session: eligibility against the org's
 * live credits, and for a class going live now the channel, app id and tokens to join it.
 */
class CreateLiveSessionResponseModel : BaseResponseModel() {

    @SerializedName("data")
    var data: Data? = null

    class Data {
        /** 0 when the credits left do not cover the class. */
        @SerializedName("isLiveClassEliglible")
        var isLiveClassEliglible: Int? = null

        /** 1 when the user may buy more credits. */
        @SerializedName("showRechargeButton")
        var showRechargeButton: Int? = null

        @SerializedName("liveSessionId")
        var liveSessionId: Int? = null

        @SerializedName("uid")
        var uid: Int? = null

        @SerializedName("channelName")
        var channelName: String? = null

        @SerializedName("appId")
        var appId: String? = null

        /** The RTC token. */
        @SerializedName("agoraId")
        var agoraId: String? = null

        /** The RTM (chat) token. */
        @SerializedName("chatId")
        var chatId: String? = null

        @SerializedName("title")
        var title: String? = null

        @SerializedName("tutorName")
        var tutorName: String? = null

        /** Seconds. */
        @SerializedName("expectedDuration")
        var expectedDuration: Long? = null

        @SerializedName("entityType")
        var entityType: Int? = null

        @SerializedName("entityId")
        var entityId: Int? = null

        @SerializedName("batchCode")
        var batchCode: String? = null

        @SerializedName("showVideo")
        var showVideo: Int? = null

        @SerializedName("showAspectRatio")
        var showAspectRatio: Int? = null

        @SerializedName("showFaceDetection")
        var showFaceDetection: Int? = null

        @SerializedName("orientationMode")
        var orientationMode: Int? = null

        @SerializedName("lowQuality")
        var lowQuality: Int? = null

        @SerializedName("cameraProfileMobile")
        var cameraProfileMobile: Int? = null
    }
}
