/*
 * Parcelable holder for a label, a selected flag and a position. writeToParcel writes position,
 * then label, then selected as a byte, and the Parcel constructor reads them back in that same
 * order, so the two must change together.
 */
package co.valmera.app.ui.tutor.signups

import android.os.Parcel
import android.os.Parcelable

class KSelectable constructor() : Parcelable {
    var label: String? = null
    var selected = false
    var position = 0

    constructor(parcel: Parcel) : this() {
        position = parcel.readInt()
        label = parcel.readString()
        // The flag is written as 1 or 0; on reading, any non-zero byte counts as selected.
        selected = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(position)
        parcel.writeString(label)
        parcel.writeByte(if (selected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so that Android finds the static Parcelable creator field it
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<KSelectable> {
        override fun createFromParcel(parcel: Parcel): KSelectable {
            return KSelectable(parcel)
        }

        override fun newArray(size: Int): Array<KSelectable?> {
            return arrayOfNulls(size)
        }
    }

}
