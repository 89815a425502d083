/*
 * Gson fills a folder entry into these mutable properties. The Int ones default to 0 and the rest
 * to null when a key is missing, so a parentFolderId of 0 and a missing one look the same.
 */
package co.valmera.app.data.model.freeresources

import co.valmera.app.data.model.base.NameId
import com.google.gson.annotations.SerializedName

/** A study-material folder as the folder list gives it. */
class FolderModel {

    @SerializedName("id")
    var id: Int = 0

    @SerializedName("name")
    var name: String? = null

    @SerializedName("tags")
    var tags: ArrayList<NameId>? = null

    @SerializedName("parentFolderId")
    var parentFolderId: Int = 0

    @SerializedName("filesCount")
    var filesCount: Int = 0

    @SerializedName("createdAt")
    var createdAt: String? = null
}
