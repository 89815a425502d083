package co.valmera.app.data.model.jwplayer

import com.google.gson.annotations.SerializedName

/** The playable URL of hosted content. */
class VideoUrlResponse {
    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("url")
        var url: String? = null
    }
}
