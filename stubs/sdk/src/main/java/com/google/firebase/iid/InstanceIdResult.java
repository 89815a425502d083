// Stand-in for Firebase (not served by Maven Central): only the members this app calls, no network.
package com.google.firebase.iid;

/** An instance id and its push token. */
public interface InstanceIdResult {
    String getToken();
}
