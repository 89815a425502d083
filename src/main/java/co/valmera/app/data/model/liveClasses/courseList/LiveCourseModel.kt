/*
 * Carries a course between screens through a Parcel as well as from JSON. The Parcel constructor
 * reads the four fields back in exactly the order writeToParcel writes them.
 */
package co.valmera.app.data.model.liveClasses.courseList

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** A course a live class can be held for, with its subscribed students; isSelected 1 when picked. */
class LiveCourseModel() : Parcelable {

    @SerializedName("id")
    var courseId: Int? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("subscribers")
    var subscribers: Int? = null

    @SerializedName("isSelected")
    var isSelected: Int? = null

    constructor(parcel: Parcel) : this() {
        // readValue pairs with writeValue, which tags each value with its type and writes null as
        // a tag, so a null Int survives the round trip where readInt could not hold it.
        courseId = parcel.readValue(Int::class.java.classLoader) as Int?
        name = parcel.readString()
        subscribers = parcel.readValue(Int::class.java.classLoader) as Int?
        isSelected = parcel.readValue(Int::class.java.classLoader) as Int?
    }

    /**
     * Changing this order, or swapping writeValue for writeInt, breaks reading; the Parcel
     * constructor must change with it.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(courseId)
        parcel.writeString(name)
        parcel.writeValue(subscribers)
        parcel.writeValue(isSelected)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<LiveCourseModel> {
        override fun createFromParcel(parcel: Parcel) = LiveCourseModel(parcel)
        override fun newArray(size: Int) = arrayOfNulls<LiveCourseModel>(size)
    }
}
