// Stands in for the made-up monitoring.errors.android.AndroidClientFactory: Sentry's Android client factory.
package monitoring.errors.android;

import android.content.Context;

import io.sentry.android.AndroidSentryClientFactory;

public class AndroidClientFactory extends AndroidSentryClientFactory {

    public AndroidClientFactory(Context context) {
        super(context);
    }
}
