package co.valmera.app.data.model.antmedia.createSessionRM

import com.google.gson.annotations.SerializedName

/**
 * The answer to creating or rescheduling an Ant Media session: the message to show and the
 * session, which is not eligible (isLiveClassEliglible 0) when the org's live credits fall short.
 */
class CreateData {

    @SerializedName("message")
    var message: String = ""

    @SerializedName("session")
    var session: Session = Session()

    class Session {
        /** 0 when the credits left do not cover the class; null or 1 eligible. */
        @SerializedName("isLiveClassEliglible")
        var isLiveClassEliglible: Int? = null

        /** 1 when the user may buy more credits. */
        @SerializedName("showRechargeButton")
        var showRechargeButton: Int? = null

        @SerializedName("liveSessionId")
        var liveSessionId: Int? = null
    }
}
