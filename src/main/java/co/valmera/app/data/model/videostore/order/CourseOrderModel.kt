package co.valmera.app.data.model.videostore.order

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/** The server's order for buying a store course (or one instalment of it). */
class CourseOrderModel : BaseResponseModel() {

    @SerializedName("data")
    var data: CourseOrder? = null

    class CourseOrder {
        @SerializedName("orderId")
        var orderId: String? = null

        /** Paise. */
        @SerializedName("amount")
        var amount: Long = 0
    }
}
