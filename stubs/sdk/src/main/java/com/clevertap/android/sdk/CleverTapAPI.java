// Stand-in for the CleverTap SDK: only the members this app calls, no network.
package com.clevertap.android.sdk;

import android.content.Context;
import android.os.Bundle;

import com.clevertap.android.sdk.pushnotification.CTPushNotificationListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the account credentials, the profile, the push token and the push-click listener in
 * memory. Events go nowhere: nothing in the app reads them back.
 */
public class CleverTapAPI {

    private static String accountId;
    private static String accountToken;
    private static CleverTapAPI defaultInstance;

    private final Map<String, Object> profile = new HashMap<>();
    private String fcmRegistrationId;
    private boolean fcmRegistered;
    private CTPushNotificationListener pushNotificationListener;

    private CleverTapAPI() {
    }

    /** Sets the account used by the default instance (the manifest's values, in the real SDK). */
    public static synchronized void changeCredentials(String accountID, String token) {
        accountId = accountID;
        accountToken = token;
    }

    /** Null until an account id has been given, as with the real SDK and no credentials. */
    public static synchronized CleverTapAPI getDefaultInstance(Context context) {
        if (accountId == null || accountId.isEmpty()) {
            return null;
        }
        if (defaultInstance == null) {
            defaultInstance = new CleverTapAPI();
        }
        return defaultInstance;
    }

    public void setCTPushNotificationListener(CTPushNotificationListener listener) {
        this.pushNotificationListener = listener;
    }

    public void pushProfile(Map<String, Object> profile) {
        if (profile != null) {
            this.profile.putAll(profile);
        }
    }

    public void pushFcmRegistrationId(String fcmId, boolean register) {
        this.fcmRegistrationId = fcmId;
        this.fcmRegistered = register;
    }

    public void pushEvent(String eventName, Map<String, Object> eventActions) {
        // No backend: events are not kept, nothing reads them back.
    }

    /**
     * A click on one of CleverTap's own notifications (its extras carry "wzrk_pn") hands the
     * payload to the registered push-click listener; any other extras are ignored.
     */
    public void pushNotificationClickedEvent(Bundle extras) {
        if (extras == null || !extras.containsKey("wzrk_pn")) {
            return;
        }
        CTPushNotificationListener listener = pushNotificationListener;
        if (listener == null) {
            return;
        }
        HashMap<String, Object> payload = new HashMap<>();
        for (String key : extras.keySet()) {
            payload.put(key, extras.get(key));
        }
        listener.onNotificationClickedPayloadReceived(payload);
    }
}
