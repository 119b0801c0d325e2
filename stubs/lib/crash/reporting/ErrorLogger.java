// Stands in for the made-up crash.reporting.ErrorLogger, one of the app's names for its crash reporter, Sentry (io.sentry 1.7):
// the error is handed to Sentry's client.
package crash.reporting;

import io.sentry.Sentry;

public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void log(Throwable throwable) {
        Sentry.capture(throwable);
    }
}
