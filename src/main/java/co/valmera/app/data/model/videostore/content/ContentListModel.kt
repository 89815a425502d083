package co.valmera.app.data.model.videostore.content

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/** A store course folder's items, with what the user pays now to open the locked ones. */
class ContentListModel : BaseResponseModel() {

    @SerializedName("data")
    var data: ContentListData? = null

    class ContentListData {
        @SerializedName("contents")
        var contents: ArrayList<ContentBaseModel> = ArrayList()

        @SerializedName("folderName")
        var folderName: String? = null

        /** Paise. */
        @SerializedName("amount")
        var amount: Long = 0

        @SerializedName("isPurchased")
        var isPurchased: Int = 0
    }
}
