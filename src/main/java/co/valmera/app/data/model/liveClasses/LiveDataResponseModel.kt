package co.valmera.app.data.model.liveClasses

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import com.google.gson.annotations.SerializedName

/** {"data": {...}}: the org's live-class credits as the go-live screen shows them, for one batch or course. */
class LiveDataResponseModel : BaseResponseModel() {

    @SerializedName("data")
    var data: LiveData? = null

    class LiveData {
        /** Hours allotted in all, as text ("15.0 hrs"). */
        @SerializedName("durationAlloted")
        var durationAlloted: String? = null

        /** Hours left, as text. */
        @SerializedName("durationLeft")
        var durationLeft: String? = null

        /** The title to start from; null leaves it to the screen. */
        @SerializedName("prefilledTitle")
        var prefilledTitle: String? = null

        /** The share of the allotted hours left, 0..100. */
        @SerializedName("percentage")
        var percentage: Double? = null

        /** Empty unless the credits are running out. */
        @SerializedName("rechargeMessage")
        var rechargeMessage: String = ""

        /** The students of the batch or course. */
        @SerializedName("maxStudents")
        var maxStudents: Int? = null

        @SerializedName("liveCardPromo")
        var liveCardPromo: LiveCardPromo? = null
    }

    class LiveCardPromo {
        @SerializedName("bgColor")
        var bgColor: String? = null

        @SerializedName("text")
        var text: String? = null

        @SerializedName("icon")
        var icon: String? = null

        @SerializedName("deeplink")
        var deeplink: DeeplinkModel? = null
    }
}
