package co.valmera.app.data.model.chatV2;

/**
 * Delivery state of a message: shown with NOT_SENT until the server echoes it back, then SENT,
 * RECEIVED when the other side's app got it and SEEN when it was read.
 */
public enum MessageStatus {
    NOT_SENT(0), SENT(1), RECEIVED(2), SEEN(3);

    private final int status;

    MessageStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
