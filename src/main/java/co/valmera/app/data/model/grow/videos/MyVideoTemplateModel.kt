/*
 * Carries one made video both as Gson output and as a Parcelable, so it can be handed between
 * Android components. The Parcel constructor and writeToParcel move the six strings in the same
 * order, videoId first and templateId last. Reordering either side alone would mix the fields up.
 * The CREATOR companion lets Android rebuild the object, and it is also what createTypedArrayList
 * needs to read lists of these.
 */
package co.valmera.app.data.model.grow.videos

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** A video the tutor made from a template: where it is kept and the text it is shared with. */
class MyVideoTemplateModel() : Parcelable {

    @SerializedName("videoId")
    var videoId: String? = null

    @SerializedName("videoTitle")
    var videoTitle: String? = null

    @SerializedName("videoUrl")
    var videoUrl: String? = null

    @SerializedName("shareText")
    var shareText: String? = null

    @SerializedName("categoryType")
    var categoryType: String? = null

    @SerializedName("templateId")
    var templateId: String? = null

    constructor(parcel: Parcel) : this() {
        videoId = parcel.readString()
        videoTitle = parcel.readString()
        videoUrl = parcel.readString()
        shareText = parcel.readString()
        categoryType = parcel.readString()
        templateId = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(videoId)
        parcel.writeString(videoTitle)
        parcel.writeString(videoUrl)
        parcel.writeString(shareText)
        parcel.writeString(categoryType)
        parcel.writeString(templateId)
    }

    /**
     * 0 because nothing written is a file descriptor.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MyVideoTemplateModel> {
        override fun createFromParcel(parcel: Parcel): MyVideoTemplateModel = MyVideoTemplateModel(parcel)

        override fun newArray(size: Int): Array<MyVideoTemplateModel?> = arrayOfNulls(size)
    }
}
