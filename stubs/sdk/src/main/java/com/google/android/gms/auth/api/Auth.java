// Stand-in for Google Play services (not served by Maven Central): only the members this app calls, no network.
package com.google.android.gms.auth.api;

import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/** Entry points of the Auth API: only the Credentials API (sign-in hints). */
public final class Auth {

    public static final Api CREDENTIALS_API = new Api("Auth.CREDENTIALS_API");

    /**
     * The hint picker is a Play services screen, which this device does not have: the pending
     * intent points at it, and nothing answers unless the test (as the person picking) returns
     * a result with a Credential under "com.google.android.gms.credentials.Credential".
     */
    public static final CredentialsApi CredentialsApi = new CredentialsApi() {
        @Override
        public PendingIntent getHintPickerIntent(GoogleApiClient client, HintRequest request) {
            Intent picker = new Intent("com.google.android.gms.auth.api.credentials.PICKER")
                    .setPackage("com.google.android.gms");
            return PendingIntent.getActivity(client.getContext(), 0, picker,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
    };

    private Auth() {
    }
}
