package co.valmera.app.ui.common.offline.download;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Held by the application for the offline download screens.
 */
@Singleton
public class Router {

    @Inject
    public Router() {
    }
}
