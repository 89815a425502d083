/*
 * Holds a template scene that Gson fills and Android can parcel. The element list is written with
 * writeTypedList and read back with createTypedArrayList using SceneElement's CREATOR. So a null
 * list stays null and each element parcels itself.
 */
package co.valmera.app.data.model.grow.videos

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** One scene of a video template; its elements are the images a variable names. */
class Scene() : Parcelable {

    @SerializedName("sceneElements")
    var sceneElements: ArrayList<SceneElement>? = null

    constructor(parcel: Parcel) : this() {
        sceneElements = parcel.createTypedArrayList(SceneElement)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(sceneElements)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Scene> {
        override fun createFromParcel(parcel: Parcel): Scene = Scene(parcel)

        override fun newArray(size: Int): Array<Scene?> = arrayOfNulls(size)
    }
}
