package co.valmera.app.data.local.component;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The application-wide component the app holds.
 */
@Singleton
public class AppComponent {

    @Inject
    public AppComponent() {
    }
}
