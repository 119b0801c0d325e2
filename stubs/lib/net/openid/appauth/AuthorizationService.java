// Stands in for AppAuth's AuthorizationService (net.openid:appauth; its served builds pull the pre-AndroidX
// support library). The authorization request opens the provider's authorization URL with a plain VIEW intent
// (no Custom Tab: androidx.browser is not in the build; the tab's toolbar colour is kept but unused); the
// result comes back to the redirect URL. performTokenRequest() really posts the authorization code to the
// token endpoint (form-encoded, as OAuth 2 asks) off the main thread and answers on it.
package net.openid.appauth;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AuthorizationService {
    static AuthorizationRequest pendingRequest;

    private final Context context;

    public interface TokenResponseCallback {
        void onTokenRequestCompleted(TokenResponse response, AuthorizationException ex);
    }

    public AuthorizationService(Context context) {
        this.context = context;
    }

    public CustomTabsIntentBuilder createCustomTabsIntentBuilder() {
        return new CustomTabsIntentBuilder();
    }

    public Intent getAuthorizationRequestIntent(AuthorizationRequest request, CustomTabsIntent customTabsIntent) {
        // The request is kept in a static field for AuthorizationResponse.fromIntent, so only the
        // most recent request can be matched, whereas AppAuth carries the request inside the
        // intent it returns.
        pendingRequest = request;
        return new Intent(Intent.ACTION_VIEW, request.toUri());
    }

    public void performTokenRequest(final TokenRequest request, final TokenResponseCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                TokenResponse response = null;
                AuthorizationException error = null;
                try {
                    // The body carries no code_verifier, in line with the request's lack of PKCE;
                    // AppAuth sends one whenever the request had one.
                    String body = "grant_type=authorization_code"
                            + "&code=" + URLEncoder.encode(request.authorizationCode, "UTF-8")
                            + "&redirect_uri=" + URLEncoder.encode(request.redirectUri.toString(), "UTF-8")
                            + "&client_id=" + URLEncoder.encode(request.clientId, "UTF-8");
                    HttpURLConnection connection = (HttpURLConnection) new URL(request.configuration.tokenEndpoint.toString()).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("Accept", "application/json");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    int status = connection.getResponseCode();
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while (in != null && (n = in.read(buffer)) > 0) {
                        bytes.write(buffer, 0, n);
                    }
                    JSONObject json = new JSONObject(bytes.size() == 0 ? "{}" : bytes.toString("UTF-8"));
                    if (status == 200 && json.has("access_token")) {
                        response = new TokenResponse(json);
                    } else {
                        error = new AuthorizationException(json.optString("error", "http_" + status), json.optString("error_description", null));
                    }
                } catch (Exception e) {
                    error = new AuthorizationException("network_error", e.getMessage());
                }
                final TokenResponse result = response;
                final AuthorizationException failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onTokenRequestCompleted(result, failure);
                    }
                });
            }
        }).start();
    }

    /** What the Custom Tab would look like; kept with the request. */
    public static class CustomTabsIntent {
        public final int toolbarColor;

        CustomTabsIntent(int toolbarColor) {
            this.toolbarColor = toolbarColor;
        }
    }

    public static class CustomTabsIntentBuilder {
        private int toolbarColor;

        public CustomTabsIntentBuilder setToolbarColor(int color) {
            this.toolbarColor = color;
            return this;
        }

        public CustomTabsIntent build() {
            return new CustomTabsIntent(toolbarColor);
        }
    }
}
