// Stand-in for the Facebook Android SDK: only the members this app calls, no network.
package com.facebook;

import android.content.Context;

/** Keeps the application id and flags it is given; initialising only records that it ran. */
public final class FacebookSdk {

    private static String applicationId;
    private static boolean sdkInitialized;
    private static boolean autoLogAppEventsEnabled;

    private FacebookSdk() {
    }

    public static synchronized void setApplicationId(String applicationId) {
        FacebookSdk.applicationId = applicationId;
    }

    public static synchronized void sdkInitialize(Context applicationContext) {
        sdkInitialized = true;
    }

    public static synchronized void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }
}
