package co.valmera.app.data.model.videostore.overview

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/** The coupon applied to a purchase (label) and the coupons on offer with their price breakup. */
class CourseCouponsModel : BaseResponseModel() {

    @SerializedName("data")
    var data: CouponsData? = null

    class CouponsData {
        /** The order this price was fixed for, when the server made one (bundles). */
        @SerializedName("orderId")
        var orderId: String? = null

        @SerializedName("label")
        var label: CouponLabel? = null

        @SerializedName("couponsList")
        var couponsList: ArrayList<Coupon>? = null
    }

    class CouponLabel {
        /** The applied coupon's code. */
        @SerializedName("text")
        var text: String? = null

        @SerializedName("redeemId")
        var redeemId: String? = null

        @SerializedName("submitButton")
        var submitButton: SubmitButton? = null
    }

    class SubmitButton {
        @SerializedName("text")
        var text: String? = null

        /** Paise to pay. */
        @SerializedName("value")
        var value: Long = 0
    }

    class Coupon {
        @SerializedName("code")
        var code: String? = null

        @SerializedName("priceDetails")
        var priceDetails: ArrayList<PriceRow>? = null
    }

    /** One line of a price breakup, e.g. "Course price" / "₹ 1500". */
    class PriceRow {
        @SerializedName("name")
        var name: String? = null

        @SerializedName("value")
        var value: String? = null
    }
}
