package co.valmera.app.data.model.grow.videos

import com.google.gson.annotations.SerializedName

/** The server's answer to a personalised video: the video it made. */
class CreatedVideoModel {

    @SerializedName("message")
    var message: String? = null

    @SerializedName("data")
    var video: MyVideoTemplateModel? = null
}
