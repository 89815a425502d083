/*
 * Creates a view model by looking up the requested class in the map that Dagger injects and
 * calling the provider stored under it. A class with no entry fails at once with an
 * IllegalArgumentException.
 */
package co.valmera.app.di;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Builds the view models bound in ViewModelModule.
 */
public class ViewModelFactory implements ViewModelProvider.Factory {

    private final Map<Class<? extends ViewModel>, Provider<ViewModel>> creators;

    @Inject
    public ViewModelFactory(Map<Class<? extends ViewModel>, Provider<ViewModel>> creators) {
        this.creators = creators;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // The lookup is by exact key: a subclass or superclass of a bound class finds no provider.
        Provider<ViewModel> creator = creators.get(modelClass);
        if (creator == null) {
            throw new IllegalArgumentException("No view model bound for " + modelClass);
        }
        // The unchecked cast relies on each map key naming the class that its provider builds.
        return (T) creator.get();
    }
}
