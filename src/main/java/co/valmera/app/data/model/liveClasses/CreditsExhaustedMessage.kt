package co.valmera.app.data.model.liveClasses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** The warning shown when the live credits have run out: its text and the part of it to stress. */
class CreditsExhaustedMessage() : Parcelable {

    @SerializedName("message")
    var message: String? = null

    @SerializedName("highlightText")
    var highlightText: String? = null

    constructor(parcel: Parcel) : this() {
        message = parcel.readString()
        highlightText = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(message)
        parcel.writeString(highlightText)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CreditsExhaustedMessage> {
        override fun createFromParcel(parcel: Parcel) = CreditsExhaustedMessage(parcel)
        override fun newArray(size: Int) = arrayOfNulls<CreditsExhaustedMessage>(size)
    }
}
