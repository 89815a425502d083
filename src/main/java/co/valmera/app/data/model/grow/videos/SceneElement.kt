/*
 * Holds a url and variableName pair that Scene keeps in its typed list. The Parcel constructor
 * reads url then variableName, matching writeToParcel. Scene relies on this CREATOR companion to
 * rebuild each element.
 */
package co.valmera.app.data.model.grow.videos

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** An image in a scene: its current url and the variable that replaces it. */
class SceneElement() : Parcelable {

    @SerializedName("url")
    var url: String? = null

    @SerializedName("variableName")
    var variableName: String? = null

    constructor(parcel: Parcel) : this() {
        url = parcel.readString()
        variableName = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(variableName)
    }

    /**
     * 0 since no file descriptors are written.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SceneElement> {
        override fun createFromParcel(parcel: Parcel): SceneElement = SceneElement(parcel)

        override fun newArray(size: Int): Array<SceneElement?> = arrayOfNulls(size)
    }
}
