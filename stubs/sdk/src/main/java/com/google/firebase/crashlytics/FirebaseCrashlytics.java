// Stand-in for Firebase (not served by Maven Central): only the members this app calls, no network.
package com.google.firebase.crashlytics;

import java.util.HashMap;
import java.util.Map;

/** Keeps the user id and custom keys in memory; log lines go nowhere, nothing reads them back. */
public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private String userId;
    private final Map<String, Object> customKeys = new HashMap<>();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void setUserId(String identifier) {
        this.userId = identifier;
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public synchronized void setCustomKey(String key, int value) {
        customKeys.put(key, value);
    }

    public synchronized void setCustomKey(String key, long value) {
        customKeys.put(key, value);
    }

    public void log(String message) {
        // No backend: log lines are not kept.
    }
}
