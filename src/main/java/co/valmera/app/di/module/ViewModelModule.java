package co.valmera.app.di.module;

import androidx.lifecycle.ViewModel;

import co.valmera.app.data.network.env.BuildInfoViewModel;
import co.valmera.app.di.ViewModelKey;
import dagger.Binds;
import dagger.Module;
import dagger.multibindings.IntoMap;

/**
 * Every view model a screen gets from vmFactory.
 */
@Module
public abstract class ViewModelModule {

    @Binds
    @IntoMap
    @ViewModelKey(BuildInfoViewModel.class)
    abstract ViewModel buildInfoViewModel(BuildInfoViewModel viewModel);
}
