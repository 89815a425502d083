/*
 * Serves as the shared base for the app's screens. On creation it builds a per-activity dependency
 * graph, injects the fields, checks the device, and wires the app-wide event streams; for the rest
 * of the lifecycle it routes view-model actions to hooks that subclasses can override. A subclass
 * supplies its view model through getViewModel, onResume observes that model's actions, and
 * handleAction dispatches each one to methods such as onError, showProgress or
 * saveBlockedPackages. Two event stores held by the application drive logout and deeplink
 * handling: the logout subscription lives from onCreate to onDestroy, and the deeplink one from
 * onResume to onPause. Permission requests first show a custom explanation dialog and then go to
 * the permission library, while denial history kept in the data manager lets a later request send
 * the user to the system settings page.
 */
package co.valmera.app.ui.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import butterknife.Unbinder;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.Permissions;
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.data.model.safetynet.DeviceAttestationData;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.common.settings.SettingsActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.remote.config.AppConfig;
import co.valmera.app.data.local.analytics.UxCamHelper;
import co.valmera.app.di.component.ActivityGraph;
import co.valmera.app.di.component.DaggerActivityGraph;
import co.valmera.app.di.module.ActivityModule;
import co.valmera.app.events.bus.DeeplinkEvent;
import co.valmera.app.events.bus.LogoutEvent;
import co.valmera.app.core.navigation.Navigator;
import co.valmera.app.ui.common.utils.ViewUtils;
import co.valmera.app.ui.common.utils.dialog.PermissionsDialog;
import co.valmera.app.utils.AttestationHelper;
import co.valmera.app.utils.CrashLogger;
import co.valmera.app.utils.DebugUtils;
import co.valmera.app.utils.ImageUtils;
import co.valmera.app.utils.NetworkUtils;
import co.valmera.app.utils.VideoEditFormBinding;
import co.valmera.app.utils.rx.SchedulerProvider;

import platform.device.permission.PermissionCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import rebus.permissionutils.PermissionEnum;
import rebus.permissionutils.PermissionManager;
import rebus.permissionutils.PermissionUtils;
import timber.log.Timber;

/**
 * Subclasses must implement getViewModel. The injected fields below are filled only when onCreate
 * calls activityComponent.inject(this), so they are null until super.onCreate has run.
 */
public abstract class BaseActivity extends AppCompatActivity implements BaseView {

    /**
     * Data manager used here for tokens, deeplink logging, the device-protection flag and the
     * persisted map of denied permissions.
     */
    @Inject
    public DataManager userRepository;

    /**
     * Supplies the io and ui schedulers that trackDeeplink uses to run its request off the main
     * thread and deliver the result on it.
     */
    @Inject
    public SchedulerProvider schedulerProvider;

    @Inject
    public Navigator appNavigator;

    /**
     * Its session is restarted by startDeviceProtection, which onCreate calls only when the stored
     * device-protection status equals STATUS.YES.
     */
    @Inject
    public UxCamHelper deviceManager;

    @Inject
    public ViewModelProvider.Factory vmFactory;

    /**
     * Subscription to the application's primary store. It is created in onCreate, feeds
     * handleLogoutEvent, and is disposed in onDestroy.
     */
    public Disposable socketSubscription;
    /**
     * Per-activity graph built in onCreate. getActivityComponent returns null if called before
     * that point.
     */
    public ActivityGraph activityComponent;
    /**
     * Holds the most recent dialog from showProgress. showProgress cancels a dialog that is still
     * showing before replacing it, so only one is visible at a time.
     */
    public ProgressDialog progressDialog;
    public Unbinder unbinder;
    /**
     * Set to the content container in onCreate. enableTouch and disableTouch2 log an error instead
     * of acting while it is null.
     */
    public ViewGroup parentView;
    /**
     * Holds the current indefinite snackbar so the next snackbar can dismiss it before showing.
     */
    public Snackbar snackbar;
    /**
     * Both dialogs are built on first use and then reused, so their message and button setup
     * happens only once per activity instance.
     */
    public AlertDialog castDialog, contentDialog;
    /**
     * Becomes true on the first LogoutEvent, so repeated events open the settings screen only once
     * per activity instance. Nothing in this class sets it back to false.
     */
    public boolean loggingOut = false;
    /**
     * eventSubscription lives from onResume to onPause. deeplinkSubscription holds the latest
     * deeplink logging request and is also disposed in onPause.
     */
    public Disposable eventSubscription, deeplinkSubscription;

    /**
     * Registered in onCreate for download-complete broadcasts and unregistered in onDestroy.
     */
    public BroadcastReceiver downloadReceiver;

    /**
     * May return null, in which case observeActions skips observing and no actions reach
     * handleAction.
     */
    public abstract ActivityComponent getViewModel();

    static {
        // Runs once when the class loads, enabling vector drawables from resources for every
        // subclass.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public void showProgress() {
        // Cancels any dialog that is still showing, so repeated calls neither stack dialogs nor
        // lose the reference to the earlier one.
        hideProgress();
        progressDialog = CrashLogger.showProgressDialog(this);
    }

    @Override
    public boolean isNetworkAvailable() {
        return NetworkUtils.isConnected(getApplicationContext());
    }

    @Override
    public void onLoadingStarted() {

    }

    public final View getContentView() {
        return findViewById(android.R.id.content);
    }

    @Override
    public void hideProgress() {
        // Does nothing when no dialog was ever created or the current one is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    public boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    public Application getApp() {
        return getApplication();
    }

    @Override
    public ViewGroup getRootLayout() {
        return BaseViewHelper.getRootLayout(this);
    }

    /**
     * The existence check for this exact path under external storage runs only below API 30. On
     * API 30 and above the method returns false without touching the file system.
     */
    public static boolean isBstFolderPresent() {
        if (Build.VERSION.SDK_INT < 30) {
            File file = new File(Environment.getExternalStorageDirectory().toString() + File.separatorChar + "windows" + File.separatorChar + "BstSharedFolder");
            return file.exists();
        }
        return false;
    }

    @SuppressLint("HardwareIds")
    public static boolean isEmulator(Context context) {
        // A null ANDROID_ID on its own is enough for the device to count as an emulator.
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Any single match is enough. For example, a FINGERPRINT that starts with generic returns
        // true whatever the product, model or manufacturer is. The brand test applies only when
        // DEVICE also starts with generic.
        return "sdk".equals(Build.PRODUCT)
                || "google_sdk".equals(Build.PRODUCT)
                || android_id == null
                || Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }

    /**
     * Reuses isEmulator so that emulator builds, which often carry test keys or su, are not
     * reported as rooted by those two tests.
     */
    public static boolean isRooted(Context context) {
        boolean isEmulator = isEmulator(context);
        String buildTags = Build.TAGS;
        // test-keys in the build tags counts only on a device that is not an emulator.
        if (!isEmulator && buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }
        // Unlike the other two tests, the Superuser.apk file counts on emulators as well.
        if (new File("/system/app/Superuser.apk").exists()) {
            return true;
        } else {
            File file = new File("/system/xbin/su");
            // For example, an emulator with /system/xbin/su present returns false here, while a
            // physical device with it returns true.
            return !isEmulator && file.exists();
        }
    }

    public ActivityGraph getActivityComponent() {
        return activityComponent;
    }

    @Override
    public void showSnackbar(String message) {
        CrashLogger.showSnackbar(this, findViewById(android.R.id.content), message);
    }

    @Override
    public void showMessage(String message) {
        CrashLogger.showToast(this, message);
    }

    public void onDataLoaded() {

    }

    @Override
    public void onDataReceived(Bundle data, String message) {

    }

    @Override
    public void onError(String error) {
        // A null message falls back to the default API error string. Both cases use an indefinite
        // snackbar with a Dismiss action rather than a toast.
        if (error != null) {
            showDismissableSnackbar(error, true);
        } else {
            showDismissableSnackbar(getString(R.string.api_default_error), true);
        }
    }

    @Override
    public void openLogin() {
        // Starts the login task, then finishes this screen so it is not left behind the login
        // flow.
        startActivity(LoginLandingActivity.Companion.getLoginTaskIntent(this));
        finish();
    }

    @Override
    public void clearNotifications() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // getSystemService can return null, so the cancelAll call is guarded.
        if (manager != null) {
            manager.cancelAll();
        }
    }

    @Override
    public void clearAppCache() {
        // The cast requires the application object to be ValmeraApplication. The work is delegated
        // entirely to its startDownloads method.
        ValmeraApplication application = (ValmeraApplication) getApplication();
        application.startDownloads();
    }

    @Override
    public void onSyncComplete() {

    }

    @Override
    public Integer getRequestCode() {
        return AppConfig.Companion.getRequestCode();
    }

    public String getAuthToken() {
        return userRepository.getAuthToken();
    }

    @Override
    public void onFeeSettingsFetching() {

    }

    @Override
    public void onFeeSettingsLoaded(FeeSettingsModel feeSettings) {

    }

    @Override
    public void openLeadLink(CreateLeadResponse createLeadResponse) {
        // A missing data object or an empty link shows the invalid-link toast. Otherwise the URI
        // is handed to whatever app handles ACTION_VIEW for it.
        if (createLeadResponse.getData() != null && !TextUtils.isEmpty(createLeadResponse.getData().getLead_link())) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(createLeadResponse.getData().getLead_link())));
        } else {
            showMessageRes(R.string.invalid_lead_link);
        }
    }

    @Override
    public void onActionIgnored() {

    }

    /**
     * Serializes the list to JSON under the key packages in the private blocked_packages
     * preferences. apply writes asynchronously and replaces any earlier value.
     */
    public void saveBlockedPackages(ArrayList<String> packages) {
        SharedPreferences preferences = getSharedPreferences("blocked_packages", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = gson.toJson(packages);
        preferences.edit().putString("packages", json).apply();
    }

    public void onGlobalSocketEvent(GlobalSocketEvent globalSocketEvent) {
        Timber.e("GSE received");
    }

    /**
     * Receives every item from the secondary store and ignores any item that is not a
     * DeeplinkEvent.
     */
    private void handleDeeplinkEvent(Object event) throws Exception {
        if (event instanceof DeeplinkEvent) {
            trackDeeplink(((DeeplinkEvent) event).getDeeplink());
        }
    }

    public final void trackDeeplink(DeeplinkModel deeplinkParams) {
        // Sends the deeplink to the server without waiting for the outcome. The request runs on
        // io, delivery happens on ui, and both success and error are discarded. The disposable is
        // kept so onPause can cancel a request still in flight. A second call overwrites the
        // reference to the first one.
        deeplinkSubscription = userRepository.logDeeplink(userRepository.getAccessToken(), buildDeeplinkParams(deeplinkParams))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(new Consumer<BaseResponseModel>() {
                    @Override
                    public void accept(BaseResponseModel baseResponseModel) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Nests the six model fields under a deeplink key, so the body has the shape
     * {"deeplink":{"screen":…,"paramOne":…,…,"paramTracking":…}}.
     */
    public final JsonObject buildDeeplinkParams(DeeplinkModel model) {

        JsonObject object_ = new JsonObject();
        object_.addProperty("screen", model.getScreen());
        object_.addProperty("paramOne", model.getParamOne());
        object_.addProperty("paramTwo", model.getParamTwo());
        object_.addProperty("paramThree", model.getParamThree());
        object_.addProperty("paramFour", model.getParamFour());
        object_.addProperty("paramTracking", model.getParamTracking());

        JsonObject mainObject = new JsonObject();
        mainObject.add("deeplink", object_);

        return mainObject;
    }

    private void handleLogoutEvent(Object event) throws Exception {
        // The instanceof test filters out other items from the primary store, and the loggingOut
        // check makes duplicate logout events start the settings screen only once.
        if (event instanceof LogoutEvent && !loggingOut) {
            loggingOut = true;
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.putExtra("PARAM_LOG_OUT", "");
            startActivity(intent);
        }
    }

    /**
     * Called from every onResume. Because LiveData ignores a second observe call with the same
     * observer and owner, resuming again does not duplicate handling.
     */
    public final void observeActions() {
        ActivityComponent vm = getViewModel();
        if (vm != null) {
            vm.getActions().observe(this, actionObserver);
        }
    }

    /**
     * A single field instance is reused so that repeated observe calls pass the very same
     * observer.
     */
    public final Observer<ActivityComponent.Event.Action> actionObserver = action -> handleAction(action);

    /**
     * Dispatches on the concrete action subtype in the order checked. A subtype not listed here
     * falls through to a warning log and has no other effect.
     */
    private void handleAction(ActivityComponent.Event.Action action) {
        if (action instanceof ActivityComponent.Event.Action.Error) {
            onError(((ActivityComponent.Event.Action.Error) action).getMessage());
        } else if (action instanceof ActivityComponent.Event.Action.DataReceived) {
            ActivityComponent.Event.Action.DataReceived dataReceived = (ActivityComponent.Event.Action.DataReceived) action;
            onDataReceived(dataReceived.getData(), dataReceived.getMessage());
        } else if (action instanceof ActivityComponent.Event.Action.Message) {
            // Text and text resource are concatenated. A message with both shows the text followed
            // by the resource string, and one with neither shows an empty toast.
            StringBuilder message = new StringBuilder();
            ActivityComponent.Event.Action.Message msg = (ActivityComponent.Event.Action.Message) action;
            if (ViewUtils.isNotEmpty(msg.getText())) {
                message.append(msg.getText());
            }
            if (msg.getTextRes() != null) {
                message.append(getString(msg.getTextRes()));
            }
            showMessage(message.toString());
        } else if (action instanceof ActivityComponent.Event.Action.OpenLogin) {
            openLogin();
        } else if (action instanceof ActivityComponent.Event.Action.ClearNotifications) {
            clearNotifications();
        } else if (action instanceof ActivityComponent.Event.Action.ClearAppCache) {
            clearAppCache();
        } else if (action instanceof ActivityComponent.Event.Action.Progress) {
            // A single Progress action type carries both states, and its visibility flag picks
            // showProgress or hideProgress.
            boolean showHide = ((ActivityComponent.Event.Action.Progress) action).isVisible();
            if (showHide) {
                showProgress();
            } else {
                hideProgress();
            }
        } else if (action instanceof ActivityComponent.Event.Action.FeeSettingsLoaded) {
            // Calls onFeeSettingsFetching immediately before onFeeSettingsLoaded, so a subclass
            // sees both hooks back to back for one action.
            onFeeSettingsFetching();
            onFeeSettingsLoaded(((ActivityComponent.Event.Action.FeeSettingsLoaded) action).getFeeSettings());
        } else if (action instanceof ActivityComponent.Event.Action.ActionIgnored) {
            onActionIgnored();
        } else if (action instanceof ActivityComponent.Event.Action.LeadCreated) {
            CreateLeadResponse createLeadResponse = ((ActivityComponent.Event.Action.LeadCreated) action).getResponse();
            // A null response is dropped silently rather than reported as an invalid link.
            if (createLeadResponse != null) {
                openLeadLink(createLeadResponse);
            }
        } else if (action instanceof ActivityComponent.Event.Action.SyncComplete) {
            onSyncComplete();
        } else if (action instanceof ActivityComponent.Event.Action.BlockedPackages) {
            ArrayList<String> data = ((ActivityComponent.Event.Action.BlockedPackages) action).getPackages();
            saveBlockedPackages(data);
        } else if (action instanceof ActivityComponent.Event.Action.ShowSnackbar) {
            showSnackbar(((ActivityComponent.Event.Action.ShowSnackbar) action).getMessage());
        } else if (action instanceof ActivityComponent.Event.Action.SocketEvent) {
            GlobalSocketEvent globalSocketEvent = ((ActivityComponent.Event.Action.SocketEvent) action).getEvent();
            onGlobalSocketEvent(globalSocketEvent);
        } else if (action instanceof ActivityComponent.Event.Action.CmsPackages) {
            ArrayList<String> list = ((ActivityComponent.Event.Action.CmsPackages) action).getPackages();
            saveCmsPackages(list);
        } else {
            Timber.w("WARNING: Unrecognised Action Received in BaseActivity");
        }
    }

    /**
     * Writes to the same blocked_packages file as saveBlockedPackages but under the key
     * cmsPackages, so neither list overwrites the other.
     */
    public void saveCmsPackages(ArrayList<String> packages) {
        SharedPreferences preferences = getSharedPreferences("blocked_packages", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = gson.toJson(packages);
        preferences.edit().putString("cmsPackages", json).apply();
    }

    /**
     * LENGTH_INDEFINITE keeps the snackbar up until its action, a later snackbar or code dismisses
     * it. With showAction false, the user has no button to close it.
     */
    public void showDismissableSnackbar(String message, boolean showAction) {
        dismissSnackbar();
        snackbar = Snackbar.make(getContentView(), message, Snackbar.LENGTH_INDEFINITE);
        if (showAction) {
            snackbar.setAction(R.string.dismiss, this::onSnackbarDismiss);
        }
        snackbar.show();
    }

    @Override
    public void showSnackbarWithAction(String message, String buttonText) {
        dismissSnackbar();
        snackbar = Snackbar.make(getContentView(), message, Snackbar.LENGTH_INDEFINITE);
        // The button text is chosen by the caller, but tapping it only runs onSnackbarRetry, which
        // dismisses the snackbar.
        snackbar.setAction(buttonText, this::onSnackbarRetry);
        snackbar.show();
    }

    public void dismissSnackbar() {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    private void onSnackbarDismiss(View view) {
        dismissSnackbar();
    }

    private void onSnackbarRetry(View view) {
        dismissSnackbar();
    }

    @Override
    public void showMessageRes(int msgRes) {
        showMessage(getString(msgRes));
    }

    @Override
    public void showSnackbarRes(int msgRes) {
        showSnackbar(getString(msgRes));
    }

    @Override
    public void showErrorRes(int msgRes) {
        onError(getString(msgRes));
    }

    public void showDismissableSnackbarRes(int messageRes, boolean b) {
        showDismissableSnackbar(this.getString(messageRes), b);
    }

    public void setParentView2(ViewGroup parentView) {
        this.parentView = parentView;
    }

    public void setUnbinder(Unbinder unbinder) {
        this.unbinder = unbinder;
    }

    /**
     * Requires parentView, which onCreate sets to the content container. Touch on that whole view
     * tree is switched off through ImageUtils.
     */
    public void disableTouch2() {
        if (parentView != null) {
            ImageUtils.setTouchEnabled(parentView, false);
        } else {
            DebugUtils.logError("call setParentView() before using enable/disableTouch() methods");
        }
    }

    /**
     * Mirror of disableTouch2 with the same null guard, switching touch back on for the same view
     * tree.
     */
    public void enableTouch() {
        if (parentView != null) {
            ImageUtils.setTouchEnabled(parentView, true);
        } else {
            DebugUtils.logError("call setParentView() before using enable/disableTouch() methods");
        }
    }

    public void hideKeyboard() {
        // Needs a focused view for its window token. With nothing focused, the call is skipped and
        // the keyboard stays as it is.
        View view = this.getCurrentFocus();
        if (null != view) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showKeyboard() {
        // SHOW_IMPLICIT asks for the keyboard without forcing it, and only when some view
        // currently holds focus.
        View view = this.getCurrentFocus();
        if (null != view) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public final void subscribeToEvents() {
        // Called from onResume and disposed in onPause, so deeplink events are handled only while
        // the screen is in the foreground. Errors are logged as a new Exception that carries only
        // the original message.
        eventSubscription = ((ValmeraApplication) getApplicationContext()).getSecondaryStore().toObservable()
                .subscribe(this::handleDeeplinkEvent, throwable -> CrashLogger.logException(new Exception(throwable.getMessage())));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Builds the graph from the application graph plus this activity, then injects. The
        // injected fields are used further down in this method, so these lines must stay first.
        activityComponent = DaggerActivityGraph.builder().activityModule(new ActivityModule(this))
                .appGraph(((ValmeraApplication) getApplication()).getAppGraph())
                .build();
        activityComponent.inject(this);


        // Lets the window draw its own status bar background in the primary dark colour instead of
        // a translucent bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        // Captures the android.R.id.content container, which subclasses fill later through
        // setContentView, as the target for enableTouch and disableTouch2.
        setParentView2((ViewGroup) getContentView());

        // Created once per instance here and disposed in onDestroy, so logout events reach this
        // activity even while it is paused.
        socketSubscription = ((ValmeraApplication) getApplicationContext()).getPrimaryStore().toObservable()
                .subscribe(this::handleLogoutEvent, throwable -> CrashLogger.logException(new Exception(throwable.getMessage())));

        // A compromised device gets a warning that cannot be cancelled and whose only button
        // finishes the activity. The rest of onCreate still runs while the dialog is up.
        if (isDeviceCompromised()) {
            new AlertDialog.Builder(this).setTitle(R.string.warning).setMessage(R.string.this_app_dont_work_on_emulator_rootes_device)
                    .setCancelable(false).setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();
        }

        // The stored protection flag is an integer compared with STATUS.YES. Any other value
        // leaves the session untouched.
        if (userRepository.getDeviceProtectionStatus() == AppConstants.STATUS.YES.getValue()) {
            startDeviceProtection();
        }

        // Starts observing attestation results, which are tied to this activity's lifecycle.
        checkDeviceAttestation();

        // The download manager is captured by the receiver below and used there to look up each
        // finished download.
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        downloadReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 is the default when the broadcast has no download id, and such broadcasts are
                // ignored.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadId == -1) return;
                DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
                Cursor cursor = downloadManager.query(query);
                // When there is no row for the id, or the status is anything other than
                // successful, the hook is called with STATUS_FAILED and a null path and URI.
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = cursor.getInt(columnIndex);
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        // The local URI is parsed twice: once to build the File for its absolute
                        // path, and once to pass as dataUri.
                        String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        // If building the path throws, the trace is printed and no callback is
                        // made for that download.
                        try {
                            File file = new File(Uri.parse(uriString).getPath());
                            onDownloadStatus(downloadId, status, file.getAbsolutePath(), Uri.parse(uriString));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else onDownloadStatus(downloadId, DownloadManager.STATUS_FAILED, null, null);
                } else onDownloadStatus(downloadId, DownloadManager.STATUS_FAILED, null, null);
            }
        };

        try {
            // A registration failure is printed and downloadReceiver stays set, which is why the
            // unregister call in onDestroy also sits inside a try.
            registerReceiver(downloadReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No-op hook. Subclasses override it to react to each completed download, successful or
     * failed.
     */
    public void onDownloadStatus(Long downloadId, int downloadStatus, String filePath, Uri dataUri) {
        //override method for download status
    }


    /**
     * Reads ADB_ENABLED with a default of 0 and compares it with STATUS.YES. Below API 17 the
     * method returns false without reading the setting.
     */
    public boolean isAdbEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            int adbEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ADB_ENABLED, 0);
            if (adbEnabled == AppConstants.STATUS.YES.getValue()) {
                return true;
            }
        }
        return false;
    }

    public void checkDeviceAttestation() {
        // Observes the shared attestation LiveData for this activity's lifecycle, so each new
        // result is delivered while the screen is active.
        AttestationHelper.INSTANCE.getAttestationData().observe(this, new Observer<DeviceAttestationData>() {
            @Override
            public void onChanged(DeviceAttestationData deviceAttestationData) {
                // A null value ends the callback before any status is read.
                if (deviceAttestationData == null) {
                    return;

                } else if (deviceAttestationData.getVerificationStatus() == AppConstants.ATTESTATION_STATUS.EMULATOR.getValue()
                        || deviceAttestationData.getVerificationStatus() == AppConstants.ATTESTATION_STATUS.VERIFIED.getValue()) {

                    // Clear the pending SafetyNet result once the device check is complete
                    ValmeraApplication.getInstance().safetyNetResult = null;

                }

                // An EMULATOR status both clears the pending result above and shows a dialog that
                // cannot be cancelled. Its Exit button finishes every activity in the task and
                // then ends the process.
                if (deviceAttestationData.getVerificationStatus() == AppConstants.ATTESTATION_STATUS.EMULATOR.getValue()) {
                    new AlertDialog.Builder(BaseActivity.this).setTitle(R.string.warning).setMessage(R.string.device_health_check_verification_failed)
                            .setCancelable(false).setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishAffinity();
                                    System.exit(0);
                                }
                            }).create().show();
                }
            }
        });
    }

    /**
     * Stops any current session before starting a new one bound to this activity, so switching
     * screens leaves only one session running.
     */
    public void startDeviceProtection() {
        deviceManager.stopSession();
        deviceManager.startSession(this);
    }

    @Override
    public void onDestroy() {
        // Releases view bindings, the logout subscription and the download receiver before the
        // superclass teardown.
        if (unbinder != null) unbinder.unbind();
        if (socketSubscription != null && !socketSubscription.isDisposed())
            socketSubscription.dispose();
        try {
            // unregisterReceiver throws if the receiver was never registered, and the catch
            // absorbs that case.
            if (downloadReceiver != null) unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        // Entering multi-window mode shows a restriction toast and hides the root layout. Leaving
        // it makes the layout visible again. When getRootLayout returns null, neither branch does
        // anything.
        if (isInMultiWindowMode) {
            if (getRootLayout() != null) {
                showMessage(getString(R.string.multi_window_mode_restricted));
                getRootLayout().setVisibility(View.INVISIBLE);
            }
        } else {
            if (getRootLayout() != null) {
                getRootLayout().setVisibility(View.VISIBLE);
            }
        }
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
    }

    @Override
    public void onNewIntent(Intent intent) {
        try {
            // Reports the notification click from the new intent's extras. Any exception from the
            // SDK is logged, and the superclass call still runs.
            CleverTapAPI cleverTapAPI = CleverTapAPI.getDefaultInstance(this);
            cleverTapAPI.pushNotificationClickedEvent(intent.getExtras());
        } catch (Exception e) {
            CrashLogger.logException(e);
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with subscribeToEvents in onResume, so each pause releases the deeplink stream and
        // any unfinished deeplink request.
        if (eventSubscription != null && !eventSubscription.isDisposed()) {
            eventSubscription.dispose();
        }
        if (deeplinkSubscription != null && !deeplinkSubscription.isDisposed()) {
            deeplinkSubscription.dispose();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results to PermissionManager so that the callbacks set up with
        // PermissionManager.Builder in requestPermissions and showPermissionRationale are
        // delivered.
        PermissionManager.handleResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribes to deeplink events before observing view-model actions. Both are redone on
        // every resume, after onPause has disposed the event stream.
        subscribeToEvents();
        observeActions();
    }

    public boolean isDeviceCompromised() {
        // Counts the device as compromised if any one of the emulator, root or folder checks
        // matches.
        if (isEmulator(this) || isRooted(this) || isBstFolderPresent()) return true;
        else return false;
    }

    public void showCastDialog() {
        // Built on first call only. The single OK button finishes the activity, and the dialog
        // cannot be cancelled.
        if (castDialog == null) {
            castDialog = new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.alert).
                    setMessage(R.string.label_cast_dialog).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create();
        }
        // The isShowing check keeps repeated calls from showing the same dialog instance again.
        if (!castDialog.isShowing()) {
            castDialog.show();
        }
    }

    public void showContentDialog() {
        if (contentDialog == null) {
            contentDialog = new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.alert).
                    setMessage(R.string.label_content_dialog).setPositiveButton(R.string.go_to_setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // If no activity handles developer settings, a toast asks the user
                                // to turn debugging off and the activity stays open. On success,
                                // this screen finishes after launching settings.
                                startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                                finish();
                            } catch (ActivityNotFoundException e) {
                                showMessageRes(R.string.goto_dev_settings_turn_debugging_off);
                                e.printStackTrace();
                            }
                        }
                    }).create();
        }
        if (!contentDialog.isShowing()) {
            contentDialog.show();
        }
    }

    public void dismissCastDialog() {
        if (castDialog != null && castDialog.isShowing()) {
            castDialog.dismiss();
        }
    }

    public void dismissContentDialog() {
        if (contentDialog != null && contentDialog.isShowing()) {
            contentDialog.dismiss();
        }
    }

    @TargetApi(23)
    public void requestPermissions(int requestCode, PermissionEnum... permissions) {
        String title = getString(R.string.enable_permissions);
        ArrayList<Permissions> list = new ArrayList<>();
        for (PermissionEnum permission : permissions) {
            if (isPermissionGranted(permission.toString())) {
                //Permission already granted continuing..
                continue;
            }
            switch (permission) {
                case READ_CONTACTS:
                case WRITE_CONTACTS:
                    list.add(new Permissions(PermissionEnum.WRITE_CONTACTS, "Contact Permission", "To help us connect you with students, parents and tutors for a better teaching and learning experience", R.drawable.ic_contact_perm));
                    break;
                case SEND_SMS:
                case RECEIVE_SMS:
                    list.add(new Permissions(PermissionEnum.SEND_SMS, "SMS Permission", "To help you communicate with students, parents and tutors via text SMS", R.drawable.ic_message_perm));
                    break;
                case READ_EXTERNAL_STORAGE:
                case WRITE_EXTERNAL_STORAGE:
                    list.add(new Permissions(PermissionEnum.READ_EXTERNAL_STORAGE, "Storage Permission", "To share file attachments as assignments, announcements and study material", R.drawable.ic_storage_perm));
                    break;
                case CAMERA:
                    list.add(new Permissions(PermissionEnum.CAMERA, "Camera Permission", "To take and send photos and videos as attachments and to update profile picture", R.drawable.ic_camera_perm));
                    break;
                case RECORD_AUDIO:
                    list.add(new Permissions(PermissionEnum.RECORD_AUDIO, "Microphone Permission", "To send audio recordings and voice notes, and to exchange audio during live class", R.drawable.ic_mic_perm));
                    break;
            }

        }
        // The list passed to the library is the full requested set, including permissions already
        // granted. It is asked for only after the user taps Allow.
        List<PermissionEnum> permissionEnums = new ArrayList<>(Arrays.asList(permissions));
        // request read storage instead of write storage where only read storage applies
        if (PermissionCompat.Companion.isReadStorageOnly() && permissionEnums.contains(PermissionEnum.WRITE_EXTERNAL_STORAGE)) {
            permissionEnums.remove(PermissionEnum.WRITE_EXTERNAL_STORAGE);
            permissionEnums.add(PermissionEnum.READ_EXTERNAL_STORAGE);
        }
        new PermissionsDialog(BaseActivity.this, title, list, new PermissionsDialog.Callback() {
            @Override
            public void onDeny() {
                // Deny never reaches the system prompt and reports allGranted as false straight
                // away.
                onPermissionResult(requestCode, false);
            }

            @Override
            public void onAllow() {
                // Below API 23, tapping Allow does nothing further, and neither onPermissionResult
                // nor onPermissionStateUpdated is called.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    new PermissionManager.Builder()
                            .permission(permissionEnums.toArray(new PermissionEnum[0]))
                            .callback((results, denied, shouldShowRationale, moreDenied) -> {
                                // allGranted is computed as results.size() == moreDenied.size(),
                                // and then all four library lists are passed on to
                                // onPermissionStateUpdated.
                                onPermissionResult(requestCode, results.size() == moreDenied.size());
                                onPermissionStateUpdated(requestCode, results, denied, shouldShowRationale, moreDenied);
                            }).ask(BaseActivity.this);
                }
            }
        }).show();
    }

    /**
     * Opens this app's system details page only when the result asks for settings and at least one
     * stored denied permission is marked true. createPermissionResult marks a permission true
     * after it has been seen in the rationale list on two or more passes. The break limits this to
     * a single launch.
     */
    public void handlePermissionResult(VideoEditFormBinding permissionResult) {
        if (permissionResult.shouldOpenSettings()) {
            Map<String, Boolean> map = userRepository.getDeniedPermissions();
            if (map != null) {
                for (String key : map.keySet()) {
                    if (map.get(key)) {
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null)));
                        break;
                    }
                }
            }
        }
    }

    @TargetApi(23)
    public void showPermissionRationale(VideoEditFormBinding permissionResult) {
        ArrayList<Permissions> list = new ArrayList<>();
        for (PermissionEnum permission : permissionResult.getPermissions()) {
            if (isPermissionGranted(permission.toString())) {
                //Allowed
                continue;
            }
            switch (permission) {
                case READ_CONTACTS:
                case WRITE_CONTACTS:
                    list.add(new Permissions(PermissionEnum.WRITE_CONTACTS, "Contact Permission", "To help us connect you with students, parents and tutors for a better teaching and learning experience", R.drawable.ic_contact_perm));
                    break;
                case SEND_SMS:
                case RECEIVE_SMS:
                    list.add(new Permissions(PermissionEnum.SEND_SMS, "SMS Permission", "To help you communicate with students, parents and tutors via text SMS", R.drawable.ic_message_perm));
                    break;
                case READ_EXTERNAL_STORAGE:
                case WRITE_EXTERNAL_STORAGE:
                    list.add(new Permissions(PermissionEnum.READ_EXTERNAL_STORAGE, "Storage Permission", "To share file attachments as assignments, announcements and study material", R.drawable.ic_storage_perm));
                    break;
                case CAMERA:
                    list.add(new Permissions(PermissionEnum.CAMERA, "Camera Permission", "To take and send photos and videos as attachments and to update profile picture", R.drawable.ic_camera_perm));
                    break;
                case RECORD_AUDIO:
                    list.add(new Permissions(PermissionEnum.RECORD_AUDIO, "Microphone Permission", "To send audio recordings and voice notes, and to exchange audio during live class", R.drawable.ic_mic_perm));
                    break;
            }
        }

        // request read storage instead of write storage where only read storage applies
        if (PermissionCompat.Companion.isReadStorageOnly() && permissionResult.getPermissions().contains(PermissionEnum.WRITE_EXTERNAL_STORAGE)) {
            permissionResult.getPermissions().remove(PermissionEnum.WRITE_EXTERNAL_STORAGE);
            // Prevents a second READ_EXTERNAL_STORAGE entry when it was already in the list.
            if (!permissionResult.getPermissions().contains(PermissionEnum.READ_EXTERNAL_STORAGE)) {
                permissionResult.getPermissions().add(PermissionEnum.READ_EXTERNAL_STORAGE);
            }
        }

        new PermissionsDialog(BaseActivity.this, "Enable Permissions", list, new PermissionsDialog.Callback() {
            @Override
            public void onDeny() {
                // Deny builds a Default result over the same permissions, with allGranted false,
                // and passes it straight to handlePermissionResult.
                VideoEditFormBinding result = new VideoEditFormBinding.Default(permissionResult.getRequestCode(), permissionResult.getPermissions());
                result.setAllGranted(false);
                handlePermissionResult(result);
            }

            @Override
            public void onAllow() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    new PermissionManager.Builder()
                            .permission(permissionResult.getPermissions().toArray(new PermissionEnum[0]))
                            .callback((results, denied, shouldShowRationale, moreDenied) -> handlePermissionsGranted(permissionResult, results, denied, shouldShowRationale, moreDenied)).ask(BaseActivity.this);
                }
            }

            // Builds the result through createPermissionResult, which also updates the stored
            // denials. The library lists are then copied onto it, with rationaleBlocked derived by
            // shouldShowRationale from the library's shouldShowRationale list.
            private void handlePermissionsGranted(VideoEditFormBinding permissionResult, ArrayList<PermissionEnum> results, ArrayList<PermissionEnum> denied, ArrayList<PermissionEnum> shouldShowRationale, ArrayList<PermissionEnum> moreDenied) {
                VideoEditFormBinding permissionResultFinal = createPermissionResult(permissionResult.getRequestCode(), results, denied, shouldShowRationale, moreDenied);
                permissionResultFinal.setGranted(results);
                permissionResultFinal.setDenied(denied);
                permissionResultFinal.setDeniedForever(shouldShowRationale);
                permissionResultFinal.setRationaleBlocked(shouldShowRationale(shouldShowRationale));
                permissionResultFinal.setAllGranted(moreDenied.size() == results.size());
                handlePermissionResult(permissionResultFinal);
            }
        }).show();
    }

    // true when at least one of the permissions can no longer show a rationale
    public final boolean shouldShowRationale(ArrayList<PermissionEnum> rationalePermissions) {
        // An empty list returns false. Otherwise the loop stops at the first permission whose
        // rationale the system would not show and returns true, and if every permission still
        // allows a rationale, the last iteration leaves false. For example, [CAMERA] with its
        // rationale still showable returns false.
        boolean shouldShow = false;
        if (rationalePermissions.size() > 0) {
            shouldShow = true;
            for (PermissionEnum permissionEnum : rationalePermissions) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissionEnum.toString())) {
                    shouldShow = true;
                    break;
                } else {
                    shouldShow = false;
                }
            }
        }
        return shouldShow;
    }

    /**
     * No-op hook that receives the outcome of requestPermissions. It is not called from
     * showPermissionRationale.
     */
    public void onPermissionResult(int requestCode, boolean allGranted) {
    }

    /**
     * No-op hook that receives the raw library lists after onPermissionResult for the same
     * request.
     */
    public void onPermissionStateUpdated(int requestCode, ArrayList<PermissionEnum> results, ArrayList<PermissionEnum> denied, ArrayList<PermissionEnum> shouldShowRationale, ArrayList<PermissionEnum> moreDenied) {
    }

    /**
     * Updates the stored denied map before choosing the result subtype. Granted permissions are
     * removed, and each permission in shouldShowRationale is stored as false the first time and
     * true on any later pass. For example, CAMERA appearing twice goes from absent to false to
     * true, which lets handlePermissionResult open settings.
     */
    public final VideoEditFormBinding createPermissionResult(int requestCode, ArrayList<PermissionEnum> results, ArrayList<PermissionEnum> denied, ArrayList<PermissionEnum> shouldShowRationale, ArrayList<PermissionEnum> moreDenied) {
        VideoEditFormBinding permissionResult;
        //Here we update shared permissions getting denied
        Map<String, Boolean> deniedPermissions = userRepository.getDeniedPermissions();
        if (deniedPermissions == null) deniedPermissions = new HashMap<>();
        for (PermissionEnum permissionEnum : results) {
            deniedPermissions.remove(permissionEnum.toString());
        }

        for (PermissionEnum permissionEnum : shouldShowRationale) {
            if (!deniedPermissions.containsKey(permissionEnum.toString()))
                deniedPermissions.put(permissionEnum.toString(), false);
            else deniedPermissions.put(permissionEnum.toString(), true);
        }
        userRepository.setDeniedPermissions(deniedPermissions);

        // Each listed request code maps to its own subtype, codes 1021 to 1023 share General, and
        // any other code gets Default. Every result carries moreDenied as its permission list.
        switch (requestCode) {
            case 1001:
                permissionResult = new VideoEditFormBinding.DocumentPermission(requestCode, moreDenied);
                break;
            case 1002:
                permissionResult = new VideoEditFormBinding.ImagePermission(requestCode, moreDenied);
                break;
            case 1003:
                permissionResult = new VideoEditFormBinding.AudioPermission(requestCode, moreDenied);
                break;
            case 1005:
                permissionResult = new VideoEditFormBinding.ContactsRead(requestCode, moreDenied);
                break;
            case 1006:
                permissionResult = new VideoEditFormBinding.Camera(requestCode, moreDenied);
                break;
            case 1007:
                permissionResult = new VideoEditFormBinding.Storage(requestCode, moreDenied);
                break;
            case 1014:
                permissionResult = new VideoEditFormBinding.DoubtRequest(requestCode, moreDenied);
                break;
            case 1015:
                permissionResult = new VideoEditFormBinding.DoubtTake(requestCode, moreDenied);
                break;
            case 1016:
                permissionResult = new VideoEditFormBinding.DoubtUpload(requestCode, moreDenied);
                break;
            case 1017:
                permissionResult = new VideoEditFormBinding.PlayOnlineVideo(requestCode, moreDenied);
                break;
            case 1018:
                permissionResult = new VideoEditFormBinding.PlayOfflineVideo(requestCode, moreDenied);
                break;
            case 1019:
                permissionResult = new VideoEditFormBinding.DownloadOfflineVideo(requestCode, moreDenied);
                break;
            case 1020:
                permissionResult = new VideoEditFormBinding.LiveChatEnabled(requestCode, moreDenied);
                break;
            case 1021:
            case 1022:
            case 1023:
                permissionResult = new VideoEditFormBinding.General(requestCode, moreDenied);
                break;
            default:
                permissionResult = new VideoEditFormBinding.Default(requestCode, moreDenied);
                break;
        }
        return permissionResult;
    }

    @TargetApi(23)
    public boolean isPermissionGranted(String permission) {
        // Checks READ_EXTERNAL_STORAGE in place of WRITE where only read storage applies, matching
        // the request rewrite in the two request methods.
        if (PermissionCompat.Companion.isReadStorageOnly() && permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        boolean isGranted = false;
        // Below API 23 there are no runtime permissions, so the permission counts as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PermissionUtils.isGranted(this, PermissionEnum.fromManifestPermission(permission))) {
            isGranted = true;
        }
        // A granted permission is dropped from the stored denied map, so a later denial starts
        // counting again from absent in createPermissionResult.
        if (isGranted) {
            Map<String, Boolean> map = userRepository.getDeniedPermissions();
            if (map != null) {
                map.remove(permission);
                userRepository.setDeniedPermissions(map);
            }
        }
        return isGranted;
    }
}
