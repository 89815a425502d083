package co.valmera.app.data.model.bundlerecommendation

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/** Courses recommended to buy with a course, and the bundle price of those chosen. */
class BaseBundleModel : BaseResponseModel() {

    @SerializedName("data")
    var data: BundleData? = null

    class BundleData {
        @SerializedName("courses")
        var courses: ArrayList<BundleCourse> = ArrayList()

        /** Rupees for the course plus those selected. */
        @SerializedName("bundlePrice")
        var bundlePrice: Long = 0
    }

    class BundleCourse {
        @SerializedName("id")
        var id: Int = 0

        @SerializedName("name")
        var name: String? = null

        /** Rupees. */
        @SerializedName("price")
        var price: Long = 0

        @SerializedName("isSelected")
        var isSelected: Int = 0
    }
}
