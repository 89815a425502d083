// Stand-in for the Juspay HyperSDK: only the members this app calls, no network, no payments.
package in.juspay.services;

import android.content.Context;

import org.json.JSONObject;

/**
 * Only the pre-fetch the app starts with. Nothing is downloaded: the call records the payload it
 * was given.
 */
public class HyperServices {

    private static JSONObject lastPrefetchPayload;

    public static synchronized void preFetch(Context context, JSONObject payload) {
        lastPrefetchPayload = payload;
    }
}
