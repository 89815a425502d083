/*
 * Passes each message to Timber at debug level, where the planted trees decide where it goes.
 */
package co.valmera.app.utils;

import timber.log.Timber;

/** Debug log lines. */
public final class Logger {

    private Logger() {
    }

    public static void log(String message) {
        Timber.d(message);
    }
}
