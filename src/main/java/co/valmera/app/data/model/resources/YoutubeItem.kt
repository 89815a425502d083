package co.valmera.app.data.model.resources

import co.valmera.app.ui.common.appSharability.data.AppSharingData
import com.google.gson.annotations.SerializedName

/** One video as the YouTube Data API's videos list describes it (snippet and contentDetails parts). */
class YoutubeItem {

    @SerializedName("id")
    var id: String? = null

    @SerializedName("snippet")
    var snippet: Snippet = Snippet()

    @SerializedName("contentDetails")
    var contentDetails: ContentDetails = ContentDetails()

    class Snippet {
        @SerializedName("title")
        var title: String? = null

        @SerializedName("thumbnails")
        var thumbnails: Thumbnails = Thumbnails()

        /** LIVE_VIDEO_OPTIONS value: "live", "upcoming" or "none". */
        @SerializedName("liveBroadcastContent")
        var liveBroadcastContent: String? = null
    }

    class Thumbnails {
        @SerializedName("medium")
        var mediumVal: Thumbnail = Thumbnail()
    }

    class Thumbnail {
        @SerializedName("url")
        var url: String? = null
    }

    class ContentDetails {
        /** ISO-8601 duration, e.g. "PT1H2M5S". */
        @SerializedName("duration")
        var duration: String? = null
    }

    enum class LIVE_VIDEO_OPTIONS(val value: String) {
        LIVE("live"), UPCOMING("upcoming"), NONE("none")
    }

    /** The videos list answer: {items: [...]}, empty for an unknown id. */
    class ListResponse {
        @SerializedName("items")
        var items: ArrayList<YoutubeItem>? = null
    }

    /** The answer to adding a video as a resource: the card to share it with. */
    class AddResponse {
        @SerializedName("data")
        var data: AppSharingData? = null
    }
}
