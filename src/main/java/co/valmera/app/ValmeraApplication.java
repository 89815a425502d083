/*
 * Application subclass that starts the app's analytics, messaging, payment and survey SDKs. It
 * builds the Dagger graph that injects the public fields, and creates the app-wide event buses and
 * stores. It also exposes a Volley queue and lazily assembles an ExoPlayer offline-download stack
 * whose cache files are AES-encrypted. The key for those files is the MD5 hex of a string returned
 * by a native library, and the static cipherMode and magicSuffix choose which key reads use.
 * Static accessors such as getInstance, getAppContext and getAndroidId depend on onCreate having
 * run. The download members need userSession and schedulers, which are injected only partway
 * through onCreate. CleverTap notification clicks are turned into a tracking event sent through
 * DataManager.
 */
package co.valmera.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.local.analytics.UxCamHelper;
import co.valmera.app.data.local.component.AppComponent;
import co.valmera.app.data.model.chatV2.events.SocketEventRxBus;
import co.valmera.app.data.model.dynamiccards.safetynet.SafetyNetResponse;
import co.valmera.app.data.remote.config.AppConfig;
import co.valmera.app.data.network.env.BuildEnvironment;
import co.valmera.app.di.component.AppGraph;
import co.valmera.app.di.component.DaggerAppGraph;
import co.valmera.app.di.module.AppModule;
import co.valmera.app.store.memory.DataStore;
import co.valmera.app.utils.helpers.device.DeviceInfo2;
import co.valmera.app.ui.common.offline.download.OfflineDownloadManager;
import co.valmera.app.ui.common.offline.download.Router;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.AppKeys;
import co.valmera.app.utils.AppUtils;
import co.valmera.app.utils.ImageUtils;
import co.valmera.app.utils.rx.SchedulerProvider;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.clevertap.android.sdk.ActivityLifecycleCallback;
import com.clevertap.android.sdk.pushnotification.CTPushNotificationListener;
import com.clevertap.android.sdk.CleverTapAPI;
import com.conviva.sdk.ConvivaAnalytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.ActionFileUpgradeUtil;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.offline.DefaultDownloaderFactory;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.upstream.crypto.AesCipherDataSink;
import com.google.android.exoplayer2.upstream.crypto.AesCipherDataSource;
import com.google.android.exoplayer2.util.Util;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.survicate.surveys.Survicate;
import com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragment;
import com.webengage.sdk.android.WebEngageActivityLifeCycleCallbacks;
import com.webengage.sdk.android.WebEngageConfig;

import io.reactivex.disposables.Disposable;
import timber.log.Timber;

import in.juspay.services.HyperServices;

import io.intercom.android.sdk.Intercom;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import org.json.JSONObject;

public class ValmeraApplication extends Application implements CTPushNotificationListener {

    @Inject
    public DeviceInfo2 configHelper;
    @Inject
    public UxCamHelper repository;
    @Inject
    public SchedulerProvider schedulers;

    /**
     * Used as the Volley tag for every request added through addToRequestQueue, so
     * RequestQueue.cancelAll(TAG) cancels all of them.
     */
    public static final String TAG = ValmeraApplication.class.getSimpleName();
    /**
     * Assigned in onCreate; getInstance returns null before then.
     */
    public static ValmeraApplication instance;
    public static String cachedToken = null;
    public static boolean appActive = true;
    public static GoogleAnalytics sdkHelper = null;
    public static String orgCode = null;
    public static SMFeedbackFragment feedbackFragment = null;
    public static boolean featureEnabled = true;
    public static boolean isEnabled = true;
    public static String appOpenEvent = "APP_OPEN";
    public static String appOpenLabel = "APP_OPEN";
    public static boolean trackingEnabled = true;
    public static boolean facebookEnabled = false;
    public static Boolean sessionActive = true;
    public static int pendingIndex = -1;
    /**
     * The default of 2 falls into the default branch of buildDecryptingSourceFactory, so reads use
     * the new key until setCipherMode changes it.
     */
    public static int cipherMode = 2;

    /**
     * Appended to the native getMagic string before hashing, and only affects the mode-1 key;
     * setMagicSuffix changes it.
     */
    public static String magicSuffix = "";

    @Inject
    public AppComponent component;

    static {
        // Runs once at class load, before any instance exists. The library must be loaded before
        // getMagic or getNewMagic is called, or those native calls throw UnsatisfiedLinkError.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        System.loadLibrary("api-keys");
    }

    public native static String getMagic();

    public native static String getNewMagic();

    public boolean initialized = true;
    public boolean ready = true;
    /** Cleared by the home screen while a forced in-app update runs. */
    public boolean updateDialogEnabled = true;
    public boolean updateCheckEnabled = true;
    public static Context appContext;
    @Inject
    public BuildEnvironment initializer;
    public String userAgent;
    public SafetyNetResponse safetyNetResult = null;
    public int lastEventIndex = -1;

    /**
     * Returns the MD5 of the string's default-charset bytes as lowercase hex, two characters per
     * byte and 32 characters for the 16-byte digest. A byte 0x0A gives "a" from toHexString and is
     * padded to "0a". If MD5 is unavailable, it logs the error and returns "".
     */
    public static String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes());
            byte[] thedigest = md.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aThedigest : thedigest) {
                // Masking with 0xFF turns a negative byte such as -1 into 255 ("ff"); without the
                // mask, toHexString would print "ffffffff".
                String h = Integer.toHexString(0xFF & aThedigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public boolean useExtensionRenderers() {
        return false;
    }

    /**
     * Key for cipherMode 1: the hash of the native string followed by magicSuffix, so changing the
     * suffix changes the key.
     */
    public static String getMagicKey() {
        return md5Hex(getMagic() + magicSuffix);
    }

    /**
     * Key used for every encrypted write and for reads in any mode other than 0 or 1.
     */
    public static String getNewMagicKey() {
        return md5Hex(getNewMagic());
    }

    /**
     * The lock only guards this read; the field itself is written without it in onCreate.
     */
    public static synchronized ValmeraApplication getInstance() {
        return instance;
    }
    public RequestQueue sessionManager;

    /**
     * Creates the Volley queue on first use and returns the same queue afterwards.
     */
    public RequestQueue getSessionManager() {
        if (sessionManager == null)
            sessionManager = Volley.newRequestQueue(getApplicationContext());
        return sessionManager;
    }

    public SocketEventRxBus socketEventBus;

    public SocketEventRxBus getSocketEventBus() {
        return socketEventBus;
    }

    public SocketEventRxBus socketEventBusBackup;

    public SocketEventRxBus getSocketEventBusBackup() {
        return socketEventBusBackup;
    }

    @Inject
    public Router router;

    public Router getRouter() {
        return router;
    }

    public DeviceInfo2 getConfigHelper() {
        return configHelper;
    }

    public UxCamHelper getRepository() {
        return repository;
    }

    public AppComponent getComponent() {
        return component;
    }

    public DataStore primaryStore;

    public DataStore secondaryStore;

    public DataStore tertiaryStore;

    /** App-wide events a screen changes and others follow (BatchCodeEvent). */
    public DataStore rxBus;

    /** The bus screens post app-wide events on (LiveClassUpdatedEvent); the same bus as rxBus. */
    public DataStore getEventBus() {
        return rxBus;
    }

    @Inject
    public DataManager userSession;

    /**
     * Each call of the returned factory builds a fresh sink. CacheDataSink splits cached data into
     * fragments of 5 * 1024 * 1024 = 5,242,880 bytes and buffers 20 * 1024 = 20,480 bytes. The AES
     * sink encrypts with the 32 UTF-8 bytes of the new-key hex string, using a 10,240-byte scratch
     * buffer.
     */
    public static DataSink.Factory buildEncryptedSinkFactory(Cache cache) {
        return () -> {
            CacheDataSink upstreamFactory =
                    new CacheDataSink(cache, 5 * 1024 * 1024, 20 * 1024);
            return new AesCipherDataSink(Util.getUtf8Bytes(getNewMagicKey()), upstreamFactory, new byte[10240]);
        };
    }

    // Mode 0 reads plain files, mode 1 uses the suffixed legacy key, any other mode the new key
    public static DataSource.Factory buildDecryptingSourceFactory() {
        // cipherMode is read each time a source is created, not when the factory is built, so
        // setCipherMode affects only sources opened afterwards.
        return () -> {
            switch (cipherMode) {
                case 0:
                    return new FileDataSource();
                case 1:
                    return new AesCipherDataSource(Util.getUtf8Bytes(getMagicKey()), new FileDataSource());
                default:
                    return new AesCipherDataSource(Util.getUtf8Bytes(getNewMagicKey()), new FileDataSource());
            }
        };
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory() {
        // userAgent is set in onCreate, so factories built before then send a null agent.
        return new DefaultHttpDataSource.Factory().setUserAgent(userAgent);
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void attachBaseContext(Context base) {
        // MultiDex.install must run here, before onCreate, so classes in secondary dex files can
        // be loaded during startup.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        // Needs appContext, which onCreate sets; calling this earlier dereferences null.
        return Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getSessionManager().add(req);
    }

    public final void initImageLoader() {
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, which halves bitmap memory
        // at the cost of alpha.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer())
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }

    // For Downloads
    public AppGraph appGraph;
    public DownloadManager downloadManager;
    public Cache downloadCache;
    public OfflineDownloadManager downloadHelper;
    public DownloadNotificationHelper notificationHelper;
    public File storageDir;
    public DatabaseProvider databaseProvider;

    /**
     * The lock and the null check make sure the index, DownloadManager and OfflineDownloadManager
     * are built only once. The download manager needs injected userSession and schedulers, so this
     * must run after onCreate's injection.
     */
    public final synchronized void initDownloadManager() {
        if (downloadManager == null) {
            DefaultDownloadIndex downloadIndex = new DefaultDownloadIndex(getDatabaseProvider());
            // Legacy action files are migrated into the index before DownloadManager reads it.
            // Entries from "tracked_actions" are recorded as completed, and those from "actions"
            // are not.
            upgradeActionFile("actions", downloadIndex, /* addNewDownloadsAsCompleted= */ false);
            upgradeActionFile("tracked_actions", downloadIndex, /* addNewDownloadsAsCompleted= */
                    true);
            downloadManager = new DownloadManager(
                    this,
                    downloadIndex,
                    new DefaultDownloaderFactory(buildCacheDataSourceFactory(), Executors.newFixedThreadPool(6)));
            downloadHelper = new OfflineDownloadManager(this, buildReadOnlyDataSourceFactory(), downloadManager, userSession, schedulers);
        }
    }

    /**
     * Reads come from the cache through the decrypting source, misses go to the network through
     * the HTTP factory, and fetched data is written back encrypted. With
     * FLAG_IGNORE_CACHE_ON_ERROR, a failed cache read falls back to the network instead of
     * failing.
     */
    public CacheDataSource.Factory buildCacheDataSourceFactory() {
        DefaultDataSourceFactory defaultDatasourceFactory = new DefaultDataSourceFactory(
                this, buildHttpDataSourceFactory());
        return new CacheDataSource.Factory()
                .setCache(getDownloadCache())
                .setCacheWriteDataSinkFactory(buildEncryptedSinkFactory(getDownloadCache()))
                .setCacheReadDataSourceFactory(buildDecryptingSourceFactory())
                .setUpstreamDataSourceFactory(defaultDatasourceFactory)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
    }

    /**
     * Passing a null write-sink factory means data fetched on a cache miss is streamed but not
     * stored. This factory goes to OfflineDownloadManager.
     */
    public DataSource.Factory buildReadOnlyDataSourceFactory() {
        DefaultDataSourceFactory defaultDatasourceFactory = new DefaultDataSourceFactory(
                this, buildHttpDataSourceFactory());
        return new CacheDataSource.Factory()
                .setCache(getDownloadCache())
                .setUpstreamDataSourceFactory(defaultDatasourceFactory)
                .setCacheReadDataSourceFactory(buildDecryptingSourceFactory())
                .setCacheWriteDataSinkFactory(null)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
    }

    public RenderersFactory buildRenderersFactory(boolean preferExtensionRenderer) {
        // useExtensionRenderers returns false here, so the mode is always
        // EXTENSION_RENDERER_MODE_OFF, whatever preferExtensionRenderer says.
        @DefaultRenderersFactory.ExtensionRendererMode
        int extensionRendererMode =
                useExtensionRenderers()
                        ? (preferExtensionRenderer
                        ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                        : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
                        : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
        return new DefaultRenderersFactory(this).setExtensionRendererMode(extensionRendererMode);
    }

    public DataStore getPrimaryStore() {
        return primaryStore;
    }

    public AppGraph getAppGraph() {
        return appGraph;
    }

    /**
     * One provider is shared by the download index and the SimpleCache, so both keep their tables
     * in the same database.
     */
    public final DatabaseProvider getDatabaseProvider() {
        if (databaseProvider == null) {
            databaseProvider = new ExoDatabaseProvider(this);
        }
        return databaseProvider;
    }

    public DataStore getSecondaryStore() {
        return secondaryStore;
    }

    public DataStore getTertiaryStore() {
        return tertiaryStore;
    }

    /**
     * Kept as a single instance because SimpleCache rejects a second instance on the same folder.
     * NoOpCacheEvictor never removes content, so downloads stay until they are deleted explicitly.
     */
    public synchronized Cache getDownloadCache() {
        if (downloadCache == null) {
            File cacheDir = new File(getStorageDir(), "downloads");
            downloadCache = new SimpleCache(cacheDir, new NoOpCacheEvictor(), getDatabaseProvider());
        }
        return downloadCache;
    }

    @Override
    public void onCreate() {
        // CleverTap credentials and lifecycle callbacks are registered before super.onCreate so
        // the first activity's lifecycle is already tracked.
        CleverTapAPI.changeCredentials("YOUR_CLEVERTAP_ACCOUNT_ID", "YOUR_CLEVERTAP_TOKEN");
        ActivityLifecycleCallback.register(this);
        super.onCreate();
        WebEngageConfig webEngageConfig = new WebEngageConfig.Builder()
                .setWebEngageKey("YOUR_WEBENGAGE_KEY").setDebugMode(false)
                .build();
        registerActivityLifecycleCallbacks(new WebEngageActivityLifeCycleCallbacks(this, webEngageConfig));
        appContext = this;

        SharedPreferences preferences = getSharedPreferences("valmera_pref", Context.MODE_PRIVATE);
        // The Facebook SDK is started only when an app ID was saved in preferences, and
        // facebookEnabled records that it was.
        String fbAppId = preferences.getString("PREF_KEY_CURRENT_FACEBOOK_APP_ID", null);
        if (fbAppId != null) {
            facebookEnabled = true;
            FacebookSdk.setApplicationId(fbAppId);
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this);
            FacebookSdk.setAutoLogAppEventsEnabled(true);
        }
        instance = this;
        sdkHelper = GoogleAnalytics.getInstance(this);
        userAgent = Util.getUserAgent(this, "ExoPlayerDemo");
        // The stores and buses are created here, so their getters return null until onCreate has
        // run.
        primaryStore = new DataStore();
        secondaryStore = new DataStore();
        socketEventBus = new SocketEventRxBus();
        socketEventBusBackup = new SocketEventRxBus();
        tertiaryStore = new DataStore();
        rxBus = new DataStore();

        Intercom.initialize(this, AppKeys.getIntercomApiKey(), AppKeys.getIntercomAppId());
        // Injection fills configHelper, repository, schedulers, component, initializer, router and
        // userSession; nothing above this line can use them.
        appGraph = DaggerAppGraph.builder().appModule(new AppModule(this)).build();
        appGraph.inject(this);
        Timber.e("ENV: Application" + initializer);

        // orgCode is read on the next line, after the environment is initialised.
        initializer.initialize();

        orgCode = AppConfig.Companion.getOrgCode();

        AppUtils.initialize();

        initImageLoader();

        CleverTapAPI api = AnalyticsManager.getInstance().getCleverTapInstance(this);
        if (api != null) {
            // Registers this object so CleverTap click payloads reach
            // onNotificationClickedPayloadReceived.
            api.setCTPushNotificationListener(this);
        }
        Survicate.init(this);
        ConvivaAnalytics.init(this, "YOUR_CONVIVA_CUSTOMER_KEY");
        HyperServices.preFetch(this, ImageUtils.getPrefetchPayload("valmera", "in.juspay.hyperpay"));
    }

    /**
     * Builds the download stack on first use, then starts downloads through
     * OfflineDownloadManager.
     */
    public void startDownloads() {
        if (downloadHelper == null) {
            initDownloadManager();
        }
        downloadHelper.startDownloads();
    }

    public void setCipherMode(int mode) {
        cipherMode = mode;
    }

    public void setPendingIndex(int pos) {
        pendingIndex = pos;
    }

    public void setMagicSuffix(String suffix) {
        magicSuffix = suffix;
    }

    /**
     * getExternalFilesDir returns null when shared storage is unavailable, so the app's internal
     * files directory is used instead. The first result is cached, and the download cache stays
     * under that directory for the whole process.
     */
    public final File getStorageDir() {
        if (storageDir == null) {
            storageDir = getExternalFilesDir(null);
            if (storageDir == null) {
                storageDir = getFilesDir();
            }
        }
        return storageDir;
    }

    public DownloadManager getDownloadManager() {
        // Builds the download stack on first use, so the result is not null.
        initDownloadManager();
        return downloadManager;
    }

    public DownloadNotificationHelper getNotificationHelper() {
        if (notificationHelper == null) {
            // Created once and reused; notifications from this helper use the channel ID
            // "offline_download_channel".
            notificationHelper = new DownloadNotificationHelper(this, "offline_download_channel");
        }
        return notificationHelper;
    }
    public OfflineDownloadManager getDownloadTracker() {
        // Builds the download stack on first use, so the result is not null.
        initDownloadManager();
        return downloadHelper;
    }

    public final void upgradeActionFile(
            String fileName, DefaultDownloadIndex downloadIndex, boolean addNewDownloadsAsCompleted) {
        try {
            // Imports the legacy action file into the download index and then deletes it;
            // deleteOnFailure also removes the file if the import fails.
            ActionFileUpgradeUtil.upgradeAndDelete(
                    new File(getStorageDir(), fileName),
                    /* downloadIdProvider= */ null,
                    downloadIndex,
                    /* deleteOnFailure= */ true,
                    addNewDownloadsAsCompleted);
        } catch (IOException e) {
            // The error is logged and not rethrown, so initDownloadManager continues with whatever
            // the index already holds.
            Log.e(TAG, "Failed to upgrade action file: " + fileName, e);
        }
    }

    public long getCacheSpaceBytes() {
        // Reports 0 until getDownloadCache has created the cache; it does not create the cache.
        return downloadCache != null ? downloadCache.getCacheSpace() : 0;
    }



    @Override
    public void onNotificationClickedPayloadReceived(HashMap<String, Object> hashMap) {
        Timber.d("Clevertap Received Click: \n" + hashMap);
        JsonObject trackingPayload = new JsonObject();

        JSONObject eventMetadata = new JSONObject();
        // The "eventMetadata" entry is expected to be a JSON string. When it is absent, an empty
        // object is used, and source falls back to "unknown". For example, {"source":"inbox"}
        // gives source "inbox", and the user and org fields are then added to that object.
        String eventData = (String) hashMap.get("eventMetadata");
        String source;
        try {
            if(eventData != null)
                eventMetadata = new JSONObject(eventData);

            source = eventMetadata.optString("source","unknown");
            eventMetadata.put("userId", userSession.getUserId());
            eventMetadata.put("orgId", AppConfig.Companion.getOrgId());
            eventMetadata.put("orgCode", orgCode);
            eventMetadata.put("userType", userSession.getUserType());
            trackingPayload.addProperty("index", "notifications");
            trackingPayload.addProperty("type", "clicked");
            trackingPayload.addProperty("source", source);
            trackingPayload.add("payload", new JsonParser().parse(eventMetadata.toString()));

        } catch (Exception e) {
            e.printStackTrace();
            Timber.e(e);
        }
        // The one-element array lets both callbacks reach the Disposable returned by subscribe,
        // since a lambda cannot capture a local variable that is assigned later.
        Disposable[] disposables = new Disposable[1];
        // The request runs on the IO scheduler and its result is handled on the UI scheduler. Each
        // callback disposes the subscription once the single response or error arrives.
        disposables[0] = userSession.sendTrackingEvent(trackingPayload)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.ui())
                .subscribe(basicResponse -> {
                    Timber.d("Tracking Response: %s", basicResponse);
                    disposables[0].dispose();
                }, throwable -> {
                    Timber.e(throwable, "Tracking Error: ");
                    disposables[0].dispose();
                });
    }
}
