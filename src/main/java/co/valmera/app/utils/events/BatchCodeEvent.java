package co.valmera.app.utils.events;

/**
 * A batch's code changed; screens holding the batch take the new one.
 */
public class BatchCodeEvent {

    private final String batchCode;

    public BatchCodeEvent(String batchCode) {
        this.batchCode = batchCode;
    }

    public String getBatchCode() {
        return batchCode;
    }
}
