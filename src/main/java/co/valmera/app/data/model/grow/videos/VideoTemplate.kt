/*
 * Holds a template list item that Gson fills and Android can parcel, so it can be put in an Intent
 * or Bundle. The Parcel constructor reads the five strings in the order writeToParcel writes them,
 * so both must change together. The CREATOR companion is what Android calls to rebuild it.
 */
package co.valmera.app.data.model.grow.videos

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A marketing video template: its preview, and what the tutor picks before editing it
 * (templateFormScreen "courseScreen", "batchScreen", or nothing).
 */
class VideoTemplate() : Parcelable {

    @SerializedName("templateId")
    var templateId: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("previewURL")
    var previewURL: String? = null

    /**
     * Kept as a raw string: besides courseScreen and batchScreen, null means nothing is picked
     * before editing. Nothing here checks the value.
     */
    @SerializedName("templateFormScreen")
    var templateFormScreen: String? = null

    @SerializedName("categoryType")
    var categoryType: String? = null

    constructor(parcel: Parcel) : this() {
        templateId = parcel.readString()
        title = parcel.readString()
        previewURL = parcel.readString()
        templateFormScreen = parcel.readString()
        categoryType = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(templateId)
        parcel.writeString(title)
        parcel.writeString(previewURL)
        parcel.writeString(templateFormScreen)
        parcel.writeString(categoryType)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<VideoTemplate> {
        override fun createFromParcel(parcel: Parcel): VideoTemplate = VideoTemplate(parcel)

        override fun newArray(size: Int): Array<VideoTemplate?> = arrayOfNulls(size)
    }
}
