// Stand-in for Google Play services (not served by Maven Central): only the members this app calls, no network.
package com.google.android.gms.analytics;

import android.content.Context;

/** The Google Analytics singleton; it tracks nothing here. */
public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }
}
