// Stands in for AppAuth's AuthorizationRequest: an OpenID Connect authorization-code request, turned into the
// provider's authorization URL.
package net.openid.appauth;

import android.net.Uri;

import java.util.UUID;

public class AuthorizationRequest {
    public final AuthorizationServiceConfiguration configuration;
    public final String clientId;
    public final String responseType;
    public final Uri redirectUri;
    public final String scope;
    public final String state;

    private AuthorizationRequest(Builder builder) {
        this.configuration = builder.configuration;
        this.clientId = builder.clientId;
        this.responseType = builder.responseType;
        this.redirectUri = builder.redirectUri;
        this.scope = builder.scope;
        this.state = UUID.randomUUID().toString();
    }

    /**
     * Unlike AppAuth, which adds a PKCE code_challenge to the URL by default, this stub sends no
     * PKCE parameters.
     */
    public Uri toUri() {
        Uri.Builder uri = configuration.authorizationEndpoint.buildUpon()
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("response_type", responseType)
                .appendQueryParameter("redirect_uri", redirectUri.toString())
                .appendQueryParameter("state", state);
        if (scope != null) {
            uri.appendQueryParameter("scope", scope);
        }
        return uri.build();
    }

    public static class Builder {
        private final AuthorizationServiceConfiguration configuration;
        private final String clientId;
        private final String responseType;
        private final Uri redirectUri;
        private String scope;

        public Builder(AuthorizationServiceConfiguration configuration, String clientId, String responseType, Uri redirectUri) {
            this.configuration = configuration;
            this.clientId = clientId;
            this.responseType = responseType;
            this.redirectUri = redirectUri;
        }

        public Builder setScope(String scope) {
            this.scope = scope;
            return this;
        }

        public AuthorizationRequest build() {
            return new AuthorizationRequest(this);
        }
    }
}
