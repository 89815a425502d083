package co.valmera.app.data.model.liveClasses

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/** {"data": {...}}: the org's live-class hours left and what a recharge costs. */
class LiveStreamResponseModel : BaseResponseModel() {

    @SerializedName("data")
    val data: LiveStreamData? = null

    /**
     * Units are hours. perLiveCost is in rupees per hour, tax the GST percentage, negativeCredits
     * the hours used beyond the balance, which a recharge must cover.
     */
    class LiveStreamData(
        @SerializedName("durationLeft") val durationLeft: String? = null,
        @SerializedName("minimumLive") val minimumLive: Int? = null,
        @SerializedName("text") val text: String? = null,
        @SerializedName("tax") val tax: Float? = null,
        @SerializedName("perLiveCost") val perLiveCost: Float? = null,
        @SerializedName("negativeCredits") val negativeCredits: Int? = null
    )
}
