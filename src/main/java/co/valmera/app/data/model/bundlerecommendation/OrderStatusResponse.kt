/*
 * Maps a JSON envelope of code, status, data and message, with the order details in data. Status
 * and message have private setters, so outside code can only read them.
 */
package co.valmera.app.data.model.bundlerecommendation

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class OrderStatusResponse() : Parcelable {
    @SerializedName("code")
    val code: Int = -1

    @SerializedName("status")
    var status: String? = null
        private set

    @SerializedName("data")
    var data: OrderStatusData? = null

    @SerializedName("message")
    var message: String? = null
        private set

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<OrderStatusResponse> {
        override fun createFromParcel(parcel: Parcel): OrderStatusResponse {
            // Consumes the single int that writeToParcel writes, keeping the parcel position in
            // step with the writer.
            parcel.readInt()
            return OrderStatusResponse()
        }

        override fun newArray(size: Int): Array<OrderStatusResponse?> {
            return arrayOfNulls(size)
        }
    }
}
