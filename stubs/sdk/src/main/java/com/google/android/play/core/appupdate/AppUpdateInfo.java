// Stand-in for Google Play Core in-app updates (not served by Maven Central): only the members this app calls, no network.
package com.google.android.play.core.appupdate;

/** What the Play Store says about an update of this app. */
public abstract class AppUpdateInfo {

    public abstract int updateAvailability();

    public abstract boolean isUpdateTypeAllowed(int appUpdateType);

    public abstract int installStatus();
}
