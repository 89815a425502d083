/*
 * Holds the gateway's reply for a transaction, with seven strings Gson maps from snake_case JSON
 * keys. OrderStatusData embeds it in its own parcel. Fields are parceled by position with
 * writeString and readString in declaration order, so both sides must change together.
 */
package co.valmera.app.data.model.bundlerecommendation

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PaymentGatewayResponse(
        @SerializedName("resp_code") val respCode: String? = null,
        @SerializedName("rrn") val rrn: String? = null,
        @SerializedName("created") val created: String? = null,
        @SerializedName("epg_txn_id") val epgTxnId: String? = null,
        @SerializedName("resp_message") val respMessage: String? = null,
        @SerializedName("auth_id_code") val authIdCode: String? = null,
        @SerializedName("txn_id") val txnId: String? = null
): Parcelable {
	/**
	 * Reads the seven strings in the order writeToParcel wrote them, from respCode through txnId.
	 */
	constructor(parcel: Parcel) : this(parcel.readString(),
			parcel.readString(),
			parcel.readString(),
			parcel.readString(),
			parcel.readString(),
			parcel.readString(),
			parcel.readString()) {
	}

	/**
	 * Writes no trailing marker, so OrderStatusData can keep writing its data right after txnId in
	 * the shared parcel.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(respCode)
		parcel.writeString(rrn)
		parcel.writeString(created)
		parcel.writeString(epgTxnId)
		parcel.writeString(respMessage)
		parcel.writeString(authIdCode)
		parcel.writeString(txnId)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<PaymentGatewayResponse> {
		override fun createFromParcel(parcel: Parcel): PaymentGatewayResponse {
			return PaymentGatewayResponse(parcel)
		}

		override fun newArray(size: Int): Array<PaymentGatewayResponse?> {
			return arrayOfNulls(size)
		}
	}
}
