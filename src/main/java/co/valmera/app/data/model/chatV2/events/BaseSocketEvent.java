package co.valmera.app.data.model.chatV2.events;

/**
 * An event of the chat socket, as the socket event bus carries it to the chat screens.
 */
public abstract class BaseSocketEvent {
}
