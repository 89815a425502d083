package co.valmera.app.data.model.chatV2

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

// The chat API's answers.

/** {"data": conversation}; data is null when there is none (e.g. no chat with a user yet). */
class ConversationResponse : BaseResponseModel() {
    @SerializedName("data")
    var data: Conversation? = null
}

/** The user's conversations, most recently active first. */
class ConversationsResponse : BaseResponseModel() {
    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("conversations")
        var conversations: ArrayList<Conversation>? = null
    }
}

/** A created conversation and, when one was sent with it, its first message. */
class CreateConversationResponse : BaseResponseModel() {
    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("conversation")
        var conversation: Conversation? = null

        @SerializedName("message")
        var message: MessageV2? = null
    }
}

/** One page of messages, newest first, with the conversation and the members who wrote them. */
class MessagesResponse : BaseResponseModel() {
    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("conversation")
        var conversation: Conversation? = null

        @SerializedName("messages")
        var messages: ArrayList<MessageV2>? = null

        @SerializedName("users")
        var users: ArrayList<ChatUser>? = null

        @SerializedName("hasMore")
        var hasMore: Boolean = false
    }
}

/** The people the user can chat with or add to a group. */
class ContactsResponse : BaseResponseModel() {
    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("contacts")
        var contacts: ArrayList<ChatUser>? = null
    }
}

/** Where the chat socket listens. */
class SocketInfoResponse : BaseResponseModel() {
    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("url")
        var url: String? = null
    }
}
