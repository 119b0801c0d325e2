// Stands in for AppAuth's TokenResponse: the tokens that the token endpoint returned (its JSON fields
// id_token, access_token, refresh_token, expires_in).
package net.openid.appauth;

import org.json.JSONObject;

public class TokenResponse {
    public final String idToken;
    public final String accessToken;
    public final String refreshToken;
    public final Long accessTokenExpirationTime;

    TokenResponse(JSONObject json) {
        this.idToken = json.optString("id_token", null);
        this.accessToken = json.optString("access_token", null);
        this.refreshToken = json.optString("refresh_token", null);
        this.accessTokenExpirationTime = json.has("expires_in") ? System.currentTimeMillis() + json.optLong("expires_in") * 1000L : null;
    }
}
