package co.valmera.app.data.model.grow.videos

import com.google.gson.annotations.SerializedName

/** The template form the server prepared, for a course or batch when one was chosen. */
class GrowVideoTemplateFormModel {

    @SerializedName("message")
    var message: String? = null

    @SerializedName("data")
    var videoTemplateFormModel: TemplateForm? = null
}
