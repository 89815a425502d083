// Stand-in for the Survicate SDK: only the members this app calls, no network.
package com.survicate.surveys;

import android.content.Context;

import com.survicate.surveys.traits.UserTrait;

import java.util.List;

/** Events show no survey: there are no surveys without the Survicate backend. */
public final class Survicate {

    private Survicate() {
    }

    public static void init(Context context) {
        // Nothing to set up.
    }

    public static void setUserTraits(List<UserTrait> traits) {
        // Traits target surveys, and there are none.
    }

    public static void invokeEvent(String eventName) {
        // No surveys to show: nothing happens.
    }

    /** Logout: nothing is kept to forget. */
    public static void reset() {
    }
}
