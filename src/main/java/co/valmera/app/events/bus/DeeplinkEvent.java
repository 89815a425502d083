package co.valmera.app.events.bus;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

/**
 * Sent on the secondary store when a deeplink is opened, so that it is logged to the server.
 */
public class DeeplinkEvent {

    private final DeeplinkModel deeplink;

    public DeeplinkEvent(DeeplinkModel deeplink) {
        this.deeplink = deeplink;
    }

    public DeeplinkModel getDeeplink() {
        return deeplink;
    }
}
