// Stand-in for the Facebook Android SDK: only the members this app calls, no network.
package com.facebook.appevents;

import android.app.Application;

/** Records that the app was activated for app-event logging; it logs nothing. */
public class AppEventsLogger {

    private static boolean activated;

    public static synchronized void activateApp(Application application) {
        activated = true;
    }
}
