// Stands in for AppAuth's AuthorizationResponse: the authorization code that the provider sent back to the
// redirect URL (the result intent's data, e.g. "<redirect>?code=...&state=..."), for the request that
// AuthorizationService last sent.
package net.openid.appauth;

import android.content.Intent;
import android.net.Uri;

public class AuthorizationResponse {
    public final AuthorizationRequest request;
    public final String authorizationCode;
    public final String state;

    private AuthorizationResponse(AuthorizationRequest request, String authorizationCode, String state) {
        this.request = request;
        this.authorizationCode = authorizationCode;
        this.state = state;
    }

    public static AuthorizationResponse fromIntent(Intent intent) {
        Uri data = intent.getData();
        String code = data != null ? data.getQueryParameter("code") : intent.getStringExtra("code");
        AuthorizationRequest request = AuthorizationService.pendingRequest;
        if (code == null || request == null) {
            return null;
        }
        String state = data != null ? data.getQueryParameter("state") : intent.getStringExtra("state");
        return new AuthorizationResponse(request, code, state);
    }

    public TokenRequest createTokenExchangeRequest() {
        return new TokenRequest(request.configuration, request.clientId, request.redirectUri, authorizationCode);
    }
}
