package co.valmera.app.data.model.jwplayer

import com.google.gson.annotations.SerializedName

/**
 * One player report for a course's content: a view ("count", sent once after a few seconds) or
 * a watch ("view", sent on exit with the time watched and the position reached).
 */
class SubscriberData(
    @SerializedName("courseId") val courseId: Int,
    @SerializedName("contentId") val contentId: Int,
    /** The content's type as its model holds it; -1 when unknown. */
    @SerializedName("contentType") val contentType: Any?,
    @SerializedName("activity") val activity: String?,
    @SerializedName("sourceType") val sourceType: Int?
) {
    /** Watch time in ms. */
    @SerializedName("watchedDuration")
    var watchedDuration: Long? = null

    /** Position reached, in ms. */
    @SerializedName("position")
    var position: Long? = null

    /** True when the content has no watch-time limit. */
    @SerializedName("isUnlimited")
    var isUnlimited: Boolean? = null

    constructor(
        courseId: Int, contentId: Int, contentType: Any?, activity: String?, sourceType: Int?,
        watchedDuration: Long, position: Long, isUnlimited: Boolean
    ) : this(courseId, contentId, contentType, activity, sourceType) {
        this.watchedDuration = watchedDuration
        this.position = position
        this.isUnlimited = isUnlimited
    }
}
