/*
 * Runs an action and swallows any Exception it throws. The exception is logged under the Plato tag
 * and sent to Sentry as an INFO-level event that carries only its message. run is an alias.
 */
package io.aida.plato.util;

import android.util.Log;

import io.sentry.Sentry;
import io.sentry.event.Event;
import io.sentry.event.EventBuilder;

public class SafeRunner {

    public static void runSafely(Refreshable action) {
        try {
            action.refresh();
        } catch (Exception e) {
            Log.e("Plato", "exception", e);
            EventBuilder builder = new EventBuilder();
            builder.withLevel(Event.Level.INFO);
            builder.withMessage(e.getMessage());
            Sentry.capture(builder.build());
        }
    }

    public static void run(Refreshable action) {
        runSafely(action);
    }
}
