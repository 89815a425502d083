package core.app.main.ui.tutor.coupon.models

import com.google.gson.annotations.SerializedName

/** The answer to a change of a coupon: a message, and for a delete or (de)activation its outcome. */
class CouponUpdateResponse {
    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("message")
        var message: String? = null

        /** Delete: true once deleted. Activation: the coupon's new active state. */
        @SerializedName("status")
        var status: Boolean? = null
    }
}
