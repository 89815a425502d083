// Stand-in for the CleverTap SDK: only the members this app calls, no network.
package com.clevertap.android.sdk;

import android.app.Application;

/** Records that the app registered CleverTap's lifecycle tracking; it tracks nothing. */
public class ActivityLifecycleCallback {

    private static boolean registered;

    public static synchronized void register(Application application) {
        registered = true;
    }
}
