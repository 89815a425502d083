// Stand-in for the Conviva analytics SDK: only the members this app calls, no network.
package com.conviva.sdk;

import android.content.Context;

/** Records that the app initialised Conviva, and with which customer key. */
public class ConvivaAnalytics {

    private static boolean initialized;
    private static String customerKey;

    public static synchronized void init(Context context, String customerKey) {
        ConvivaAnalytics.customerKey = customerKey;
        initialized = true;
    }
}
