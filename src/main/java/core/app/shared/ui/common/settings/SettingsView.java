package core.app.shared.ui.common.settings;

import app.core.common.ui.mvp.MvpView;

/**
 * The settings screen as its presenter drives it. Each update callback comes after the server
 * answered, with the stored value to show, whether the change went through or not.
 */
public interface SettingsView extends MvpView {

    /** The settings were fetched (or could not be, leaving the stored ones): set up the screen. */
    void onSyncComplete();

    void onSmsNotificationUpdated();

    void onEmailNotificationUpdated();

    void onStoreStatusUpdated();

    void onGroupStudyStatusUpdated();

    /** An org feature changed: reload the app's config. */
    void onConfigRefreshed();
}
