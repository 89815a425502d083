package co.valmera.app.utils;

import timber.log.Timber;

public final class DebugUtils {

    private DebugUtils() {
    }

    public static void logError(String message) {
        Timber.e(message);
    }
}
