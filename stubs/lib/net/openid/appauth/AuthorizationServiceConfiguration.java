// Stands in for AppAuth's AuthorizationServiceConfiguration (net.openid:appauth; its served builds pull the
// pre-AndroidX support library): the identity provider's authorization and token endpoints.
package net.openid.appauth;

import android.net.Uri;

public class AuthorizationServiceConfiguration {
    public final Uri authorizationEndpoint;
    public final Uri tokenEndpoint;

    /**
     * AppAuth rejects a null authorization or token endpoint with a NullPointerException; this
     * stub accepts both.
     */
    public AuthorizationServiceConfiguration(Uri authorizationEndpoint, Uri tokenEndpoint) {
        this.authorizationEndpoint = authorizationEndpoint;
        this.tokenEndpoint = tokenEndpoint;
    }
}
