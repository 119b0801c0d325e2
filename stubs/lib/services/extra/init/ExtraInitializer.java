// Stands in for the made-up services.extra.init.ExtraInitializer, the start-up hook of a library the app uses:
// it initialises the default FirebaseApp, which the push-token code reads.
package services.extra.init;

import android.content.Context;

import com.google.firebase.FirebaseApp;

public final class ExtraInitializer {

    private ExtraInitializer() {
    }

    public static void initialize(Context context) {
        FirebaseApp.initializeApp(context);
    }
}
