package lib.app.core.utils;

import timber.log.Timber;

/** Log lines about handling a notification that opened a screen. */
public final class NotificationLogger {

    private NotificationLogger() {
    }

    public static void log(String message) {
        Timber.tag("Notification").w(message);
    }
}
