package co.valmera.app.utils;

import timber.log.Timber;

public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Sets up logging once per process.
     */
    public static void initialize() {
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
    }
}
