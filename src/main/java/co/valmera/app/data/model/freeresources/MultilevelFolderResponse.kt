package co.valmera.app.data.model.freeresources

import co.valmera.app.data.model.notices.history.Attachment
import com.google.gson.annotations.SerializedName

/** One page of a study-material folder: its subfolders and files, with the totals. */
class MultilevelFolderResponse {

    @SerializedName("data")
    var data: MultilevelFolder? = null

    class MultilevelFolder {

        @SerializedName("folders")
        var folders: ArrayList<FolderModel>? = null

        @SerializedName("attachments")
        var attachments: ArrayList<Attachment>? = null

        /** Only at a batch's root, when the batch has a link. */
        @SerializedName("studyMaterialUrl")
        var studyMaterialUrl: StudyMaterialModel? = null

        @SerializedName("foldersCount")
        var foldersCount: Int = 0

        @SerializedName("attachmentsCount")
        var attachmentsCount: Int = 0
    }
}
