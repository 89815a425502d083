package co.valmera.app.core.navigation;

import javax.inject.Inject;

/**
 * Injected into every screen; screens start each other through their own intents.
 */
public class Navigator {

    @Inject
    public Navigator() {
    }
}
