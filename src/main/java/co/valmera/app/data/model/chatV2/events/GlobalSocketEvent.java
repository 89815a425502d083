package co.valmera.app.data.model.chatV2.events;

/**
 * A socket event for the whole app: its name and its JSON payload.
 */
public class GlobalSocketEvent {

    private final String event;
    private final String data;

    public GlobalSocketEvent(String event, String data) {
        this.event = event;
        this.data = data;
    }

    public String getEvent() {
        return event;
    }

    public String getData() {
        return data;
    }

    /** The context the event belongs to, e.g. "chat" (the first constructor value). */
    public String getContext() {
        return event;
    }

    /** What happened in that context, e.g. "message" (the second constructor value). */
    public String getType() {
        return data;
    }
}
