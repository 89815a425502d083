package co.valmera.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.provider.Settings;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.login_signup_otp.ParentLoginDetails;
import co.valmera.app.data.model.login_signup_otp.StudentLoginDetails;
import co.valmera.app.data.model.login_signup_otp.TutorLoginDetails;
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails;
import co.valmera.app.data.network.env.BuildConfigData;
import co.valmera.app.data.network.env.BuildEnvironment;
import co.valmera.app.data.network.env.EnvironmentConfig;
import co.valmera.app.data.network.env.VerticalConfig;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.rx.SchedulerProvider;
import co.valmera.stub.StubServer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs the app under Robolectric against the stand-in server, which the app's own config
 * (BuildEnvironment) points at. API calls complete before the call that starts them returns.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StubServer server;
    protected ValmeraApplication app;
    protected DataManager dataManager;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        app = (ValmeraApplication) RuntimeEnvironment.getApplication();
        // A real device has an ANDROID_ID; without one the integrity check takes it for an emulator.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c1d7e5b4a60");
        // A device names an install's data dir after its package (the anti-cloning check reads it),
        // and the install is signed.
        useDataDir(app.getPackageName());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("30820123")};
        BuildConfigData config = BuildEnvironment.Companion.defaults();
        config.setEnvironments(Collections.singletonList(new EnvironmentConfig("local",
                Collections.singletonList(new VerticalConfig("api", Collections.singletonList(server.baseUrl()), 0)))));
        app.initializer.saveConfig(config);
        dataManager = app.userSession;
        enableButterKnifeClicks();
        clearFileProviderRoots();
    }

    /** Gives the screens opened from now on the data dir NAME (Robolectric's own is "<package>-dataDir"). */
    protected void useDataDir(String name) {
        File dir = RuntimeEnvironment.getTempDirectory().createIfNotExists(name).toFile();
        Object loadedApk = ReflectionHelpers.getField(app.getBaseContext(), "mPackageInfo");
        ReflectionHelpers.setField(loadedApk, "mDataDir", dir.getPath());
        ReflectionHelpers.setField(loadedApk, "mDataDirFile", dir);
        app.getApplicationInfo().dataDir = dir.getPath();
    }

    /** FileProvider keeps each authority's roots in a static cache, but each test has its own files dirs. */
    private static void clearFileProviderRoots() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * ButterKnife's debounced click listeners share one static switch, turned back on by a posted
     * runnable; a test that ends before the looper runs it would leave every later click ignored.
     */
    protected static void enableButterKnifeClicks() {
        try {
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void resetSchedulers() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
        // Material's SnackbarManager outlives a test: a snackbar left on this test's screen would
        // hold the next test's snackbar back until the old one is collected.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
    }

    /**
     * Logs in by mobile OTP through the app's API (reading the OTP off the server as a phone
     * would) and saves the session as the login screens do, through BasePresenter.
     */
    protected UserLoginDetails login(String mobile) {
        UserLoginDetails details = loginByOtp(mobile);
        BasePresenter<?> presenter = new BasePresenter<>(dataManager, new SchedulerProvider(), new CompositeDisposable());
        presenter.saveUserLoginDetails(details);
        presenter.saveUserTokens(details);
        if (details instanceof TutorLoginDetails) presenter.saveTutorLoginDetails((TutorLoginDetails) details);
        if (details instanceof StudentLoginDetails) presenter.saveStudentLoginDetails((StudentLoginDetails) details);
        if (details instanceof ParentLoginDetails) presenter.saveParentLoginDetails((ParentLoginDetails) details);
        return details;
    }

    private UserLoginDetails loginByOtp(String mobile) {
        JsonObject request = new JsonObject();
        request.addProperty("mobile", mobile);
        request.addProperty("countryCode", "91");
        request.addProperty("orgId", 1);
        long sessionId = dataManager.getApiService().generateOtp(request).blockingGet().getData().getSessionId();
        request.addProperty("otp", server.lastOtp(mobile));
        request.addProperty("sessionId", sessionId);
        return UserLoginDetails.parseLoginDetails(dataManager.getApiService().verifyOtp(request).blockingGet());
    }
}
