// Stands in for the made-up logging.exceptions.ExceptionLogger, one of the app's names for its crash reporter, Sentry (io.sentry 1.7):
// the error is handed to Sentry's client.
package logging.exceptions;

import io.sentry.Sentry;

public final class ExceptionLogger {

    private ExceptionLogger() {
    }

    public static void log(Throwable throwable) {
        Sentry.capture(throwable);
    }
}
