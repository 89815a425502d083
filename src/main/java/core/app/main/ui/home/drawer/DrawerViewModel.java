/*
 * Backs the home and drawer screens with the signed-in user's profile, role and org, read straight
 * from the DataManager, and with server results pushed into LiveData. Each server call subscribes
 * on the io scheduler and observes on the ui scheduler, so setValue runs on the main thread. Every
 * call is kept in one CompositeDisposable that onCleared clears. Home data is split: toolbar,
 * sharing and survey values are posted as soon as they arrive, while the deeplink, category and
 * feedback prompts wait in pendingPrompts until both the data and onPermissionsGranted have come,
 * whichever is second publishing them. Failures of the home-tab, home-data and user-details calls
 * go through onCallFailed, whose flags let retryApiCall repeat the matching call.
 */
package core.app.main.ui.home.drawer;

import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.ForceUpdateModel;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.drawer.DrawerOptionsModel;
import co.valmera.app.data.model.login_signup_otp.GuestLoginDetails;
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.model.login_signup_otp.ParentLoginDetails;
import co.valmera.app.data.model.login_signup_otp.StudentLoginDetails;
import co.valmera.app.data.model.login_signup_otp.TutorLoginDetails;
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails;
import co.valmera.app.data.model.tabs.BottomTabsResponse;
import co.valmera.app.data.model.tabs.HomeDataResponse;
import co.valmera.app.data.model.utm.UtmModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.CrashLogger;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;
import lib.app.core.utils.wrappers.EventWrapper;
import rebus.permissionutils.PermissionEnum;
import shared.app.core.ui.base.Resource;

/**
 * The navigation drawer's and the home screens' data: the signed-in user and org as saved on the
 * device, and the server's drawer options, home tabs, home data, force-update verdict and unread
 * count. A home's failed main call is reported as DataReceived(null, flag) so the screen can offer
 * a retry, which retryApiCall(flag) runs.
 */
public class DrawerViewModel extends ActivityComponent {

    /**
     * Sent with a network failure's DataReceived action and matched by retryApiCall to choose the
     * call to repeat.
     */
    public static final String FLAG_HOME_TABS = "FLAG_HOME_TABS";
    public static final String FLAG_HOME_DATA = "FLAG_HOME_DATA";
    public static final String FLAG_USER_DETAILS = "FLAG_USER_DETAILS";

    /** homeNavigationLiveData values: open the batch's details, or show the home tab. */
    public static final String NAVIGATE_BATCH_DETAILS = "0";
    public static final String NAVIGATE_HOME = "1";

    /**
     * Compared with the saved premium status by isPremium.
     */
    private static final int PREMIUM_ACTIVE = 1;

    protected final DataManager dataManager;
    protected final SchedulerProvider schedulerProvider;
    /**
     * Holds the socket subscription and every server call; clearing it in onCleared stops
     * callbacks from reaching LiveData after the ViewModel is gone.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Serialises org details, org settings and the parent's children list to JSON strings for the
     * DataManager, and parses the children list back.
     */
    private final Gson gson = new Gson();

    /**
     * Only ever set to true, after drawer options or user details arrive, telling the screen to
     * redraw.
     */
    private final MutableLiveData<Boolean> refreshFlag = new MutableLiveData<>();
    private final MutableLiveData<Resource<OrgDetailsResponse>> orgDetailsLiveData = new MutableLiveData<>();
    private final MutableLiveData<Resource<ForceUpdateModel.ForceUpdate>> forceUpdateLiveData = new MutableLiveData<>();
    private final MutableLiveData<Resource<UserLoginDetails>> userLoginDetailsLiveData = new MutableLiveData<>();
    private final MutableLiveData<Resource<BottomTabsResponse>> bottomTabsLiveData = new MutableLiveData<>();
    private final MutableLiveData<EventWrapper<?>> toolbarItemsLiveData = new MutableLiveData<>();
    private final MutableLiveData<EventWrapper<?>> appSharingLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> categoryLiveData = new MutableLiveData<>();
    private final MutableLiveData<Resource<String>> homeNavigationLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> surveyHashLiveData = new MutableLiveData<>();
    private final MutableLiveData<DeeplinkModel> deeplinkLiveData = new MutableLiveData<>();
    private final MutableLiveData<Resource<HomeDataResponse.Data>> feedbackLiveData = new MutableLiveData<>();

    /**
     * Replaced only by a response whose options list is non-null, and starts empty, so
     * getDrawerOptions never returns null.
     */
    private ArrayList<DrawerOptionsModel> drawerOptions = new ArrayList<>();
    /** Home data whose prompts wait until the user has accepted the declaration. */
    private HomeDataResponse.Data pendingPrompts;
    /**
     * Set by onPermissionsGranted and never reset here, so every later home-data load publishes
     * its prompts as soon as it arrives.
     */
    private boolean permissionsGranted;

    @Inject
    public DrawerViewModel(DataManager dataManager, SchedulerProvider schedulerProvider) {
        this.dataManager = dataManager;
        this.schedulerProvider = schedulerProvider;
        // Opening the socket in the constructor ties it to the whole life of the ViewModel rather
        // than to any screen callback.
        listenToChatSocket();
    }

    /** Opens the user's chat socket; its app-wide events reach the screen's onGlobalSocketEvent. */
    private void listenToChatSocket() {
        ValmeraApplication app = ValmeraApplication.getInstance();
        // Without the application instance or its config helper no socket is opened, and the
        // ViewModel runs without socket events.
        if (app == null || app.getConfigHelper() == null) return;
        // Uses the token and org id saved at construction, so a later sign-in change does not
        // reach this socket.
        app.getConfigHelper().init(dataManager.getAccessToken(), dataManager.getOrgId());
        // Each global event is forwarded as a SocketEvent action; keeping the subscription in
        // disposables lets onCleared stop it.
        disposables.add(app.getConfigHelper().getGlobalEvents().subscribe(event -> sendAction(new ActivityComponent.Event.Action.SocketEvent(event))));
    }

    @Override
    protected void onCleared() {
        // Disposed before super.onCleared so no pending call posts into LiveData during teardown.
        disposables.clear();
        super.onCleared();
    }

    // region live data

    public LiveData<Boolean> getRefreshFlag() {
        return refreshFlag;
    }

    public LiveData<Resource<OrgDetailsResponse>> getOrgDetailsLiveData() {
        return orgDetailsLiveData;
    }

    public LiveData<Resource<ForceUpdateModel.ForceUpdate>> getForceUpdateLiveData() {
        return forceUpdateLiveData;
    }

    public LiveData<Resource<UserLoginDetails>> getUserLoginDetailsLiveData() {
        return userLoginDetailsLiveData;
    }

    public LiveData<Resource<BottomTabsResponse>> getBottomTabsLiveData() {
        return bottomTabsLiveData;
    }

    /** Content: ArrayList of ToolbarItem. */
    public LiveData<EventWrapper<?>> getToolbarItemsLiveData() {
        return toolbarItemsLiveData;
    }

    /** Content: AppSharingData. */
    public LiveData<EventWrapper<?>> getAppSharingLiveData() {
        return appSharingLiveData;
    }

    public LiveData<Boolean> getCategoryLiveData() {
        return categoryLiveData;
    }

    /** NAVIGATE_BATCH_DETAILS or NAVIGATE_HOME, after saveBatchCode. */
    public LiveData<Resource<String>> getHomeNavigationLiveData() {
        return homeNavigationLiveData;
    }

    public LiveData<String> getSurveyHashLiveData() {
        return surveyHashLiveData;
    }

    public LiveData<DeeplinkModel> getDeeplinkLiveData() {
        return deeplinkLiveData;
    }

    public LiveData<Resource<HomeDataResponse.Data>> getFeedbackLiveData() {
        return feedbackLiveData;
    }

    // endregion

    // region user, role and org as saved on the device

    public DataManager getDataManager() {
        return dataManager;
    }

    /** The saved preferences (coach marks and the like) live in the DataManager. */
    public DataManager getPreferences() {
        return dataManager;
    }

    public ActivityComponent getActivityComponent() {
        return this;
    }

    public int getRoleType() {
        return dataManager.getRoleType();
    }

    /** The role, as the deeplink navigator takes it. */
    public Integer getDeeplinkExtra() {
        return getRoleType();
    }

    /** LoggedInMode type: 1 while signed in. */
    public int getLoginState() {
        return dataManager.getLoggedInMode();
    }

    public boolean isUserLoggedIn() {
        return dataManager.isLoggedIn();
    }

    public boolean isTutor() {
        return getRoleType() == AppConstants.ROLE_TYPE.TUTOR.getValue();
    }

    public boolean isGuestUser() {
        return getRoleType() == AppConstants.ROLE_TYPE.GUEST.getValue();
    }

    public boolean isStudentOrParent() {
        int role = getRoleType();
        return role == AppConstants.ROLE_TYPE.STUDENT.getValue() || role == AppConstants.ROLE_TYPE.PARENT.getValue();
    }

    /** A student is linked to itself; a parent needs at least one child. */
    public boolean hasLinkedStudent() {
        if (getRoleType() == AppConstants.ROLE_TYPE.STUDENT.getValue()) return true;
        // getChildren parses the saved children JSON on every call and returns an empty list when
        // nothing is saved, so a parent with no saved children gets false.
        return getRoleType() == AppConstants.ROLE_TYPE.PARENT.getValue() && !getChildren().isEmpty();
    }

    /** Text fields are "" rather than null when nothing was saved. */
    public UserBaseModel getCurrentUser() {
        // Built fresh from the saved fields on each call. The image URL and bio are copied as
        // saved, so unlike the name, email and mobile they can be null.
        UserBaseModel user = new UserBaseModel();
        user.setId(dataManager.getUserId());
        user.setName(orEmpty(dataManager.getUserName()));
        user.setEmail(orEmpty(dataManager.getUserEmail()));
        user.setMobile(orEmpty(dataManager.getUserMobile()));
        user.setImageUrl(dataManager.getUserImageUrl());
        user.setBio(dataManager.getUserBio());
        user.setType(dataManager.getRoleType());
        return user;
    }

    public TutorLoginDetails getCurrentTutorDetails() {
        TutorLoginDetails details = new TutorLoginDetails();
        details.setUser(getCurrentUser());
        details.setTutorId(dataManager.getTutorId());
        String premiumType = dataManager.getAccountType();
        // The saved account type doubles as the premium type; an empty or missing value becomes
        // null, while a value such as "faculty" is kept.
        details.setPremiumType(premiumType == null || premiumType.isEmpty() ? null : premiumType);
        long expiry = dataManager.getPremiumExpiry();
        // A saved expiry of 0 means there is none and becomes null.
        details.setPremiumExpiry(expiry == 0 ? null : expiry);
        details.setPremiumStatus(dataManager.getPremiumStatus());
        return details;
    }

    public TutorLoginDetails getCurrentTutor() {
        return getCurrentTutorDetails();
    }

    public TutorLoginDetails getTutorDetails() {
        return getCurrentTutorDetails();
    }

    public StudentLoginDetails getCurrentStudentDetails() {
        StudentLoginDetails details = new StudentLoginDetails();
        details.setUser(getCurrentUser());
        details.setStudentId(dataManager.getStudentId());
        return details;
    }

    public StudentLoginDetails getStudentDetails() {
        return getCurrentStudentDetails();
    }

    /** The children list is never null. */
    public ParentLoginDetails getCurrentParentDetails() {
        ParentLoginDetails details = new ParentLoginDetails();
        details.setUser(getCurrentUser());
        details.setParentId(dataManager.getParentId());
        details.setChildren(getChildren());
        return details;
    }

    public GuestLoginDetails getCurrentGuestDetails() {
        // The saved guest id goes into the constructor; the profile is attached afterwards.
        GuestLoginDetails details = new GuestLoginDetails(dataManager.getGuestId());
        details.setUser(getCurrentUser());
        return details;
    }

    public GuestLoginDetails getGuestDetails() {
        return getCurrentGuestDetails();
    }

    public String getProfileImageUrl() {
        return dataManager.getUserImageUrl();
    }

    public String getFcmToken() {
        return dataManager.getFcmToken();
    }

    public OrganizationDetails getOrganizationDetails() {
        return dataManager.getOrganizationDetails();
    }

    public OrganizationDetails getOrganization() {
        return getOrganizationDetails();
    }

    public OrganizationDetails getOrgDetails() {
        return getOrganizationDetails();
    }

    public void saveOrganizationDetails(OrganizationDetails organizationDetails) {
        // Stored as a JSON string through the DataManager.
        dataManager.setOrgDetailsJson(gson.toJson(organizationDetails));
    }

    public void setWebSocketEnabled(int enabled) {
        dataManager.setWebSocketEnabled(enabled);
    }

    public int getSelectedStudentId() {
        return dataManager.getSelectedStudentId();
    }

    public void setSelectedStudentId(int studentId) {
        dataManager.setSelectedStudentId(studentId);
    }

    public boolean isTrackingEnabled() {
        return ValmeraApplication.trackingEnabled;
    }

    public boolean isAnalyticsEnabled() {
        return ValmeraApplication.trackingEnabled;
    }

    /** Guests see the notification bell only where the org opened its notification panel to them. */
    public boolean isGuestNotificationEnabled() {
        OrganizationDetails organizationDetails = getOrganizationDetails();
        // A missing org gives false, so guests of an org whose details are not yet saved get no
        // bell.
        return organizationDetails != null
                && UserLoginDetails.parseIsNotificationEnabled(organizationDetails) == AppConstants.STATUS.YES.getValue();
    }

    public boolean isPremium() {
        // Non-tutors are never premium, whatever premium status is saved.
        return isTutor() && dataManager.getPremiumStatus() == PREMIUM_ACTIVE;
    }

    /** A faculty account teaches under its org's owner. */
    public boolean isRestrictedUser() {
        // Exact, case-sensitive match; a null account type gives false.
        return isTutor() && "faculty".equals(dataManager.getAccountType());
    }

    /** Read negated by the home: false lets an unrestricted tutor add batches (its FAB shows). */
    public boolean canAddBatch() {
        // For example, a student gets true, a faculty tutor true, and any other tutor false.
        return !isTutor() || isRestrictedUser();
    }

    public ArrayList<DrawerOptionsModel> getDrawerOptions() {
        return drawerOptions;
    }

    public PermissionEnum[] getPermissionEnums(String... permissions) {
        return CrashLogger.toPermissions(permissions);
    }

    public int getNotificationCount() {
        return dataManager.getNotificationCount();
    }

    public void resetNotificationCount() {
        // Zeroes only the count saved on the device; the next successful fetchNotificationCount
        // overwrites it with the server's value.
        dataManager.setNotificationCount(0);
    }

    public boolean isPermissionAccepted() {
        return dataManager.isPermissionAccepted();
    }

    public void setPermissionAccepted(boolean accepted) {
        dataManager.setPermissionAccepted(accepted);
    }

    public boolean isUtmTracked() {
        return dataManager.isUtmTracked();
    }

    public void saveUtmDetails(UtmModel model, String referrer) {
        dataManager.saveUtmDetails(model, referrer);
    }

    /** A survey opens once per hash: the first ask is remembered. */
    public boolean shouldOpenSurvey(String surveyHash) {
        if (dataManager.isSurveyShown(surveyHash)) return false;
        // Marked before returning true, so a second call with the same hash returns false even if
        // the first caller never showed the survey.
        dataManager.setSurveyShown(surveyHash);
        return true;
    }

    // endregion

    // region server calls

    public void loadOrgDetails() {
        // Loading is posted before the request so the screen can show progress; success or error
        // replaces it.
        orgDetailsLiveData.setValue(Resource.loading(null));
        // Sent with the saved authorization value; on failure the message comes from errorMessage.
        disposables.add(dataManager.requestOrganizationDetails(dataManager.getAuthorization())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> orgDetailsLiveData.setValue(Resource.success(response)),
                        throwable -> orgDetailsLiveData.setValue(Resource.error(errorMessage(throwable), null))));
    }

    /** The org details of the signed-in user's org; the code is the configured org's. */
    public void fetchOrgDetails(String orgCode) {
        loadOrgDetails();
    }

    /** The server's drawer options for the user's role; the drawer is then refreshed. */
    public void fetchInitialData() {
        // Failures are only logged: the drawer keeps its current options and refreshFlag is not
        // set.
        disposables.add(dataManager.fetchDrawerOptions()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    // A response without data or options keeps the previous list, but refreshFlag
                    // still fires so the drawer redraws.
                    if (response.getData() != null && response.getData().getOptions() != null) {
                        drawerOptions = response.getData().getOptions();
                    }
                    refreshFlag.setValue(true);
                }, CrashLogger::logException));
    }

    /** Keeps the org's login settings up to date on the device. */
    public void fetchOrgSettings(String orgCode) {
        disposables.add(dataManager.fetchOrgSettings(dataManager.getOrgId(), orgCode)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    // Saved as JSON; a response with no data leaves the saved settings unchanged,
                    // and failures are only logged.
                    if (response.getData() != null) dataManager.setOrgSettingsJson(gson.toJson(response.getData()));
                }, CrashLogger::logException));
    }

    public void checkForceUpdate(String orgCode, String versionName) {
        // Unlike loadOrgDetails, no loading state is posted; the screen sees success, possibly
        // with null data, or an error with the failure's message.
        disposables.add(dataManager.checkForceUpdate(orgCode, versionName)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> forceUpdateLiveData.setValue(Resource.success(response.getData())),
                        throwable -> forceUpdateLiveData.setValue(Resource.error(errorMessage(throwable), null))));
    }

    public void fetchNotificationCount() {
        // Guests skip the call unless their org enabled notifications, and the saved count then
        // stays as it was.
        if (isGuestUser() && !isGuestNotificationEnabled()) return;
        disposables.add(dataManager.fetchNotificationCount()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    // A response with no data keeps the saved count; failures are only logged.
                    if (response.getData() != null) dataManager.setNotificationCount(response.getData().getCount());
                }, CrashLogger::logException));
    }

    /** Saves the fresh profile on the device and hands it to the home, which then refreshes. */
    public void fetchUserDetails() {
        disposables.add(dataManager.fetchUserDetails()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(json -> {
                    UserLoginDetails details = UserLoginDetails.parseUserDetails(json);
                    // When the JSON cannot be parsed into user details, the home gets an error
                    // without a message, and nothing is saved or refreshed.
                    if (details == null) {
                        userLoginDetailsLiveData.setValue(Resource.error(null, null));
                        return;
                    }
                    // Saved before posting, so observers of the success already find the new
                    // profile in the DataManager.
                    saveUserDetails(details);
                    userLoginDetailsLiveData.setValue(Resource.success(details));
                    refreshFlag.setValue(true);
                }, throwable -> onCallFailed(throwable, FLAG_USER_DETAILS, userLoginDetailsLiveData)));
    }

    public void fetchBottomTabs() {
        // Loading is posted first; a failure replaces it through onCallFailed.
        bottomTabsLiveData.setValue(Resource.loading(null));
        disposables.add(dataManager.fetchHomeTabs()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> bottomTabsLiveData.setValue(Resource.success(response)),
                        throwable -> onCallFailed(throwable, FLAG_HOME_TABS, bottomTabsLiveData)));
    }

    /**
     * Toolbar icons, the sharing card and the survey go to the screen at once; the deeplink,
     * category and feedback prompts wait for onPermissionsGranted.
     */
    public void loadHomeData() {
        // No LiveData is passed on failure, so the screen only hears a network failure's retry
        // action; any other failure is just logged.
        disposables.add(dataManager.fetchHomeData()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    HomeDataResponse.Data data = response.getData();
                    // With no data nothing is posted, and prompts still pending from an earlier
                    // load stay pending.
                    if (data == null) return;
                    if (data.getToolbarItems() != null) toolbarItemsLiveData.setValue(new EventWrapper<>(data.getToolbarItems()));
                    if (data.getAppSharing() != null) appSharingLiveData.setValue(new EventWrapper<>(data.getAppSharing()));
                    if (data.getSurveyHash() != null) surveyHashLiveData.setValue(data.getSurveyHash());
                    // Overwrites any earlier unpublished prompts, so only the latest load's
                    // prompts can appear.
                    pendingPrompts = data;
                    if (permissionsGranted) publishPrompts();
                }, throwable -> onCallFailed(throwable, FLAG_HOME_DATA, null)));
    }

    /** The user accepted the declaration (or had none to accept). */
    public void onPermissionsGranted() {
        // The flag is set before publishing, so a home-data response that arrives later publishes
        // its prompts at once.
        permissionsGranted = true;
        publishPrompts();
    }

    /** Whether the tutor teaches the batch decides where a batch link lands. */
    public void saveBatchCode(String batchCode) {
        // Loading is posted first; a failure replaces it with an error carrying the failure's
        // message.
        homeNavigationLiveData.setValue(Resource.loading(null));
        disposables.add(dataManager.fetchTutorBatches()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    boolean teaches = false;
                    if (response.getData() != null) {
                        for (BatchBaseModel batch : response.getData().getBatchesList()) {
                            // Case-insensitive match, so "ab12" matches "AB12". A null batchCode,
                            // or a response without data, leads to NAVIGATE_HOME.
                            if (batchCode != null && batchCode.equalsIgnoreCase(batch.getBatchCode())) {
                                teaches = true;
                                break;
                            }
                        }
                    }
                    homeNavigationLiveData.setValue(Resource.success(teaches ? NAVIGATE_BATCH_DETAILS : NAVIGATE_HOME));
                }, throwable -> homeNavigationLiveData.setValue(Resource.error(errorMessage(throwable), null))));
    }

    /** Runs again the call whose failure was reported with this flag. */
    public void retryApiCall(Bundle bundle, String flag) {
        // An unknown or null flag does nothing.
        if (FLAG_HOME_TABS.equals(flag)) {
            fetchBottomTabs();
        } else if (FLAG_HOME_DATA.equals(flag)) {
            loadHomeData();
        } else if (FLAG_USER_DETAILS.equals(flag)) {
            fetchUserDetails();
        }
    }

    // endregion

    private void publishPrompts() {
        HomeDataResponse.Data data = pendingPrompts;
        if (data == null) return;
        // Cleared before posting, so each pending set is published once, even if
        // onPermissionsGranted runs again.
        pendingPrompts = null;
        if (data.getDeeplink() != null) deeplinkLiveData.setValue(data.getDeeplink());
        // Category and feedback prompts fire only when their status equals the YES value; the
        // feedback prompt carries the whole data object.
        if (data.getShowCategory() == AppConstants.STATUS.YES.getValue()) categoryLiveData.setValue(true);
        if (data.getAskFeedback() == AppConstants.STATUS.YES.getValue()) feedbackLiveData.setValue(Resource.success(data));
    }

    /** A network failure offers the home's retry; any failure is also posted as an error. */
    private <T> void onCallFailed(Throwable throwable, String flag, MutableLiveData<Resource<T>> liveData) {
        // Posted first, so the screen leaves its loading state whatever the kind of failure.
        if (liveData != null) liveData.setValue(Resource.error(errorMessage(throwable), null));
        // Other throwables go through RetrofitException.from so that every failure has a kind to
        // test.
        RetrofitException error = throwable instanceof RetrofitException ? (RetrofitException) throwable : RetrofitException.from(throwable);
        // Only NETWORK failures send DataReceived(null, flag), which the home offers to retry;
        // failures of every other kind are sent to CrashLogger instead.
        if (error.getKind() == RetrofitException.Kind.NETWORK) {
            sendAction(new ActivityComponent.Event.Action.DataReceived(null, flag));
        } else {
            CrashLogger.logException(throwable);
        }
    }

    private String errorMessage(Throwable throwable) {
        RetrofitException error = throwable instanceof RetrofitException ? (RetrofitException) throwable : RetrofitException.from(throwable);
        // The message text posted with every error Resource in this class.
        return error.getError();
    }

    private void saveUserDetails(UserLoginDetails details) {
        UserBaseModel user = details.getUser();
        // A missing user leaves the saved profile fields untouched; the role-specific fields below
        // are still saved.
        if (user != null) {
            dataManager.setUserName(user.getName());
            dataManager.setUserEmail(user.getEmail());
            dataManager.setUserMobile(user.getMobile());
            dataManager.setUserImageUrl(user.getImageUrl());
            dataManager.setUserBio(user.getBio());
        }
        // Tutor details save their premium fields and parent details save the children list;
        // student and guest details save only the profile fields above.
        if (details instanceof TutorLoginDetails) {
            TutorLoginDetails tutor = (TutorLoginDetails) details;
            dataManager.setPremiumType(tutor.getPremiumType());
            dataManager.setPremiumExpiry(tutor.getPremiumExpiry());
            dataManager.setPremiumStatus(tutor.getPremiumStatus());
        } else if (details instanceof ParentLoginDetails) {
            ArrayList<StudentBaseModel> children = ((ParentLoginDetails) details).getChildren();
            // Null children are saved as an empty JSON list, so getChildren reads back an empty
            // list rather than null.
            dataManager.setChildrenJson(gson.toJson(children == null ? new ArrayList<StudentBaseModel>() : children));
        }
    }

    private ArrayList<StudentBaseModel> getChildren() {
        String json = dataManager.getStudentsJson();
        // The TypeToken keeps the element type, so Gson builds StudentBaseModel items; no saved
        // JSON or a null parse result gives an empty list.
        ArrayList<StudentBaseModel> children = json == null ? null
                : gson.fromJson(json, new TypeToken<ArrayList<StudentBaseModel>>() {
                }.getType());
        return children == null ? new ArrayList<>() : children;
    }

    private static String orEmpty(String text) {
        return text == null ? "" : text;
    }
}
