// Stands in for AppAuth's AuthorizationException: an error that the provider sent back to the redirect URL
// ("?error=...&error_description=...") or that the token request met.
package net.openid.appauth;

import android.content.Intent;
import android.net.Uri;

public class AuthorizationException extends Exception {
    public final String error;
    public final String errorDescription;

    public AuthorizationException(String error, String errorDescription) {
        super(errorDescription != null ? errorDescription : error);
        this.error = error;
        this.errorDescription = errorDescription;
    }

    public static AuthorizationException fromIntent(Intent intent) {
        Uri data = intent.getData();
        String error = data != null ? data.getQueryParameter("error") : intent.getStringExtra("error");
        if (error == null) {
            return null;
        }
        String description = data != null ? data.getQueryParameter("error_description") : intent.getStringExtra("error_description");
        return new AuthorizationException(error, description);
    }
}
