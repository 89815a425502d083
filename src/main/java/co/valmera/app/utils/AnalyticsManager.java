package co.valmera.app.utils;

import android.app.Activity;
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

    /** The analytics SDK's client; null when it is not set up. */
    public CleverTapAPI getClient(Context context) {
        return getCleverTapInstance(context);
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

    // region chat

    /** Records the screen the user is on, by its class name. */
    public void setCurrentScreen(Activity activity) {
        CleverTapAPI api = getCleverTapInstance(activity);
        if (api != null) {
            java.util.HashMap<String, Object> properties = new java.util.HashMap<>();
            properties.put("screen", activity.getClass().getSimpleName());
            api.pushEvent("Screen Viewed", properties);
        }
    }

    // endregion

    // region profiles and parents

    /** Sets up the analytics SDK's instance for this context before events are logged from it. */
    public void init(Context context) {
        getCleverTapInstance(context);
    }

    // endregion

    // region attendance and announcements

    /** Records that the user did something on this screen (an "Action Done" event with the screen's name). */
    public void recordAction(Activity activity) {
        CleverTapAPI api = getCleverTapInstance(activity);
        if (api != null) {
            java.util.HashMap<String, Object> properties = new java.util.HashMap<>();
            properties.put("screen", activity.getClass().getSimpleName());
            api.pushEvent("Action Done", properties);
        }
    }

    /** Records the screen the user is on, by its class name. */
    public void trackScreen(Activity activity) {
        setCurrentScreen(activity);
    }

    // endregion

    // region fee records and payments

    /** Records an action on this screen (an "Action Done" event with the screen's name). */
    public void trackActivity(Activity activity) {
        recordAction(activity);
    }

    // endregion

    // region test performance and update

    /** Sets up the analytics SDK for this screen before an event is logged from it. */
    public void attach(Activity activity) {
        init(activity);
    }

    /** Records the screen the user is on, by its class name. */
    public void track(Activity activity) {
        setCurrentScreen(activity);
    }

    // endregion
}
