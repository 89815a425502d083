/*
 * Holds one shared tracker that passes each activity given to it on to AnalyticsManager.
 */
package shared.app.core.utils;

import android.app.Activity;

import co.valmera.app.utils.AnalyticsManager;

/** Records the screens a user opens. */
public class ActivityTracker {

    private static final ActivityTracker INSTANCE = new ActivityTracker();

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public void track(Activity activity) {
        AnalyticsManager.getInstance().trackActivity(activity);
    }
}
