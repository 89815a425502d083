/*
 * Gson fills a section and its list of fields. Parcelable lets the section pass between screens
 * with every InfoItemModel inside it.
 */
package co.valmera.app.data.model.studentprofile.info

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** A profile section (identity documents, bank details, ...) with its fields. */
class InfoAdapterModel() : Parcelable {

    @SerializedName("sectionName")
    var sectionName: String? = null

    @SerializedName("description")
    var description: String? = null

    @SerializedName("subSections")
    var subSections: ArrayList<InfoItemModel>? = null

    constructor(parcel: Parcel) : this() {
        sectionName = parcel.readString()
        description = parcel.readString()
        // The list is rebuilt through InfoItemModel's CREATOR, which matches writeTypedList below.
        // A null list written there comes back as null here.
        subSections = parcel.createTypedArrayList(InfoItemModel.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The order here must mirror the Parcel constructor: sectionName, description, then the
        // typed list.
        parcel.writeString(sectionName)
        parcel.writeString(description)
        parcel.writeTypedList(subSections)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<InfoAdapterModel> {
        override fun createFromParcel(parcel: Parcel): InfoAdapterModel = InfoAdapterModel(parcel)

        override fun newArray(size: Int): Array<InfoAdapterModel?> = arrayOfNulls(size)
    }
}
