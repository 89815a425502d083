/*
 * Gson fills the link, its display name and the creator's name; each stays null when the server
 * leaves it out.
 */
package co.valmera.app.data.model.freeresources

import com.google.gson.annotations.SerializedName

/** A batch's external study-material link. */
class StudyMaterialModel {

    @SerializedName("batchStudyMaterialUrl")
    var batchStudyMaterialUrl: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("createdByName")
    var createdByName: String? = null
}
