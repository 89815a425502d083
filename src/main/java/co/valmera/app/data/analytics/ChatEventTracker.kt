/*
 * Chat events sent through AnalyticsTracker.push with the conversation's source and id as
 * properties; the five name fields hold event names for trackEvent.
 */
package co.valmera.app.data.analytics

import android.content.Context

/** The chat screen's analytics events, each sent with the conversation's source and id. */
object ChatEventTracker {

    val leaveGroupEventName = "Chat Leave Group Click"
    val deleteGroupEventName = "Chat Delete Group Click"
    val groupLeftEventName = "Chat Group Left"
    val messageDeleteEventName = "Chat Message Deleted"
    val voiceNoteEventName = "Chat Voice Note Sent"

    /**
     * A null conversationId is dropped by push, so the event then carries only the source.
     */
    fun trackEvent(context: Context, eventName: String, conversationSource: Int, conversationId: String?) {
        AnalyticsTracker.push(
            context, eventName,
            mapOf("conversationSource" to conversationSource, "conversationId" to conversationId)
        )
    }
}
