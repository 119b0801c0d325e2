/*
 * One-argument function object applied to Google button options: invoke casts its argument, turns
 * on rounded corners and returns Unit.
 */
package io.aida.plato.activities.login.social;

import social.auth.client.core.google.GoogleButtonOptions;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class GoogleLoginOptions extends Lambda implements Function1 {
    /**
     * Shared instance, handed to configureGoogle in PublicLoginActivity.
     */
    public static final GoogleLoginOptions INSTANCE = new GoogleLoginOptions();

    @Override
    public Object invoke(Object o) {
        applyGoogleOptions((GoogleButtonOptions) o);
        return Unit.INSTANCE;
    }

    public final void applyGoogleOptions(GoogleButtonOptions $receiver) {
        $receiver.setRounded(true);
    }

    GoogleLoginOptions() {
        super(1);
    }
}
