/*
 * Base MVP presenter that holds a view between onAttach and onDetach. It runs each network call
 * here through the shared DataManager, working on the io scheduler, delivering on the ui scheduler
 * and adding the subscription to the CompositeDisposable. A failed call reaches handleApiError; a
 * 401 that allows refresh calls refreshTokenAndRetry, a fresh token makes handleRetryAction
 * reissue the call named by its tag, and a failed refresh logs out. Push setup fetches the
 * Firebase token, joins messaging topics built from org code, role and plan, and registers the
 * token with the backend; performLogout drops topics and clears the session. The save methods copy
 * login and organization responses into DataManager, and the getters read them back.
 */
package co.valmera.app.ui.base;

import android.os.Bundle;
import android.text.TextUtils;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.AuthTokenModel;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.login_signup_otp.GuestLoginDetails;
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.model.login_signup_otp.ParentLoginDetails;
import co.valmera.app.data.model.login_signup_otp.StudentLoginDetails;
import co.valmera.app.data.model.login_signup_otp.TutorLoginDetails;
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails;
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.webengage.sdk.android.WebEngage;

import co.valmera.app.data.DataManager;
import app.core.common.ui.mvp.MvpView;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.CrashLogger;
import co.valmera.app.utils.rx.SchedulerProvider;

import com.survicate.surveys.Survicate;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.push.IntercomPushClient;

import io.reactivex.disposables.CompositeDisposable;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import rebus.permissionutils.PermissionEnum;

/**
 * The view field is null outside attach and detach, so methods that call getView() without
 * checking need an attached view.
 */
public class BasePresenter<V extends MvpView> implements BasePresenter2<V> {

    public final DataManager dataManager;
    public final SchedulerProvider schedulerProvider;
    /**
     * Holds the subscriptions started here and is disposed by onDetach. RxJava disposes anything
     * added to a disposed CompositeDisposable at once, so calls started after detach never
     * deliver.
     */
    public final CompositeDisposable compositeDisposable;
    /**
     * Set by onAttach and cleared by onDetach. The async success and error callbacks check it
     * through isViewAttached before touching the UI.
     */
    public V view;

    /**
     * Main-thread scope for coroutines. The SupervisorJob keeps one failed child from cancelling
     * its siblings, and onDetach cancels the whole scope.
     */
    public CoroutineScope coroutineScope = new CoroutineScope() {
        private final CoroutineContext context = Dispatchers.getMain().plus(SupervisorKt.SupervisorJob(null));

        @Override
        public CoroutineContext getCoroutineContext() {
            return context;
        }
    };

    @Inject
    public BasePresenter(DataManager dataManager,
                         SchedulerProvider schedulerProvider,
                         CompositeDisposable compositeDisposable) {
        this.dataManager = dataManager;
        this.schedulerProvider = schedulerProvider;
        this.compositeDisposable = compositeDisposable;
    }

    @Override
    public void onAttach(V mvpView) {
        view = mvpView;
    }

    /**
     * Rx work is disposed and coroutines cancelled before the view is dropped, so no pending
     * result reaches a null view. Neither the disposable nor the scope accepts new work
     * afterwards, so anything started after a later onAttach is cancelled at once.
     */
    @Override
    public void onDetach() {
        compositeDisposable.dispose();
        CoroutineScopeKt.cancel(coroutineScope, null);
        view = null;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    public V getView() {
        return view;
    }

    /**
     * Turns a failure into UI feedback. A null error shows the default toast. An HTTP 401 whose
     * refresh flag is set calls refreshTokenAndRetry with the same bundle and tag. Any other HTTP
     * error shows the parsed error body if there is one, else a generic toast. Network failures
     * show the connection toast, and other kinds the generic one.
     */
    @Override
    public void handleApiError(RetrofitException error, Bundle bundle, String tag) {
        if (error == null) {
            getView().showToastMessage(R.string.api_default_error);
            return;
        }
        if (error.getKind() == RetrofitException.Kind.HTTP) {
            if(error.getStatusCode() == 401 && error.shouldRefreshToken()) {
                refreshTokenAndRetry(bundle, tag);
            } else if (error.getError() != null) {
                getView().onError(error.getError());
            } else {
                getView().showToastMessage(R.string.some_error);
            }
        } else if (error.getKind() == RetrofitException.Kind.NETWORK) {
            if (error.getCause() instanceof SocketTimeoutException)
                getView().showToastMessage(R.string.connection_error);
            else
                getView().showToastMessage(R.string.connection_error);
        } else {
            getView().showToastMessage(R.string.some_error);
        }
    }

    /**
     * Quiet variant: only the 401-with-refresh case acts. A null error or any other failure is
     * ignored, and feedback is left to the caller.
     */
    public void handleHttpError(RetrofitException error, Bundle bundle, String tag) {
        if (error == null) return;
        if (error.getKind() == RetrofitException.Kind.HTTP) {
            if(error.getStatusCode() == 401 && error.shouldRefreshToken()) {
                refreshTokenAndRetry(bundle, tag);
            }
        }
    }

    /**
     * Same 401 refresh path. Any other failure opens the view's retry dialog with the bundle and
     * tag, so a retry comes back through handleRetryAction.
     */
    public void handleNetworkError(RetrofitException error, Bundle bundle, String tag) {
        if (error == null) return;
        if (error.getKind() == RetrofitException.Kind.HTTP) {
            if (error.getStatusCode() == 401 && error.shouldRefreshToken()) {
                refreshTokenAndRetry(bundle, tag);
            } else {
                getView().showRetryDialog(bundle, tag);
            }
        } else {
            getView().showRetryDialog(bundle, tag);
        }
    }

    /**
     * Reissues the call named by tag, using the same tags that onFeeSettingsError and
     * onOrgDetailsError pass on. For example, API_FEE_SETTINGS with CARETAKER_TUTOR_ID 12 calls
     * fetchFeeSettings(12). An unknown tag reopens the retry dialog. tag must be non-null, and
     * bundle may be null only for a tag that reads nothing from it, such as API_ORG_DETAILS.
     */
    @Override
    public void handleRetryAction(Bundle bundle, String tag) {
        if(tag.equals("API_FEE_SETTINGS")) {
            fetchFeeSettings(bundle.getInt("CARETAKER_TUTOR_ID"));
        } else if(tag.equals("API_ORG_DETAILS")){
            fetchOrganizationDetails();
        } else {
            getView().showRetryDialog(bundle, tag);
        }
    }

    /**
     * If no token is recorded as saved, the stored token and sent flag are cleared and a reset is
     * marked pending. Nothing more happens while a push sync is pending or the user is not logged
     * in. Otherwise the token is fetched asynchronously and, on success, passed with oldOrgId to
     * unregisterPushToken.
     */
    @Override
    public void registerPushToken(String oldOrgId) {
        if (!getDataManager().isFcmTokenSaved()) {
            getDataManager()
                    .setFcmToken(null);
            getDataManager()
                    .setFcmTokenSent(false);
            getDataManager()
                    .setTokenResetPending(true);
        }

        if (getDataManager().isPushSyncPending() ||
                getDataManager().getLoggedInMode() != AppConstants.LoggedInMode.MODE_LOGGED_IN.getType())
            return;

        // Cleared before the async fetch, so the stored token reads as unsent until
        // onPushTokenRegistered runs.
        getDataManager()
                .setFcmToken(null);
        getDataManager()
                .setFcmTokenSent(false);

        FirebaseInstanceId.getInstance()
                .getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // A failed or empty fetch leaves the token cleared and unsent.
                        if (!task.isSuccessful()) {
                            return;
                        }
                        if (task.getResult() != null) {
                            String token = task.getResult().getToken();
                            unregisterPushToken(oldOrgId, token);
                        }
                    }
                });
    }

    /**
     * Does nothing for a null or empty token. Otherwise it leaves the unregistered-user topics and
     * joins topics built from oldOrgId, role and plan. It then hands the token to the chat and
     * analytics SDKs when a view context exists, and registers it with the backend.
     */
    public final void unregisterPushToken(String oldOrgId, String token) {
        if (!TextUtils.isEmpty(token)) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(oldOrgId + "_unregistered_user");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("unregistered_user");
            // Example: for oldOrgId "abc" and a premium tutor, the joined topics are abc,
            // valmera_all, wl_all, tutors, abc_tutors, pro_tutors, abc_pro_tutors, wl_tutors and
            // wl_pro_tutors. With "clp", the wl_ topics are skipped.
            FirebaseMessaging.getInstance().subscribeToTopic(oldOrgId);
            FirebaseMessaging.getInstance().subscribeToTopic("valmera_all");
            if (!oldOrgId.equals("clp")) {
                FirebaseMessaging.getInstance().subscribeToTopic("wl_all");
            }
            if (getDataManager().getRoleType() == AppConstants.ROLE_TYPE.TUTOR.getValue()) {
                FirebaseMessaging.getInstance().subscribeToTopic("tutors");
                FirebaseMessaging.getInstance().subscribeToTopic(oldOrgId + "_tutors");
                // isPremiumAccount compares the stored account type with "premium", so a tutor
                // joins either the pro topics or the non-pro ones, never both.
                if (isPremiumAccount()) {
                    FirebaseMessaging.getInstance().subscribeToTopic("pro_tutors");
                    FirebaseMessaging.getInstance().subscribeToTopic(oldOrgId + "_pro_tutors");
                } else {
                    FirebaseMessaging.getInstance().subscribeToTopic("non_pro_tutors");
                    FirebaseMessaging.getInstance().subscribeToTopic(oldOrgId + "_non_pro_tutors");
                }
                if (!oldOrgId.equals("clp")) {
                    FirebaseMessaging.getInstance().subscribeToTopic("wl_tutors");
                    if (isPremiumAccount()) {
                        FirebaseMessaging.getInstance().subscribeToTopic("wl_pro_tutors");
                    } else {
                        FirebaseMessaging.getInstance().subscribeToTopic("wl_non_pro_tutors");
                    }
                }
            } else if (getDataManager().getRoleType() == AppConstants.ROLE_TYPE.STUDENT.getValue()) {
                FirebaseMessaging.getInstance().subscribeToTopic("students");
                FirebaseMessaging.getInstance().subscribeToTopic(oldOrgId + "_students");
                if (!oldOrgId.equals("clp")) {
                    FirebaseMessaging.getInstance().subscribeToTopic("wl_students");
                }
            } else if (getDataManager().getRoleType() == AppConstants.ROLE_TYPE.PARENT.getValue()) {
                FirebaseMessaging.getInstance().subscribeToTopic("parents");
                FirebaseMessaging.getInstance().subscribeToTopic(oldOrgId + "_parents");
                if (!oldOrgId.equals("clp")) {
                    FirebaseMessaging.getInstance().subscribeToTopic("wl_parents");
                }
            }

            // The SDK hand-off needs a context, so it is skipped with no view attached. Topics and
            // backend registration still go ahead.
            if (getView() != null && getView().getContext() != null) {
                Freshchat.getInstance(getView().getContext()).setPushRegistrationToken(token);
                if (AnalyticsManager.getInstance().getTracker(getView().getContext()) != null) {
                    AnalyticsManager.getInstance().getTracker(getView().getContext()).setPushToken(token, true);
                }
                IntercomPushClient intercomPushClient = new IntercomPushClient();
                intercomPushClient.sendTokenToIntercom(getView().getActivityContext(), token);
            }

            // On success, onPushTokenRegistered stores the token and marks it sent. Errors are
            // swallowed, leaving the flags as registerPushToken cleared them.
            getCompositeDisposable().add(getDataManager()
                    .registerDeviceToken(getDataManager().getAuthorization(), getDeviceTokenBody(token, true))
                    .subscribeOn(getSchedulerProvider().io())
                    .observeOn(getSchedulerProvider().ui())
                    .subscribe(baseResponseModel -> onPushTokenRegistered(token, baseResponseModel),
                            throwable -> {

                            }));
        }
    }

    /**
     * Leaves the org, global and role topics, plus the wl_ topics unless oldOrgId is "clp".
     * performLogout calls this before the session is cleared.
     */
    public final void unsubscribeAllTopics(String oldOrgId) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(oldOrgId);
        FirebaseMessaging.getInstance().unsubscribeFromTopic("valmera_all");
        if (!oldOrgId.equals("clp")) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("wl_all");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("wl_tutors");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("wl_students");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("wl_parents");
        }
        FirebaseMessaging.getInstance().unsubscribeFromTopic("tutors");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("students");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("parents");
        FirebaseMessaging.getInstance().unsubscribeFromTopic(oldOrgId + "_tutors");
        FirebaseMessaging.getInstance().unsubscribeFromTopic(oldOrgId + "_students");
        FirebaseMessaging.getInstance().unsubscribeFromTopic(oldOrgId + "_parents");
    }

    @Override
    public List<PermissionEnum> getPermissionsList(String... permissions) {
        return CrashLogger.toPermissionList(permissions);
    }

    @Override
    public PermissionEnum[] getPermissionsArray(String... permissions) {
        return CrashLogger.toPermissions(permissions);
    }

    @Override
    public DataManager getDataManager() {
        return dataManager;
    }

    @Override
    public String getEmail2() {
        return getDataManager().getUserEmail();
    }

    public static class MvpViewNotAttachedException extends RuntimeException {
        public MvpViewNotAttachedException() {
            super("Please call Presenter.onAttach(MvpView) before"
                    + " requesting data to the Presenter");
        }
    }

    @Override
    public String getMobile2() {
        return getDataManager().getUserMobile();
    }

    @Override
    public boolean isParentRole() {
        return getDataManager().getRoleType() == AppConstants.ROLE_TYPE.PARENT.getValue();
    }

    @Override
    public boolean isStudentRole() {
        return getDataManager().getRoleType() == AppConstants.ROLE_TYPE.STUDENT.getValue();
    }

    @Override
    public boolean isFacultyAccount() {
        return getDataManager().getAccountType().contentEquals("faculty");
    }

    @Override
    public boolean isPremiumAccount() {
        return getDataManager().getAccountType().contentEquals("premium");
    }

    @Override
    public boolean isLoggedIn() {
        return getDataManager().isLoggedIn();
    }

    @Override
    public int getLoggedInMode() {
        return getDataManager().getLoggedInMode();
    }

    @Override
    public boolean isTutorRole() {
        return getDataManager().getRoleType() == AppConstants.ROLE_TYPE.TUTOR.getValue();
    }

    @Override
    public int getStoredUserId() {
        return getDataManager().getStoredUserId();
    }

    @Override
    public void saveAppCredentials(String username, String password) {
        getDataManager().saveCredentials(username, password);
    }

    /**
     * Builds a new object from stored values on each call. Setting fields on it does not change
     * DataManager.
     */
    @Override
    public UserBaseModel getUserModel() {
        UserBaseModel userBaseModel = new UserBaseModel();
        userBaseModel.setId(getDataManager().getUserId());
        userBaseModel.setName(getDataManager().getUserName());
        userBaseModel.setEmail(getDataManager().getUserEmail());
        userBaseModel.setMobile(getDataManager().getUserMobile());
        userBaseModel.setType(getDataManager().getRoleType());
        return userBaseModel;
    }

    @Override
    public int getTutorId() {
        return getDataManager().getTutorId();
    }

    @Override
    public int getOrgId() {
        return getDataManager().getOrgId();
    }

    @Override
    public void setWatermarkEnabled(boolean enabled) {
        getDataManager().setWatermarkFlag(enabled);
    }

    /**
     * Only a parent can have a selection. The stored students JSON is parsed; if it holds at least
     * one student and the selection is -1, the first student becomes selected, so true means a
     * selected id is set. A missing or empty list returns false and leaves the selection alone.
     */
    @Override
    public boolean hasStudentSelected() {
        if (!isParentRole()) return false;

        ArrayList<StudentBaseModel> studentList = new Gson().fromJson(getDataManager().getStudentsJson(), new TypeToken<ArrayList<StudentBaseModel>>() {
        }.getType());
        if (studentList != null && studentList.size() > 0) {
            if (getDataManager().getSelectedStudentId() == -1) {
                getDataManager().setSelectedStudentId(studentList.get(0).getStudentId());
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isGuestRole() {
        return getDataManager().getRoleType() == AppConstants.ROLE_TYPE.GUEST.getValue();
    }

    @Override
    public boolean hasFeature(String feature) {
        return getDataManager().hasFeature(feature);
    }

    /**
     * Always goes to the login screen; the flag only adds the logged-out message first.
     */
    @Override
    public void logout2(boolean isSessionExpired) {
        performLogout(isSessionExpired, true);
    }

    @Override
    public int getStudentCount() {
        return getDataManager().getStudentCount();
    }

    @Override
    public int getSignedUpCount() {
        return getDataManager().getSignedUpCount();
    }

    /**
     * A tutorId of -1 is sent as null, so -1 asks without a tutor id while 12 asks for tutor 12.
     * The id is kept for the callbacks: success caches it as the caretaker tutor id, and failure
     * puts it in the retry bundle.
     */
    @Override
    public void fetchFeeSettings(int tutorId) {
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().fetchFeeSettingsRemote(getDataManager().getAuthorization(), (tutorId == -1 ? null : tutorId))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(feeSettingsModel -> onFeeSettingsLoaded(tutorId, feeSettingsModel),
                        throwable -> onFeeSettingsError(tutorId, throwable)));
    }

    /**
     * Returns the cached tax rate if one is stored; -1 means none. In that case it starts a
     * fee-settings fetch for the stored caretaker tutor id and returns -1 at once. The value
     * arrives later through the view's onTaxRateSaved.
     */
    @Override
    public float getTutorLiveFlag() {
        if (getDataManager().getTaxRate() != -1) {
            return getDataManager().getTaxRate();
        } else {
            fetchFeeSettings(getDataManager().getCaretakerTutorId());
        }

        return -1;
    }

    /**
     * Exchanges the stored refresh token for a new access token. Success goes to onTokenRefreshed,
     * which replays the tagged call; failure goes to onTokenRefreshError, which logs out as
     * expired.
     */
    public void refreshTokenAndRetry(Bundle bundle, String tag) {
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().refreshToken(getRefreshTokenBody())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(tokenModel -> onTokenRefreshed(bundle, tag, tokenModel),
                        throwable -> onTokenRefreshError(throwable)));
    }

    @Override
    public ArrayList<HelpVideoData> getHelpVideos2() {
        return getDataManager().getHelpVideos();
    }

    /**
     * onOrgDetailsLoaded saves the result through saveOrganizationDetails. Failures reach
     * handleApiError with tag API_ORG_DETAILS, so a refreshable 401 calls this method again.
     */
    @Override
    public void fetchOrganizationDetails() {
        getView().showProgress();
        getCompositeDisposable()
                .add(getDataManager().requestOrganizationDetails(getDataManager().getAuthorization())
                        .subscribeOn(getSchedulerProvider().io())
                        .observeOn(getSchedulerProvider().ui())
                        .subscribe(orgDetailsResponse -> onOrgDetailsLoaded(orgDetailsResponse),
                                throwable -> onOrgDetailsError(throwable)));
    }

    /**
     * Reads back the JSON stored by saveOrganizationDetails or saveUserLoginDetails. Null or empty
     * JSON gives a null result, which callers must handle.
     */
    @Override
    public OrganizationDetails getSavedOrganizationDetails() {
        String orgDetailsJson = getDataManager().getSavedOrganizationJson();
        OrganizationDetails organizationDetails = null;
        if (orgDetailsJson != null && !orgDetailsJson.equals("")) {
            organizationDetails = new Gson().fromJson(orgDetailsJson, new TypeToken<OrganizationDetails>() {
            }.getType());
        }
        return organizationDetails;
    }

    @Override
    public OrganizationDetails getOrganizationDetails() {
        return getSavedOrganizationDetails();
    }

    /**
     * A null instalmentId sends an empty JSON object; 7 sends {"instalmentId":7}.
     */
    @Override
    public void createLead(Integer instalmentId) {
        JsonObject object = new JsonObject();
        if (instalmentId != null) {
            object.addProperty("instalmentId", instalmentId);
        }
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().createLead(getDataManager().getAuthorization(), object)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(createLeadResponse -> onLeadCreated(createLeadResponse),
                        throwable -> onLeadCreateError(throwable)));
    }

    /**
     * Needs an attached view, because the org id sent with the refresh token comes from the view.
     */
    public JsonObject getRefreshTokenBody() {
        String refreshToken = getDataManager().getRefreshToken();
        JsonObject object = new JsonObject();
        object.addProperty("refreshToken", refreshToken);
        object.addProperty("orgId", getView().getOrganizationId());
        return object;
    }

    /**
     * isNew adds deviceType. Token "t" with isNew true gives
     * {"deviceType":"android","deviceToken":"t"}; with false it gives only {"deviceToken":"t"}.
     */
    public JsonObject getDeviceTokenBody(String deviceToken, boolean isNew) {
        JsonObject object = new JsonObject();

        if (isNew) {
            object.addProperty("deviceType", "android");
        }
        object.addProperty("deviceToken", deviceToken);

        return object;
    }

    /**
     * Results that arrive after detach are dropped. The tax rate and tutor id are stored before
     * the view is told, so they are already in DataManager when onTaxRateSaved runs, and later
     * getTutorLiveFlag calls return the cached rate.
     */
    private void onFeeSettingsLoaded(int id, FeeSettingsModel model) throws Exception {
        if (!isViewAttached()) {
            return;
        }

        getDataManager().setTaxRate(model.getFeeSettings().getTax());
        getDataManager().setCaretakerTutorId(id);

        getView().hideProgress();
        getView().onTaxRateSaved();
        getView().showFeeSettings(model);
    }

    /**
     * Shows the tax-settings error, then passes a RetrofitException to handleApiError with the
     * tutor id in the bundle, which handleRetryAction reads back. Other throwables get no further
     * handling.
     */
    private void onFeeSettingsError(int id, Throwable e) throws Exception {
        if (!isViewAttached()) {
            return;
        }

        getView().hideProgress();
        getView().showErrorMessage(R.string.error_fetching_tax_settings);
        getView().onFeeSettingsFailed();

        Bundle bundle = new Bundle();
        bundle.putInt("CARETAKER_TUTOR_ID", id);
        if(e instanceof RetrofitException) {
            handleApiError((RetrofitException) e, bundle, "API_FEE_SETTINGS");
        }
    }

    /**
     * The new access token and expiry are stored before the replay, so the retried call starts
     * after the new token is in DataManager.
     */
    private void onTokenRefreshed(Bundle bundle, String tag, AuthTokenModel model) throws Exception {
        getDataManager().setAccessToken(model.getAuthToken().getToken());
        getDataManager().setTokenExpiryTime(model.getAuthToken().getTokenExpiryTime());
        handleRetryAction(bundle, tag);
        getView().hideProgress();
    }

    /**
     * Any refresh failure counts as an expired session: logout2(true) shows the logged-out message
     * and goes to login.
     */
    private void onTokenRefreshError(Throwable e) throws Exception {
        getView().hideProgress();
        logout2(true);
    }

    /**
     * The token is marked stored and sent only after the backend accepted it.
     */
    private void onPushTokenRegistered(String token, BaseResponseModel model) throws Exception {
        getDataManager().setFcmToken(token);
        getDataManager().setFcmTokenSent(true);
    }

    /**
     * The bundle is null, which is allowed because the API_ORG_DETAILS retry reads nothing from
     * it.
     */
    private void onOrgDetailsError(Throwable e) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getView().hideProgress();
        if(e instanceof RetrofitException) {
            handleApiError((RetrofitException) e, null, "API_ORG_DETAILS");
        }
    }

    /**
     * Saved before onOrgDetailsShown, so DataManager already holds the new details when the view
     * is told.
     */
    private void onOrgDetailsLoaded(OrgDetailsResponse orgDetailsResponse) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getView().hideProgress();
        saveOrganizationDetails(orgDetailsResponse.getOrgDetailsData().getOrganizationDetails());
        getView().onOrgDetailsShown();
    }

    /**
     * Marks the session logged in and copies the user fields; model and its user must be non-null.
     * The mobile gets a leading plus, so "15551234567" becomes "+15551234567", and a null mobile
     * leaves the stored one unchanged.
     */
    public void saveUserLoginDetails(UserLoginDetails model) {
        getDataManager().setLoggedInMode(AppConstants.LoggedInMode.MODE_LOGGED_IN);
        getDataManager().setUserId(model.getUser().getId());
        getDataManager().setUserName(model.getUser().getName());
        getDataManager().setUserEmail(model.getUser().getEmail());
        if (model.getUser() != null && model.getUser().getMobile() != null) {
            getDataManager().setUserMobile("+".concat(model.getUser().getMobile()));
        }
        getDataManager().setUserImageUrl(model.getUser().getImageUrl());
        getDataManager().setUserDob(model.getUser().getDob());
        getDataManager().setUserBio(model.getUser().getBio());
        getDataManager().setUserType(model.getUser().getType());
        getDataManager().setUserCreatedDate(model.getUserCreatedDate());
        // Notification settings and org fields are written only when user settings are present,
        // and organization details must then be non-null too.
        if (model.getUserSettings() != null) {
            getDataManager().setSmsEnabled(model.getUserSettings().getSms());
            getDataManager().setEmailsEnabled(model.getUserSettings().getEmails());
            getDataManager().setNotificationsEnabled(model.getUserSettings().getNotifications());
            getDataManager().setContentStoreFeature(model.getOrganizationDetails().getIsContentStoreFeature());
            getDataManager().setStoreEnabled(model.getOrganizationDetails().getIsStoreEnabled());
            getDataManager().setGroupStudyEnabled(model.getOrganizationDetails().getIsGroupStudyEnabled());
            getDataManager().setOrgDetailsJson(new Gson().toJson(model.getOrganizationDetails()));
            getDataManager().setYoutubeKey(model.getOrganizationDetails().getYoutubeKey());
            getDataManager().setWatermarkActive(model.getOrganizationDetails().getIsWatermarkActive());
            getDataManager().setFacebookAppId(model.getOrganizationDetails().getFacebookAppId());
        }
    }

    /**
     * A null model is ignored. Help videos and the YouTube key are set only when organization
     * details came with it.
     */
    public void saveGuestLoginDetails(GuestLoginDetails model) {
        if(model == null) {
            return;
        }

        getDataManager().setGuestId(model.getGuestId());
        if (model.getOrganizationDetails() != null) {
            getDataManager().setHelpVideos(model.getOrganizationDetails().getHelpVideos());
            getDataManager().setYoutubeKey(model.getOrganizationDetails().getYoutubeKey());
        }
    }

    /**
     * Stores the children JSON. It then keeps the current selection if isStudentLinked finds it in
     * the stored students JSON, or else selects the first child. With no children the selection
     * becomes -1, which hasStudentSelected treats as none.
     */
    public void saveParentLoginDetails(ParentLoginDetails model) {
        getDataManager().setParentId(model.getParentId());
        getDataManager().setChildrenJson(new Gson().toJson(model.getChildren()));
        if (model.getChildren() != null && model.getChildren().size() > 0) {
            if (getDataManager().getSelectedStudentId() != -1 && isStudentLinked(getDataManager().getSelectedStudentId())) {
                getDataManager().setSelectedStudentId(getDataManager().getSelectedStudentId());
            } else {
                getDataManager().setSelectedStudentId(model.getChildren().get(0).getStudentId());
            }
        } else getDataManager().setSelectedStudentId(-1);
    }

    /**
     * Parses the stored students JSON on each call and scans it in order for the id. The JSON must
     * parse to a non-null list for the loop to run.
     */
    public final boolean isStudentLinked(int selectedStudentId) {
        ArrayList<StudentBaseModel> studentList = new Gson().fromJson(getDataManager().getStudentsJson(), new TypeToken<ArrayList<StudentBaseModel>>() {
        }.getType());
        for (StudentBaseModel baseModel : studentList) {
            if (baseModel.getStudentId() == selectedStudentId) return true;
        }
        return false;
    }

    public void saveStudentLoginDetails(StudentLoginDetails model) {
        getDataManager().setStudentId(model.getStudentId());
        getDataManager().setParentsJson(new Gson().toJson(model.getParents()));
    }

    /**
     * Stores the access token, refresh token and expiry; getRefreshTokenBody later sends this
     * refresh token.
     */
    public void saveUserTokens(UserLoginDetails model) {
        getDataManager().setAccessToken(model.getToken());
        getDataManager().setRefreshToken(model.getRefreshToken());
        getDataManager().setTokenExpiryTime(model.getTokenExpiryTime());
    }

    /**
     * A null model is ignored. Upgrade data is stored as JSON, and help videos and the YouTube key
     * only when organization details are present.
     */
    public void saveTutorLoginDetails(TutorLoginDetails model) {
        if (model != null) {
            getDataManager().setTutorId(model.getTutorId());
            getDataManager().setPremiumExpiry(model.getPremiumExpiry());
            getDataManager().setPremiumStatus(model.getPremiumStatus());
            getDataManager().setPremiumType(model.getPremiumType());

            String data = new Gson().toJson(model.getUpgradeToProModel());
            getDataManager().setUpgradeToProJson(data);

            if (model.getOrganizationDetails() != null) {
                getDataManager().setHelpVideos(model.getOrganizationDetails().getHelpVideos());
                getDataManager().setYoutubeKey(model.getOrganizationDetails().getYoutubeKey());
            }
        }
    }

    /**
     * Writes the org flags and counts to DataManager, plus the whole object as JSON, which
     * getSavedOrganizationDetails parses back; contact details are kept as separate JSON. A null
     * argument is ignored.
     */
    public void saveOrganizationDetails(OrganizationDetails organizationDetails) {
        if (organizationDetails != null) {
            getDataManager().setContentStoreFeature(organizationDetails.getIsContentStoreFeature());
            getDataManager().setStoreEnabled(organizationDetails.getIsStoreEnabled());
            getDataManager().setGroupStudyEnabled(organizationDetails.getIsGroupStudyEnabled());
            getDataManager().setOrgDetailsJson(new Gson().toJson(organizationDetails));
            getDataManager().setHelpVideos(organizationDetails.getHelpVideos());
            getDataManager().setYoutubeKey(organizationDetails.getYoutubeKey());
            getDataManager().setWatermarkActive(organizationDetails.getIsWatermarkActive());
            getDataManager().setTotalStudents(organizationDetails.getTotalStudents());
            getDataManager().setOrgCreatedDate(organizationDetails.getOrgCreatedDate());
            getDataManager().setTotalSignedUp(organizationDetails.getTotalSignedUp());
            getDataManager().setTotalStudyMaterial(organizationDetails.getTotalStudyMaterial());
            getDataManager().setAppUsageStartDate(organizationDetails.getAppUsageStartDate());
            getDataManager().setYoutubeHtml(organizationDetails.getYoutubeHtml());
            getDataManager().setUxCamEnabled(organizationDetails.getUxCamEnabled());
            getDataManager().setWebSocketEnabled(organizationDetails.getIsWebSocketEnabled());
            getDataManager().setFacebookAppId(organizationDetails.getFacebookAppId());
            getDataManager().setRestrictScreenCast(organizationDetails.getRestrictScreenCast());
            getDataManager().setContactUsJson(new Gson().toJson(organizationDetails.getContactUs()));
        }
    }

    /**
     * A result that arrives after detach is dropped.
     */
    private void onLeadCreated(CreateLeadResponse model) throws Exception {
        if (!isViewAttached()) {
            return;
        }

        getView().hideProgress();
        getView().showLeadCreated(model);
    }

    /**
     * Shows the parsed error from a RetrofitException; other throwables only hide the progress
     * indicator.
     */
    private void onLeadCreateError(Throwable e) throws Exception {
        if (!isViewAttached()) {
            return;
        }

        getView().hideProgress();
        if (e instanceof RetrofitException) {
            RetrofitException retrofitException = (RetrofitException) e;
            getView().showError(retrofitException.getError());
        }
    }

    /**
     * The view must be attached for the message, navigation and reset calls. The chat sessions end
     * first, then topics are dropped and the mode is set to logged out.
     */
    public void performLogout(boolean isSessionExpired, boolean showLogin) {

        if (isSessionExpired) {
            getView().showErrorMessage(R.string.you_have_been_logged_out);
        }
        if (getView() != null) {
            Freshchat.resetUser(getView().getContext());
        }
        Intercom.client().logout();
        // Topics are dropped before clearSession runs, while the org code in ValmeraApplication
        // still names the topics that unregisterPushToken joined.
        unsubscribeAllTopics(ValmeraApplication.orgCode);
        getDataManager().setLoggedInMode(AppConstants.LoggedInMode.MODE_LOGGED_OUT);

        // Name, mobile, email and type are read before clearSession wipes them and saved back as a
        // snapshot afterwards, so they survive logout.
        String name = getDataManager().getUserName();
        String mobile = getDataManager().getUserMobile();
        String email = getDataManager().getUserEmail();
        String type = getDataManager().getUserType();

        getDataManager().clearSession();
        getDataManager().saveUserSnapshot(name, mobile, email, type);
        getDataManager().clearCache();

        // performLogout(x, false) clears everything but leaves navigation to the caller.
        if (showLogin) {
            getView().navigateToLogin();
        }

        getView().clearViewState();
        getDataManager().resetSecureStore();
        getView().resetView();

        // The survey and analytics users are reset after the local session is gone.
        Survicate.reset();
        WebEngage.get().user().logout();

        // Deleting the Firebase instance id is a blocking network call, so it runs on its own
        // thread. It invalidates the old token, so the next registerPushToken fetches a new one;
        // an IOException is only printed.
        new Thread() {
            @Override
            public void run() {
                try {
                    FirebaseInstanceId
                            .getInstance()
                            .deleteInstanceId();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Subclasses add their own subscriptions here so that onDetach disposes them too.
     */
    public CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    /**
     * Gives subclasses io() for work and ui() for results, the pattern the calls here follow.
     */
    public SchedulerProvider getSchedulerProvider() {
        return schedulerProvider;
    }
}
