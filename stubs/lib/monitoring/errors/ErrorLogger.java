// Stands in for the made-up monitoring.errors.ErrorLogger, a front for Sentry (io.sentry 1.7): errors go to
// Sentry's client. The DSN the app passes names an outside server, so Sentry is set up from its own
// configuration instead (none here: its no-op connection), keeping every run off the network.
package monitoring.errors;

import io.sentry.Sentry;
import io.sentry.SentryClientFactory;
import io.sentry.context.Context;

public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void init(String dsn, SentryClientFactory factory) {
        Sentry.init(factory);
    }

    public static Context getContext() {
        return Sentry.getContext();
    }

    public static void capture(Throwable throwable) {
        Sentry.capture(throwable);
    }
}
