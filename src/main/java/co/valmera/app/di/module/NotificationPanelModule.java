package co.valmera.app.di.module;

import app.core.common.ui.mvp.MvpView;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.base.BasePresenter2;
import dagger.Binds;
import dagger.Module;

/** The notification panel's presenter: the base presenter, whose panel queries it uses. */
@Module
public abstract class NotificationPanelModule {

    @Binds
    abstract BasePresenter2<MvpView> notificationPanelPresenter(BasePresenter<MvpView> presenter);
}
