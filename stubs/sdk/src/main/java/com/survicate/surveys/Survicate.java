// Stand-in for the Survicate SDK: only the members this app calls, no network.
package com.survicate.surveys;

import android.content.Context;

import com.survicate.surveys.traits.UserTrait;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records that it was initialised and keeps the user traits it is given. Events show no survey:
 * there are no surveys without the Survicate backend.
 */
public final class Survicate {

    private static boolean initialized;
    private static final Map<String, String> userTraits = new HashMap<>();

    private Survicate() {
    }

    public static synchronized void init(Context context) {
        initialized = true;
    }

    public static synchronized void setUserTraits(List<UserTrait> traits) {
        if (traits == null) {
            return;
        }
        for (UserTrait trait : traits) {
            userTraits.put(trait.key, trait.value);
        }
    }

    public static void invokeEvent(String eventName) {
        // No surveys to show: nothing happens.
    }

    /** Forgets the user's traits, as on logout. */
    public static synchronized void reset() {
        userTraits.clear();
    }
}
