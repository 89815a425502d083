// Stand-in for the CleverTap SDK: only the members this app calls, no network.
package com.clevertap.android.sdk.pushnotification;

import java.util.HashMap;

/** Told the payload of a clicked CleverTap notification. */
public interface CTPushNotificationListener {
    void onNotificationClickedPayloadReceived(HashMap<String, Object> payload);
}
