// Stand-in for Google Play Core in-app updates (not served by Maven Central): only the members this app calls, no network.
package com.google.android.play.core.install.model;

/** Values of AppUpdateInfo.updateAvailability(). */
public final class UpdateAvailability {

    public static final int DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS = 3;

    private UpdateAvailability() {
    }
}
