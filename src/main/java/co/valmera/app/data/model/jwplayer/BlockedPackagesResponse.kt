package co.valmera.app.data.model.jwplayer

import com.google.gson.annotations.SerializedName

/** The org's screen-recorder packages, which stop protected playback while installed. */
class BlockedPackagesResponse {
    @SerializedName("data")
    var data: ArrayList<String>? = null
}
