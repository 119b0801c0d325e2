// Stands in for the social-login SDK's SocialSdkConfig (an unidentified library, not served): the keys of the
// providers that the organisation enabled, and their button options.
package social.auth.client.core;

import java.util.EnumMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import social.auth.client.core.facebook.FacebookButtonOptions;
import social.auth.client.core.google.GoogleButtonOptions;
import social.auth.client.core.result.data.SocialProvider;

public final class SocialSdkConfig {
    final Map<SocialProvider, String> keys = new EnumMap<>(SocialProvider.class);
    final Map<SocialProvider, String> secrets = new EnumMap<>(SocialProvider.class);
    final FacebookButtonOptions facebookOptions = new FacebookButtonOptions();
    final GoogleButtonOptions googleOptions = new GoogleButtonOptions();

    public void configureFacebook(String key, Function1<? super FacebookButtonOptions, Unit> options) {
        keys.put(SocialProvider.FACEBOOK, key);
        options.invoke(facebookOptions);
    }

    public void configureTwitter(String key, String secret) {
        keys.put(SocialProvider.TWITTER, key);
        secrets.put(SocialProvider.TWITTER, secret);
    }

    public void configureGoogle(String key, Function1<? super GoogleButtonOptions, Unit> options) {
        keys.put(SocialProvider.GOOGLE, key);
        options.invoke(googleOptions);
    }
}
