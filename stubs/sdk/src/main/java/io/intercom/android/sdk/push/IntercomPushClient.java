// Stand-in for the Intercom Android SDK: only the members this app calls, no network.
package io.intercom.android.sdk.push;

import android.content.Context;

/** Keeps the last push token handed to Intercom; nothing is sent. */
public class IntercomPushClient {

    private static String pushToken;

    public IntercomPushClient() {
    }

    public void sendTokenToIntercom(Context context, String token) {
        synchronized (IntercomPushClient.class) {
            pushToken = token;
        }
    }
}
