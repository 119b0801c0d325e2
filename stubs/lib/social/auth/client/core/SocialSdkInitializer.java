// Stands in for the social-login SDK's SocialSdkInitializer (an unidentified library, not served): builds the
// provider configuration and hands it to SocialLoginManager.
package social.auth.client.core;

import android.app.Application;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SocialSdkInitializer {
    private SocialSdkInitializer() {
    }

    public static void initialize(Application application, Function1<? super SocialSdkConfig, Unit> setup) {
        SocialSdkConfig config = new SocialSdkConfig();
        setup.invoke(config);
        SocialLoginManager.config = config;
    }
}
