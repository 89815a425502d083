/*
 * Runs the settings screen. Server-backed choices go through update, which picks the org-features
 * or user-settings endpoint by field. It stores the returned settings through saveSettings and
 * then calls the view's callback for that field. Device-only choices are written straight to
 * DataManager with no request, and the getters read back what DataManager holds. Failures pass
 * through onApiError to the base class with a tag; an update also passes a Bundle with its field
 * and value, which handleRetryAction uses to repeat the same call.
 */
package core.app.shared.ui.common.settings;

import android.os.Bundle;

import com.google.gson.JsonObject;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.settings.UserSettingsResponse;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Settings: notification choices (SMS and email on the server; sound, vibration and
 * picture-in-picture on the device), the org's store and group study features, and sign out.
 */
public class SettingsPresenter<V extends SettingsView> extends BasePresenter<V> {

    /**
     * The tags tell handleRetryAction whether a fetch or an update failed.
     */
    private static final String TAG_FETCH = "API_SETTINGS";
    private static final String TAG_UPDATE = "API_UPDATE_SETTINGS";
    /**
     * These Bundle keys carry update's field and value to handleRetryAction.
     */
    private static final String KEY_FIELD = "KEY_FIELD";
    private static final String KEY_ENABLED = "KEY_ENABLED";

    /**
     * The FIELD_ values serve as the JSON keys sent to the server and as the cases in
     * notifyUpdated; the last two go to the org-features endpoint.
     */
    private static final String FIELD_SMS = "sms";
    private static final String FIELD_EMAILS = "emails";
    private static final String FIELD_STORE = "isStoreEnabled";
    private static final String FIELD_GROUP_STUDY = "isGroupStudyEnabled";

    @Inject
    public SettingsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /**
     * Refreshes the stored settings from the server. The screen is set up either way, from what is
     * stored when the fetch fails.
     */
    public void fetchSettings() {
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().fetchUserSettings()
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    saveSettings(response);
                    getView().hideProgress();
                    // onSyncComplete comes after saveSettings, so the view reads the freshly
                    // stored values.
                    getView().onSyncComplete();
                }, throwable -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    // On failure the view is still set up, from the stored values, before the
                    // error is handled.
                    getView().onSyncComplete();
                    onApiError(throwable, null, TAG_FETCH);
                }));
    }

    /** Signs out on the server, then here; a failed server call does not keep the user signed in. */
    public void logout() {
        getCompositeDisposable().add(getDataManager().logoutUser(getDataManager().getAuthorization())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> signOut(), throwable -> signOut()));
    }

    private void signOut() {
        if (isViewAttached()) {
            performLogout(false, true);
        }
    }

    public void updateSmsNotification(boolean enabled) {
        update(FIELD_SMS, enabled);
    }

    public void updateEmailNotification(boolean enabled) {
        update(FIELD_EMAILS, enabled);
    }

    public void updateStoreStatus(boolean enabled) {
        update(FIELD_STORE, enabled);
    }

    public void updateGroupStudyStatus(boolean enabled) {
        update(FIELD_GROUP_STUDY, enabled);
    }

    public void updatePipStatus(boolean enabled) {
        getDataManager().setPipEnabled(enabled);
    }

    public void updateNotificationSound(boolean enabled) {
        getDataManager().setNotificationSoundEnabled(enabled);
    }

    public void updateNotificationVibration(boolean enabled) {
        getDataManager().setNotificationVibrationEnabled(enabled);
    }

    /**
     * Sends one choice to the server: the user's own for SMS and email, the org's for the store
     * and group study. The answer is stored and the view told; a failure leaves the stored value,
     * which the view's callback puts back on the switch.
     */
    private void update(String field, boolean enabled) {
        JsonObject body = new JsonObject();
        // The boolean is sent as the STATUS YES or NO value, the same value the
        // isSmsNotificationEnabled and isEmailNotificationEnabled getters compare against.
        body.addProperty(field, enabled ? AppConstants.STATUS.YES.getValue() : AppConstants.STATUS.NO.getValue());
        // Only these two fields go to the org endpoint; any other field is treated as a user
        // setting.
        boolean orgFeature = field.equals(FIELD_STORE) || field.equals(FIELD_GROUP_STUDY);
        Single<UserSettingsResponse> call = orgFeature
                ? getDataManager().updateOrgFeatures(body)
                : getDataManager().updateUserSettings(body);
        getCompositeDisposable().add(call
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    saveSettings(response);
                    // The callback runs after saveSettings, so the view sees the server's answer
                    // in storage.
                    notifyUpdated(field);
                    if (orgFeature) {
                        // An org feature change marks that a refresh is needed and tells the view
                        // its configuration changed.
                        setRefreshRequired(true);
                        getView().onConfigRefreshed();
                    }
                }, throwable -> {
                    if (!isViewAttached()) return;
                    // The view gets the same callback as on success, before the error is handled,
                    // so it resets from storage.
                    notifyUpdated(field);
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_FIELD, field);
                    // Keeping the field and value lets a retry repeat the exact change, for
                    // example ("emails", false).
                    bundle.putBoolean(KEY_ENABLED, enabled);
                    onApiError(throwable, bundle, TAG_UPDATE);
                }));
    }

    private void notifyUpdated(String field) {
        // Any field other than the first three falls to group study. update is called only with
        // the four FIELD_ constants, directly or through the retry Bundle.
        switch (field) {
            case FIELD_SMS:
                getView().onSmsNotificationUpdated();
                break;
            case FIELD_EMAILS:
                getView().onEmailNotificationUpdated();
                break;
            case FIELD_STORE:
                getView().onStoreStatusUpdated();
                break;
            default:
                getView().onGroupStudyStatusUpdated();
                break;
        }
    }

    private void saveSettings(UserSettingsResponse response) {
        UserSettingsResponse.Settings settings = response.getData();
        // A response without data leaves every stored value as it was.
        if (settings == null) return;
        getDataManager().setSmsEnabled(settings.getSms());
        getDataManager().setEmailsEnabled(settings.getEmails());
        getDataManager().setNotificationsEnabled(settings.getNotifications());
        // The content store flag is stored even though no switch here sets it; getStoreVisibility
        // reads it.
        getDataManager().setContentStoreFeature(settings.getIsContentStoreFeature());
        getDataManager().setStoreEnabled(settings.getIsStoreEnabled());
        getDataManager().setGroupStudyEnabled(settings.getIsGroupStudyEnabled());
    }

    private void onApiError(Throwable throwable, Bundle bundle, String tag) {
        // Any other throwable is passed as null, with the same Bundle and tag.
        if (throwable instanceof RetrofitException) {
            handleApiError((RetrofitException) throwable, bundle, tag);
        } else {
            handleApiError(null, bundle, tag);
        }
    }

    /** Replays the call a refreshed token was waiting for. */
    @Override
    public void handleRetryAction(Bundle bundle, String tag) {
        if (TAG_FETCH.equals(tag)) {
            fetchSettings();
        } else if (TAG_UPDATE.equals(tag) && bundle != null) {
            // This re-sends the same field and value that the failed update put in the Bundle.
            update(bundle.getString(KEY_FIELD), bundle.getBoolean(KEY_ENABLED));
        } else {
            // Tags not handled here go to the base class.
            super.handleRetryAction(bundle, tag);
        }
    }

    public void setRefreshRequired(boolean required) {
        getDataManager().setRefreshRequired(required);
    }

    public boolean isGuestUser() {
        return isGuestRole();
    }

    public boolean isTutor() {
        return isTutorRole();
    }

    /** A tutor who runs the org; faculty accounts are tutors added by one. */
    public boolean isAdmin() {
        // A tutor counts as admin only when the account is not a faculty account.
        return isTutorRole() && !isFacultyAccount();
    }

    /** The role (AppConstants.ROLE_TYPE value). */
    public int getUserType() {
        return getDataManager().getRoleType();
    }

    public boolean isSmsNotificationEnabled() {
        // Any stored value other than YES reads as off.
        return getDataManager().getSmsEnabled() == AppConstants.STATUS.YES.getValue();
    }

    public boolean isEmailNotificationEnabled() {
        return getDataManager().getEmailsEnabled() == AppConstants.STATUS.YES.getValue();
    }

    public boolean isPipEnabled() {
        // Picture-in-picture, sound and vibration are stored only on the device and never sent to
        // the server.
        return getDataManager().isPipEnabled();
    }

    public boolean isNotificationSoundEnabled() {
        return getDataManager().isNotificationSoundEnabled();
    }

    public boolean isNotificationVibrationEnabled() {
        return getDataManager().isNotificationVibrationEnabled();
    }

    public int getStoreStatus() {
        return getDataManager().getStoreEnabled();
    }

    public int getStoreVisibility() {
        return getDataManager().getContentStoreFeature();
    }

    public int getGroupStudyStatus() {
        return getDataManager().getGroupStudyEnabled();
    }
}
