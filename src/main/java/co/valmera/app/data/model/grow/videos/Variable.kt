/*
 * Holds a parcelable text variable nested in TemplateForm: its name, the server's prefilled text,
 * and the tags placed around it. Reading and writing move the four strings in one fixed order:
 * name, text, start tag, end tag.
 */
package co.valmera.app.data.model.grow.videos

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** A text variable of a template, prefilled by the server; the tags wrap the text in the video. */
class Variable() : Parcelable {

    @SerializedName("variableName")
    var variableName: String? = null

    @SerializedName("preFilledText")
    var preFilledText: String? = null

    /**
     * For example, a start tag of <b> and an end tag of </b> around the prefilled text Hi give
     * <b>Hi</b>. This class only stores the tags.
     */
    @SerializedName("htmlStartTag")
    var htmlStartTag: String? = null

    @SerializedName("htmlEndTag")
    var htmlEndTag: String? = null

    constructor(parcel: Parcel) : this() {
        variableName = parcel.readString()
        preFilledText = parcel.readString()
        htmlStartTag = parcel.readString()
        htmlEndTag = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(variableName)
        parcel.writeString(preFilledText)
        parcel.writeString(htmlStartTag)
        parcel.writeString(htmlEndTag)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Variable> {
        override fun createFromParcel(parcel: Parcel): Variable = Variable(parcel)

        override fun newArray(size: Int): Array<Variable?> = arrayOfNulls(size)
    }
}
