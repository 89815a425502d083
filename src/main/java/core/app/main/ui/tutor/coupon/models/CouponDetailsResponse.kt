package core.app.main.ui.tutor.coupon.models

import com.google.gson.annotations.SerializedName

/** One coupon as the details screen shows it; labels and colours come worked out by the server. */
class CouponDetailsResponse {
    @SerializedName("data")
    var data: CouponDetails? = null

    class CouponDetails {
        /** The discount as shown, e.g. "₹ 200 OFF" or "20% OFF". */
        @SerializedName("amount")
        var amount: String? = null

        /** Present only for a coupon with a finite overall limit. */
        @SerializedName("usageExhausted")
        var usageExhausted: ColoredText? = null

        @SerializedName("discountValue")
        var discountValue: Float = 0f

        @SerializedName("ownerName")
        var ownerName: String? = null

        @SerializedName("createdBy")
        var createdBy: String? = null

        /** Public or Private. */
        @SerializedName("type")
        var type: Label? = null

        /** ACTIVE, INACTIVE, EXPIRED, EXHAUSTED or COMING SOON. */
        @SerializedName("status")
        var status: Label? = null

        @SerializedName("name")
        var name: String? = null

        @SerializedName("code")
        var code: Code? = null

        /** Usage till date, students, courses, minimum order, overall limit, usage per student. */
        @SerializedName("counts")
        var counts: List<Count>? = null

        /** Epoch milliseconds. */
        @SerializedName("startDate")
        var startDate: String? = null

        /** Epoch milliseconds, or "-1" for no end date. */
        @SerializedName("endDate")
        var endDate: String? = null
    }

    class ColoredText {
        @SerializedName("text")
        var text: String? = null

        @SerializedName("color")
        var color: String? = null
    }

    class Label {
        @SerializedName("label")
        var label: String? = null

        @SerializedName("color")
        var color: String? = null
    }

    class Code {
        @SerializedName("title")
        var title: String? = null

        @SerializedName("value")
        var value: String? = null
    }

    class Count {
        @SerializedName("label")
        var label: String? = null

        @SerializedName("value")
        var value: String? = null
    }
}
