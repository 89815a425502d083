// Stand-in for the Play Install Referrer library (not served by Maven Central): only the members this app calls, no network.
package com.android.installreferrer.api;

/** Told how a connection to the referrer service went, and when it drops. */
public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
