package co.valmera.app.data.model.videostore.course

import com.google.gson.annotations.SerializedName

/** A course as the store lists it. */
class CourseBaseModel {
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("name")
    var name: String? = null

    @SerializedName("description")
    var description: String? = null

    @SerializedName("thumbnail")
    var thumbnail: String? = null

    /** Rupees. */
    @SerializedName("price")
    var price: Long = 0

    @SerializedName("categoryName")
    var categoryName: String? = null

    /** 1 when the logged-in user bought it. */
    @SerializedName("isPurchased")
    var isPurchased: Int = 0

    /** 1 when the org made the course, 0 when it resells another's. */
    @SerializedName("isOwn")
    var isOwn: Int? = null

    @SerializedName("isReselling")
    var isReselling: Int? = null
}
