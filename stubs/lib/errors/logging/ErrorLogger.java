// Stands in for the made-up errors.logging.ErrorLogger, one of the app's names for its crash reporter, Sentry (io.sentry 1.7):
// the error is handed to Sentry's client.
package errors.logging;

import io.sentry.Sentry;

public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void log(Throwable throwable) {
        Sentry.capture(throwable);
    }
}
