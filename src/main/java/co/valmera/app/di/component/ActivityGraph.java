package co.valmera.app.di.component;

import co.valmera.app.ValmeraBuildInfo;
import co.valmera.app.di.module.ActivityModule;
import co.valmera.app.di.scope.PerActivity;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.splash.KSplashActivity;
import co.valmera.app.ui.common.userprofile.UserProfileActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.ui.tutor.batchdetails.students.BatchStudentFragment;
import co.valmera.app.ui.tutor.batchdetails.students.StudentsFragment;
import com.app.core.ui.common.profile.ProfileTabFragment;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.app.ui.parent.home.ParentHomeActivity;
import dagger.Component;

/**
 * One screen's graph, built by BaseActivity.onCreate.
 */
@PerActivity
@Component(dependencies = AppGraph.class, modules = ActivityModule.class)
public interface ActivityGraph {

    void inject(BaseActivity activity);

    void inject(KSplashActivity activity);

    void inject(ValmeraBuildInfo activity);

    void inject(UserProfileActivity activity);

    /** Every profile tab (InfoFragment, BatchesFragment, ...). */
    void inject(ProfileTabFragment fragment);

    void inject(StudentsFragment fragment);

    void inject(BatchStudentFragment fragment);

    void inject(HomeActivity activity);

    void inject(StudentHomeActivity activity);

    void inject(ParentHomeActivity activity);
}
