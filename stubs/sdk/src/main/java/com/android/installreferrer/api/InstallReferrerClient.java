// Stand-in for the Play Install Referrer library (not served by Maven Central): only the members this app calls, no network.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.RemoteException;

/**
 * Reads the install referrer from the Play Store. This device has no Play Store: a connection
 * attempt reports SERVICE_UNAVAILABLE, and no referrer can be read.
 */
public abstract class InstallReferrerClient {

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;

        private InstallReferrerResponse() {
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public abstract void startConnection(InstallReferrerStateListener listener);

    public abstract void endConnection();

    public abstract ReferrerDetails getInstallReferrer() throws RemoteException;

    public static final class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            return new NoStoreClient();
        }
    }

    private static final class NoStoreClient extends InstallReferrerClient {
        @Override
        public void startConnection(InstallReferrerStateListener listener) {
            listener.onInstallReferrerSetupFinished(InstallReferrerResponse.SERVICE_UNAVAILABLE);
        }

        @Override
        public void endConnection() {
        }

        @Override
        public ReferrerDetails getInstallReferrer() {
            throw new IllegalStateException("Service not connected");
        }
    }
}
