// Stands in for AppAuth's TokenRequest: the exchange of an authorization code for tokens at the token endpoint.
package net.openid.appauth;

import android.net.Uri;

public class TokenRequest {
    public final AuthorizationServiceConfiguration configuration;
    public final String clientId;
    public final Uri redirectUri;
    public final String authorizationCode;

    /**
     * Nothing is checked here. AppAuth's builder refuses a null configuration or an empty client
     * id.
     */
    public TokenRequest(AuthorizationServiceConfiguration configuration, String clientId, Uri redirectUri, String authorizationCode) {
        this.configuration = configuration;
        this.clientId = clientId;
        this.redirectUri = redirectUri;
        this.authorizationCode = authorizationCode;
    }
}
