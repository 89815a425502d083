package co.valmera.app.ui.common.chatV2.createGroup

import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.data.model.chatV2.ParticipantsResponseModel
import co.valmera.app.ui.base.BaseView

/** The group info / new group screen, as its ChatPresenter drives it. */
interface ChatView : BaseView {

    /** A page of members (reset: the first page of a new load); list is what to show now. */
    fun onParticipantsLoaded(data: ParticipantsResponseModel, isReset: Boolean, filteredParticipantsList: ArrayList<ChatUser>)

    fun onGroupNameUpdated(name: String)

    fun onConversationCreated(conversationId: String)
}
