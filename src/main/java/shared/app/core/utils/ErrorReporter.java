package shared.app.core.utils;

import co.valmera.app.utils.CrashLogger;

/** Reports a caught error that the screen recovers from. */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static void report(Throwable throwable) {
        CrashLogger.logException(throwable);
    }
}
