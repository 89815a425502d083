package co.valmera.app.data.model.notifications

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A batch or course a notification can go to. value is the batch's or course's id, the id the
 * create-notification call sends back. type "radio" shows it as a single choice (picker mode).
 */
class RecipientModel() : Parcelable {

    @SerializedName("value")
    var value: Int = 0

    @SerializedName("name")
    var name: String? = null

    /** Set on the device only. */
    @Transient
    var type: String? = null

    @Transient
    var isSelected: Boolean = false

    constructor(parcel: Parcel) : this() {
        value = parcel.readInt()
        name = parcel.readString()
        type = parcel.readString()
        isSelected = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(value)
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeByte(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<RecipientModel> {
        override fun createFromParcel(parcel: Parcel): RecipientModel = RecipientModel(parcel)

        override fun newArray(size: Int): Array<RecipientModel?> = arrayOfNulls(size)
    }
}
