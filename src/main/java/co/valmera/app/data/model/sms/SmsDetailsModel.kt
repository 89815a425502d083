package co.valmera.app.data.model.sms

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/** {"data": {...}}: the org's SMS balance and what a recharge costs. */
class SmsDetailsModel : BaseResponseModel() {

    @SerializedName("data")
    val data: SmsDetailsData? = null

    /** perSmsCost is in paise; tax is the GST percentage. */
    class SmsDetailsData(
        @SerializedName("smsLeft") val smsLeft: Long = 0,
        @SerializedName("minimumSMS") val minimumSMS: Int = 0,
        @SerializedName("text") val text: String? = null,
        @SerializedName("tax") val tax: Float? = null,
        @SerializedName("perSmsCost") val perSmsCost: Int = 0
    )
}
