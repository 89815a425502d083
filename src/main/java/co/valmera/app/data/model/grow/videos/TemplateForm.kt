/*
 * Holds a template's editable form, filled by Gson and parcelled for passing between components.
 * writeToParcel writes templateId, then the scene list, then the variable list. The Parcel
 * constructor reads them back in that order with the Scene and Variable CREATORs, so each nested
 * object parcels itself and null lists stay null.
 */
package co.valmera.app.data.model.grow.videos

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** A video template's edit form: the scenes whose images can be replaced and the text variables. */
class TemplateForm() : Parcelable {

    @SerializedName("templateId")
    var templateId: String? = null

    @SerializedName("scenes")
    var scenes: ArrayList<Scene>? = null

    @SerializedName("variables")
    var variables: ArrayList<Variable>? = null

    constructor(parcel: Parcel) : this() {
        templateId = parcel.readString()
        scenes = parcel.createTypedArrayList(Scene)
        variables = parcel.createTypedArrayList(Variable)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(templateId)
        parcel.writeTypedList(scenes)
        parcel.writeTypedList(variables)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TemplateForm> {
        override fun createFromParcel(parcel: Parcel): TemplateForm = TemplateForm(parcel)

        override fun newArray(size: Int): Array<TemplateForm?> = arrayOfNulls(size)
    }
}
