// Stand-in for Google Play Core in-app updates (not served by Maven Central): only the members this app calls, no network.
package com.google.android.play.core.install;

/** Told each change of an update's install state. */
public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
