/*
 * The application-wide Dagger component, built from AppModule. Only its provision methods are
 * visible to a dependent component, so an object missing from this list cannot be injected in an
 * ActivityGraph.
 */
package co.valmera.app.di.component;

import android.app.Application;
import android.content.Context;

import javax.inject.Singleton;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.local.analytics.UxCamHelper;
import co.valmera.app.data.network.env.BuildEnvironment;
import co.valmera.app.di.module.AppModule;
import co.valmera.app.utils.helpers.device.DeviceInfo2;
import co.valmera.app.utils.rx.SchedulerProvider;
import dagger.Component;

/**
 * The application graph; the activity graphs depend on what it exposes here.
 */
@Singleton
@Component(modules = AppModule.class)
public interface AppGraph {

    void inject(ValmeraApplication application);

    Application application();

    /**
     * Returns the application itself, as AppModule provides it.
     */
    Context context();

    DataManager dataManager();

    SchedulerProvider schedulerProvider();

    UxCamHelper uxCamHelper();

    /**
     * This is the BuildEnvironment instance every screen graph receives.
     */
    BuildEnvironment buildEnvironment();

    DeviceInfo2 deviceInfo();
}
