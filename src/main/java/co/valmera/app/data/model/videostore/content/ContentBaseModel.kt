package co.valmera.app.data.model.videostore.content

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** An item of a store course's folder: a sub-folder, a video or a document. */
class ContentBaseModel : Serializable {
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("name")
    var name: String? = null

    /** "folder", "video" or "document". */
    @SerializedName("type")
    var type: String? = null

    @SerializedName("url")
    var url: String? = null

    @SerializedName("courseId")
    var courseId: Int = 0

    @SerializedName("description")
    var description: String? = null

    /** 1 for free sample content anyone can open. */
    @SerializedName("isFree")
    var isFree: Int = 0

    /** 1 while the user may not open it (course not bought, content not free). */
    @SerializedName("isLocked")
    var isLocked: Int = 0

    // region online player

    /** 1 when url is a hosted reference whose playable URL is fetched first. */
    @SerializedName("host")
    var host: Int? = null

    /** Where to resume, in ms. */
    @SerializedName("lastSeek")
    var lastSeek: Long? = null

    @SerializedName("watermarkUrl")
    var watermarkUrl: String? = null

    /** Views allowed; -1 or null: unlimited. */
    @SerializedName("videoMaxCount")
    var videoMaxCount: Int? = null

    /** Watch time allowed in ms; -1 or null: unlimited. */
    @SerializedName("videoMaxDuration")
    var videoMaxDuration: Long? = null

    /** Watch time still available in ms. */
    @SerializedName("videoDurationAvailable")
    var videoDurationAvailable: Long? = null

    @SerializedName("sourceType")
    var sourceType: Int? = null

    // endregion
}
