// Stand-in for Google Play Core in-app updates (not served by Maven Central): only the members this app calls, no network.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallStateUpdatedListener;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Makes the update manager. This device has no Play Store: update checks and completion fail,
 * so no update flow is ever offered. Registered listeners are kept, and never told anything.
 */
public final class AppUpdateManagerFactory {

    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        return new NoStoreAppUpdateManager();
    }

    private static final class NoStoreAppUpdateManager implements AppUpdateManager {
        private final Set<InstallStateUpdatedListener> listeners = new LinkedHashSet<>();

        @Override
        public Task<AppUpdateInfo> getAppUpdateInfo() {
            return Tasks.forException(new IllegalStateException("Play Store not available on this device"));
        }

        @Override
        public synchronized void registerListener(InstallStateUpdatedListener listener) {
            listeners.add(listener);
        }

        @Override
        public synchronized void unregisterListener(InstallStateUpdatedListener listener) {
            listeners.remove(listener);
        }

        /** No update info can exist without the store, so no flow starts. */
        @Override
        public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity,
                                                int requestCode) {
            return false;
        }

        @Override
        public Task<Void> completeUpdate() {
            return Tasks.forException(new IllegalStateException("Play Store not available on this device"));
        }
    }
}
