package co.valmera.app.data.local.analytics;

import android.app.Activity;

import java.util.Map;

import timber.log.Timber;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps the one device-protection session, bound to the activity that started it.
 */
@Singleton
public class UxCamHelper {

    private String sessionOwner;

    @Inject
    public UxCamHelper() {
    }

    public void startSession(Activity activity) {
        sessionOwner = activity.getClass().getName();
    }

    public void stopSession() {
        sessionOwner = null;
    }

    // region notification panel

    /** Logs a named user action, with its properties (or none), while a session runs; without one it is dropped. */
    public void trackEvent(String eventName, Map<String, Object> properties) {
        if (sessionOwner == null) return;
        Timber.i("%s: %s %s", sessionOwner, eventName, properties == null ? "" : properties);
    }

    // endregion

    // region course store

    /** The store's name for trackEvent. */
    public void logEvent(String eventName, Map<String, Object> properties) {
        trackEvent(eventName, properties);
    }

    // endregion
}
