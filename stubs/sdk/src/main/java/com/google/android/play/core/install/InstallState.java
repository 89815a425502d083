// Stand-in for Google Play Core in-app updates (not served by Maven Central): only the members this app calls, no network.
package com.google.android.play.core.install;

/** The progress of an update's download and install. */
public abstract class InstallState {

    public abstract int installStatus();
}
