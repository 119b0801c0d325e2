/*
 * One-argument function object that the social login SDK calls with a Facebook button options
 * object. It sets the button to show its icon and label, disables the logged-in state and selects
 * the normal button type. invoke casts its argument and returns Unit.
 */
package io.aida.plato.activities.login.social;

import social.auth.client.core.facebook.FacebookButtonOptions;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class FacebookLoginOptions extends Lambda implements Function1 {
    /**
     * Single shared instance, passed to configureFacebook in PublicLoginActivity.
     */
    public static final FacebookLoginOptions INSTANCE = new FacebookLoginOptions();

    @Override
    public Object invoke(Object o) {
        applyFacebookOptions((FacebookButtonOptions) o);
        return Unit.INSTANCE;
    }

    public final void applyFacebookOptions(FacebookButtonOptions facebookButtonOptions) {
        facebookButtonOptions.setShowIcon(true);
        facebookButtonOptions.setShowLabel(true);
        facebookButtonOptions.setLoggedInStateEnabled(false);
        facebookButtonOptions.setButtonType(FacebookButtonOptions.ButtonType.Normal);
    }

    FacebookLoginOptions() {
        super(1);
    }
}
