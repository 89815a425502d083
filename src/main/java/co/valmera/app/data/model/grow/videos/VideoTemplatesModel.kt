package co.valmera.app.data.model.grow.videos

import com.google.gson.annotations.SerializedName

/** The video templates of a category. */
class VideoTemplatesModel {

    @SerializedName("data")
    var templates: ArrayList<VideoTemplate>? = null
}
