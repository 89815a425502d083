/*
 * Gson puts the top-level data array straight into posters, with no nested wrapper object; posters
 * is null when data is missing.
 */
package co.valmera.app.data.model.grow.posters

import com.google.gson.annotations.SerializedName

/** The marketing posters of a category. */
class PostersModel {

    @SerializedName("data")
    var posters: ArrayList<Poster>? = null

    class Poster {

        @SerializedName("posterId")
        var posterId: String? = null

        @SerializedName("title")
        var title: String? = null

        @SerializedName("imageUrl")
        var imageUrl: String? = null
    }
}
