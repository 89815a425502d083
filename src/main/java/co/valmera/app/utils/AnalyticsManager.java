package co.valmera.app.utils;

import android.content.Context;

import com.clevertap.android.sdk.CleverTapAPI;

/**
 * Hands out the analytics SDK's instance.
 */
public final class AnalyticsManager {

    private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    public CleverTapAPI getCleverTapInstance(Context context) {
        return CleverTapAPI.getDefaultInstance(context);
    }

    public Tracker getTracker(Context context) {
        CleverTapAPI api = getCleverTapInstance(context);
        return api == null ? null : new Tracker(api);
    }

    /**
     * The push side of the analytics SDK.
     */
    public static final class Tracker {
        private final CleverTapAPI api;

        Tracker(CleverTapAPI api) {
            this.api = api;
        }

        public void setPushToken(String token, boolean register) {
            api.pushFcmRegistrationId(token, register);
        }
    }
}
