/*
 * Each method adds one entry to the map that ViewModelFactory reads: the key is the class named in
 * @ViewModelKey, and the value is a provider of the parameter's type. Dagger must be able to build
 * each parameter type, for instance through an @Inject constructor. A key that names a different
 * class from the parameter compiles, but the cast in ViewModelFactory.create then fails at the
 * caller. Dagger rejects two methods with the same key. A class left out of this module makes
 * create throw. The bindings are unscoped, so every provider call builds a new instance, and
 * ViewModelProvider keeps one per owner.
 */
package co.valmera.app.di.module;

import androidx.lifecycle.ViewModel;

import co.valmera.app.data.network.env.BuildInfoViewModel;
import co.valmera.app.di.ViewModelKey;
import core.app.main.ui.home.drawer.DrawerViewModel;
import dagger.Binds;
import shared.app.core.ui.common.login.LoginActivityViewModel;
import dagger.Module;
import dagger.multibindings.IntoMap;
import shared.app.core.ui.home.screens.HomeScreensViewModel;

/**
 * Every view model a screen gets from vmFactory.
 */
@Module
public abstract class ViewModelModule {

    /**
     * The build info screen reads this view model.
     */
    @Binds
    @IntoMap
    @ViewModelKey(BuildInfoViewModel.class)
    abstract ViewModel buildInfoViewModel(BuildInfoViewModel viewModel);

    /**
     * The navigation drawer reads this view model.
     */
    @Binds
    @IntoMap
    @ViewModelKey(DrawerViewModel.class)
    abstract ViewModel drawerViewModel(DrawerViewModel viewModel);

    /**
     * The home screens read this view model.
     */
    @Binds
    @IntoMap
    @ViewModelKey(HomeScreensViewModel.class)
    abstract ViewModel homeScreensViewModel(HomeScreensViewModel viewModel);

    /**
     * The login screen reads this view model.
     */
    @Binds
    @IntoMap
    @ViewModelKey(LoginActivityViewModel.class)
    abstract ViewModel loginActivityViewModel(LoginActivityViewModel viewModel);

    // region study material

    @Binds
    @IntoMap
    @ViewModelKey(co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialViewModel.class)
    abstract ViewModel studyMaterialViewModel(co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialViewModel viewModel);

    /**
     * The key comes from another package than StudyMaterialViewModel above; callers must request
     * exactly this class.
     */
    @Binds
    @IntoMap
    @ViewModelKey(edu.app.core.ui.common.resources.material.newfolder.NewFolderViewModel.class)
    abstract ViewModel newFolderViewModel(edu.app.core.ui.common.resources.material.newfolder.NewFolderViewModel viewModel);

    // endregion

    // region login sheet and sign-up

    @Binds
    @IntoMap
    @ViewModelKey(co.valmera.app.ui.common.login.LoginBottomSheetActivityViewModel.class)
    abstract ViewModel loginBottomSheetActivityViewModel(co.valmera.app.ui.common.login.LoginBottomSheetActivityViewModel viewModel);

    /**
     * The sign-up screen asks vmFactory for this class.
     */
    @Binds
    @IntoMap
    @ViewModelKey(internal.app.core.ui.common.signup.SignUpViewModel.class)
    abstract ViewModel signUpViewModel(internal.app.core.ui.common.signup.SignUpViewModel viewModel);

    // endregion

    // region live classes

    @Binds
    @IntoMap
    @ViewModelKey(co.valmera.app.ui.common.liveClasses.CourseListLiveViewModel.class)
    abstract ViewModel courseListLiveViewModel(co.valmera.app.ui.common.liveClasses.CourseListLiveViewModel viewModel);

    // endregion

    // region YouTube resources

    @Binds
    @IntoMap
    @ViewModelKey(lib.app.core.ui.tutor.batch.resources.addresource.AddResourceViewModel.class)
    abstract ViewModel addResourceViewModel(lib.app.core.ui.tutor.batch.resources.addresource.AddResourceViewModel viewModel);

    // endregion

    // region grow videos and posters

    @Binds
    @IntoMap
    @ViewModelKey(core.shared.app.ui.tutor.grow.common.viewmodel.MarketingCollateralViewModel.class)
    abstract ViewModel marketingCollateralViewModel(core.shared.app.ui.tutor.grow.common.viewmodel.MarketingCollateralViewModel viewModel);

    /**
     * Video playback for grow content.
     */
    @Binds
    @IntoMap
    @ViewModelKey(core.app.shared.ui.tutor.grow.videos.viewmodel.GrowVideoPlayViewModel.class)
    abstract ViewModel growVideoPlayViewModel(core.app.shared.ui.tutor.grow.videos.viewmodel.GrowVideoPlayViewModel viewModel);

    /**
     * The list of the user's own videos.
     */
    @Binds
    @IntoMap
    @ViewModelKey(shared.common.app.ui.features.grow.videos.viewmodels.MyVideosViewModel.class)
    abstract ViewModel myVideosViewModel(shared.common.app.ui.features.grow.videos.viewmodels.MyVideosViewModel viewModel);

    /**
     * The video edit form, the last of the grow entries.
     */
    @Binds
    @IntoMap
    @ViewModelKey(core.app.main.ui.tutor.grow.videos.viewmodel.VideoEditFormViewModel.class)
    abstract ViewModel videoEditFormViewModel(core.app.main.ui.tutor.grow.videos.viewmodel.VideoEditFormViewModel viewModel);

    // endregion
}
