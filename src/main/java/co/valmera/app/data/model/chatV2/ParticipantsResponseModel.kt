package co.valmera.app.data.model.chatV2

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/** One page of a conversation's members, with the count of all that match the search. */
class ParticipantsResponseModel : BaseResponseModel() {

    @SerializedName("participantsResponse")
    var participantsResponse: ParticipantsResponse? = null

    class ParticipantsResponse {
        @SerializedName("participantList")
        var participantList: ArrayList<ChatUser>? = null

        /** -1 when the server did not count. */
        @SerializedName("totalCount")
        var totalCount: Int = -1

        @SerializedName("hasMore")
        var hasMore: Boolean = false
    }
}
