/*
 * Carries thirteen string fields for a payment request, all mapped by Gson from the JSON keys in
 * their annotations, even numeric-looking ones such as amount. Parceling is purely positional.
 * Every field is written with writeString in declaration order and read back with readString in
 * that same order. Adding, removing or reordering a field must change both sides together.
 */
package co.valmera.app.data.model.bundlerecommendation

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Payload(
	@SerializedName("action") val action: String? = null,
	@SerializedName("amount") val amount: String? = null,
	@SerializedName("clientId") val clientId: String? = null,
	@SerializedName("customerEmail") val customerEmail: String? = null,
	@SerializedName("customerId") val customerId: String? = null,
	@SerializedName("customerMobile") val customerMobile: String? = null,
	@SerializedName("environment") val environment: String? = null,
	@SerializedName("merchantId") val merchantId: String? = null,
	@SerializedName("merchantKeyId") val merchantKeyId: String? = null,
	@SerializedName("orderDetails") val orderDetails: String? = null,
	@SerializedName("orderId") val orderId: String? = null,
	@SerializedName("signature") val signature: String? = null,
	@SerializedName("signaturePayload") val signaturePayload: String? = null
): Parcelable {
	/**
	 * Arguments bind by position, so the first readString fills action and the thirteenth fills
	 * signaturePayload.
	 */
	constructor(parcel: Parcel) : this(parcel.readString(),
			parcel.readString(),
			parcel.readString(),
			parcel.readString(),
			parcel.readString(),
			parcel.readString(),
			parcel.readString(),
			parcel.readString(),
			parcel.readString(),
			parcel.readString(),
			parcel.readString(),
			parcel.readString(),
			parcel.readString())

	/**
	 * No null flags are needed because writeString stores null and readString returns it. A
	 * Payload with only orderId set writes ten nulls, orderId, then two more nulls.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(action)
		parcel.writeString(amount)
		parcel.writeString(clientId)
		parcel.writeString(customerEmail)
		parcel.writeString(customerId)
		parcel.writeString(customerMobile)
		parcel.writeString(environment)
		parcel.writeString(merchantId)
		parcel.writeString(merchantKeyId)
		parcel.writeString(orderDetails)
		parcel.writeString(orderId)
		parcel.writeString(signature)
		parcel.writeString(signaturePayload)
	}

	override fun describeContents(): Int {
		return 0
	}

	/**
	 * Android finds this companion by its required name CREATOR when unparceling.
	 */
	companion object CREATOR : Parcelable.Creator<Payload> {
		override fun createFromParcel(parcel: Parcel): Payload {
			return Payload(parcel)
		}

		override fun newArray(size: Int): Array<Payload?> {
			return arrayOfNulls(size)
		}
	}
}
