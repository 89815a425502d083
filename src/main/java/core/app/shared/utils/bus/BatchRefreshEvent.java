package core.app.shared.utils.bus;

/**
 * Asks a batch's student tabs to reload one list: the inactive one when inactive is true, else
 * the active one. Travels on ValmeraApplication's primary store.
 */
public class BatchRefreshEvent {

    private final boolean inactive;

    public BatchRefreshEvent(boolean inactive) {
        this.inactive = inactive;
    }

    public boolean isInactive() {
        return inactive;
    }
}
