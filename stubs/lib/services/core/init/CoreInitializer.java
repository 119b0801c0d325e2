// Stands in for the made-up services.core.init.CoreInitializer, the start-up hook of a library the app uses:
// it sets up WorkManager (androidx work-runtime), which the app's background workers need, once per process.
package services.core.init;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkManager;

public final class CoreInitializer {

    private static boolean initialized;

    private CoreInitializer() {
    }

    public static synchronized void initialize(Context context) {
        if (initialized) return;
        try {
            WorkManager.initialize(context, new Configuration.Builder().build());
        } catch (IllegalStateException alreadyInitialized) {
            // WorkManager's own start-up provider got there first.
        }
        initialized = true;
    }
}
