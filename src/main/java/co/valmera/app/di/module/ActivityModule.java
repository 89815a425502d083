/*
 * Supplies one screen's graph: the Activity it was built for, a new CompositeDisposable per
 * request, and the view model factory. It also pulls in the view model map and the two presenter
 * bindings through its included modules.
 */
package co.valmera.app.di.module;

import android.app.Activity;

import androidx.lifecycle.ViewModelProvider;

import co.valmera.app.di.ViewModelFactory;
import dagger.Module;
import dagger.Provides;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Bindings of one screen's graph.
 */
@Module(includes = {ViewModelModule.class, TimeTableModule.class, NotificationPanelModule.class})
public class ActivityModule {

    private final Activity activity;

    public ActivityModule(Activity activity) {
        this.activity = activity;
    }

    @Provides
    Activity provideActivity() {
        return activity;
    }

    @Provides
    CompositeDisposable provideCompositeDisposable() {
        // The binding is unscoped, so every field that injects it gets its own container.
        return new CompositeDisposable();
    }

    @Provides
    ViewModelProvider.Factory provideViewModelFactory(ViewModelFactory factory) {
        // This exposes ViewModelFactory, whose @Inject constructor receives the map built by
        // ViewModelModule, under the framework's Factory type.
        return factory;
    }
}
