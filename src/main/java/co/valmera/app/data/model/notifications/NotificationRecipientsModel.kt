/*
 * Gson maps the recipients response onto nested holders: data, then responseData, then the two
 * lists. Every property starts null, so a missing key leaves null rather than an empty list, and
 * readers must check each level.
 */
package co.valmera.app.data.model.notifications

import com.google.gson.annotations.SerializedName

/** The tutor's batches (batchData) or courses (courseData) a notification can go to. */
class NotificationRecipientsModel {

    @SerializedName("message")
    var message: String? = null

    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("responseData")
        var responseData: ResponseData? = null
    }

    class ResponseData {
        @SerializedName("batchData")
        var batchData: ArrayList<RecipientModel>? = null

        @SerializedName("courseData")
        var courseData: ArrayList<RecipientModel>? = null
    }
}
