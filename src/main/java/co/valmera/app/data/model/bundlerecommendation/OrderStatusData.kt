/*
 * Holds an order's payment status as parsed by Gson from JSON: gateway reference and id, amount,
 * order id and a nested PaymentGatewayResponse. It is Parcelable so it can travel between Android
 * components. The parcel constructor and writeToParcel share one positional layout. Each nullable
 * number and the nested response get an int flag first (0 for null, 1 for present), then the
 * value.
 */
package co.valmera.app.data.model.bundlerecommendation

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OrderStatusData(
        @SerializedName("gatewayRefId") val gatewayRefId: Long? = -1,
        @SerializedName("gatewayId") val gatewayId: Int? = -1,
        @SerializedName("amount") val amount: Double? = null,
        @SerializedName("order_id") val orderId: String? = null,
        @SerializedName("payment_gateway_response") val paymentGatewayResponse: PaymentGatewayResponse? = null): Parcelable {
        // Each nullable value is preceded by a presence flag (0 = null, 1 = present)
        constructor(parcel: Parcel) : this(
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                parcel.readString(),
                if (parcel.readInt() != 0) PaymentGatewayResponse.CREATOR.createFromParcel(parcel) else null) {
        }

        /**
         * Writes fields in the exact order the parcel constructor reads them, so reordering one
         * side misreads every later field. For example, gatewayRefId=5 and gatewayId=null write 1,
         * 5L, then 0, with no int for gatewayId.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                if (gatewayRefId == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        parcel.writeLong(gatewayRefId)
                }
                if (gatewayId == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        parcel.writeInt(gatewayId)
                }
                if (amount == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        parcel.writeDouble(amount)
                }
                // Needs no presence flag, because writeString records a null itself and readString
                // returns it.
                parcel.writeString(orderId)
                if (paymentGatewayResponse == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        // The nested response writes its seven strings inline into this same
                        // parcel. The constructor reads them back through
                        // PaymentGatewayResponse.CREATOR once it sees the flag 1.
                        paymentGatewayResponse.writeToParcel(parcel, flags)
                }
        }

        override fun describeContents(): Int {
                return 0
        }

        /**
         * Android looks up a static field named CREATOR to rebuild Parcelable objects, so the
         * companion must keep this name.
         */
        companion object CREATOR : Parcelable.Creator<OrderStatusData> {
                override fun createFromParcel(parcel: Parcel): OrderStatusData {
                        return OrderStatusData(parcel)
                }

                override fun newArray(size: Int): Array<OrderStatusData?> {
                        return arrayOfNulls(size)
                }
        }
}
