package co.valmera.app.data.model.utm

import com.google.gson.annotations.SerializedName

/** The install referrer's campaign parameters. */
data class UtmModel(
    @SerializedName("utm_source") val utmSource: String?,
    @SerializedName("utm_medium") val utmMedium: String?,
    @SerializedName("utm_campaign") val utmCampaign: String?,
    @SerializedName("utm_term") val utmTerm: String?,
    @SerializedName("utm_content") val utmContent: String?,
    @SerializedName("anid") val anid: String?
)
