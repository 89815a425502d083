package co.valmera.app.data.local.analytics;

import android.app.Activity;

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

}
