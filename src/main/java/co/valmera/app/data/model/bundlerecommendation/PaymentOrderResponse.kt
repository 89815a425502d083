package co.valmera.app.data.model.bundlerecommendation

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/** {"data": Payload}: a new payment order, signed for the payment gateway. */
class PaymentOrderResponse : BaseResponseModel() {

    @SerializedName("data")
    val data: Payload? = null
}
