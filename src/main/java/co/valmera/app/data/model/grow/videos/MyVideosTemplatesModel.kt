package co.valmera.app.data.model.grow.videos

import com.google.gson.annotations.SerializedName

/** One page of the tutor's videos. */
class MyVideosTemplatesModel {

    @SerializedName("data")
    var list: MyVideosList? = null

    /** Set by the app, not the server: whether this page replaces the list (the first page) or extends it. */
    @Transient
    var toClear: Boolean = false

    class MyVideosList {

        @SerializedName("videos")
        var myVideosList: ArrayList<MyVideoTemplateModel>? = null

        @SerializedName("hasMore")
        var hasMore: Boolean = false
    }
}
