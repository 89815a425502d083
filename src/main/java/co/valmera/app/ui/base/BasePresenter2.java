package co.valmera.app.ui.base;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import app.core.common.ui.mvp.MvpView;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.network.retrofit.RetrofitException;
import rebus.permissionutils.PermissionEnum;

/**
 * What every presenter offers its screen: attach/detach, error handling and the session and
 * role queries.
 */
public interface BasePresenter2<V extends MvpView> {

    void onAttach(V mvpView);

    void onDetach();

    void handleApiError(RetrofitException error, Bundle bundle, String tag);

    void handleRetryAction(Bundle bundle, String tag);

    void registerPushToken(String oldOrgId);

    List<PermissionEnum> getPermissionsList(String... permissions);

    PermissionEnum[] getPermissionsArray(String... permissions);

    DataManager getDataManager();

    String getEmail2();

    String getMobile2();

    boolean isParentRole();

    boolean isStudentRole();

    boolean isFacultyAccount();

    boolean isPremiumAccount();

    boolean isLoggedIn();

    int getLoggedInMode();

    boolean isTutorRole();

    int getStoredUserId();

    void saveAppCredentials(String username, String password);

    UserBaseModel getUserModel();

    int getTutorId();

    int getOrgId();

    void setWatermarkEnabled(boolean enabled);

    boolean hasStudentSelected();

    boolean isGuestRole();

    boolean hasFeature(String feature);

    void logout2(boolean isSessionExpired);

    int getStudentCount();

    int getSignedUpCount();

    void fetchFeeSettings(int tutorId);

    float getTutorLiveFlag();

    ArrayList<HelpVideoData> getHelpVideos2();

    void fetchOrganizationDetails();

    OrganizationDetails getSavedOrganizationDetails();

    OrganizationDetails getOrganizationDetails();

    void createLead(Integer instalmentId);

    // region notification panel

    /** onAttach under the name the newer screens use. */
    default void attachView(V view) {
        onAttach(view);
    }

    default ArrayList<HelpVideoData> getHelpVideos() {
        return getHelpVideos2();
    }

    /** Whether the org has the notification panel (STATUS value's boolean). */
    default boolean isNotificationPanelEnabled() {
        OrganizationDetails details = getSavedOrganizationDetails();
        return details != null && details.getIsNotificationPanel() == co.valmera.app.utils.AppConstants.STATUS.YES.getValue();
    }

    /**
     * Whether the user's own panel is active, i.e. they may send notifications: a STATUS value,
     * YES for a tutor on a premium plan.
     */
    default int getPanelStatus() {
        return getDataManager().getPremiumStatus();
    }

    /** Only tutors send and schedule notifications. */
    default boolean isSchedulingAllowed() {
        return isTutorRole();
    }

    // endregion
}
