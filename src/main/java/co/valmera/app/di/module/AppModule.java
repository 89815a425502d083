/*
 * Provides the application instance passed at construction, under both the Application and the
 * Context type.
 */
package co.valmera.app.di.module;

import android.app.Application;
import android.content.Context;

import co.valmera.app.ValmeraApplication;
import dagger.Module;
import dagger.Provides;

/**
 * The application-wide bindings that have no @Inject constructor.
 */
@Module
public class AppModule {

    private final ValmeraApplication application;

    public AppModule(ValmeraApplication application) {
        this.application = application;
    }

    @Provides
    Application provideApplication() {
        return application;
    }

    @Provides
    Context provideContext() {
        // The Context is the application itself, so it lives as long as the process and not a
        // screen.
        return application;
    }
}
