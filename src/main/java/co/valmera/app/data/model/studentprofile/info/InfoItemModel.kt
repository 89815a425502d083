package co.valmera.app.data.model.studentprofile.info

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One field of a profile section, as the server defines it. type is an AppConstants.USER_INFO
 * value; isMandatory and isValueEditable are AppConstants.STATUS values. A FILE item's value is
 * the url of the uploaded file, or a local path while uploadFile marks it as picked and not yet
 * uploaded.
 */
class InfoItemModel() : Parcelable {

    @SerializedName("key")
    var key: String? = null

    @SerializedName("subSectionName")
    var subSectionName: String? = null

    @SerializedName("type")
    var type: String? = null

    @SerializedName("value")
    var value: String? = null

    @SerializedName("isMandatory")
    var isMandatory: Int = 0

    @SerializedName("isValueEditable")
    var isValueEditable: Int = 0

    /** Set on the device only; never sent. */
    @Transient
    var uploadFile: Boolean = false

    constructor(parcel: Parcel) : this() {
        key = parcel.readString()
        subSectionName = parcel.readString()
        type = parcel.readString()
        value = parcel.readString()
        isMandatory = parcel.readInt()
        isValueEditable = parcel.readInt()
        uploadFile = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(subSectionName)
        parcel.writeString(type)
        parcel.writeString(value)
        parcel.writeInt(isMandatory)
        parcel.writeInt(isValueEditable)
        parcel.writeByte(if (uploadFile) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<InfoItemModel> {
        override fun createFromParcel(parcel: Parcel): InfoItemModel = InfoItemModel(parcel)

        override fun newArray(size: Int): Array<InfoItemModel?> = arrayOfNulls(size)
    }
}
