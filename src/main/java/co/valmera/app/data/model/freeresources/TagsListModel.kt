package co.valmera.app.data.model.freeresources

import co.valmera.app.data.model.base.NameId
import com.google.gson.annotations.SerializedName

/** The tags study material can be filed under. */
class TagsListModel {

    @SerializedName("data")
    var data: TagsList? = null

    class TagsList {

        @SerializedName("list")
        var list: ArrayList<NameId>? = null
    }

    /** One tag, as creating it answers. */
    class TagResponse {

        @SerializedName("data")
        var data: NameId? = null
    }
}
