/*
 * Holds a sign-in provider's settings read from JSON: service type, enabled flag, app credentials,
 * and the OpenID endpoints, claims and redirect URL. Each string field is read with optString and
 * an empty-string default. The type checks compare the service type exactly and case-sensitively.
 * getKey picks which credential identifies the app, and isComplete tells whether the OpenID
 * settings are all filled in.
 */
package io.aida.plato.models;

import kotlin.text.StringsKt;
import io.aida.plato.util.json.JsonHelper;
import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;
import org.json.JSONObject;

public final class AuthProvider extends JsonModel {
    private final String serviceType;
    private final String consumerKey;
    private final String consumerSecret;
    private final boolean enabled;
    private final String clientId;
    private final String authorizationEndpoint;
    private final String tokenEndpoint;
    private final String claims;

    private final String redirectUrl;

    public final String getClientId() {
        return this.clientId;
    }

    public final String getConsumerKey() {
        return this.consumerKey;
    }

    public final String getConsumerSecret() {
        return this.consumerSecret;
    }

    // The key and secret of the provider's app (consumer key for Twitter, client id for the others)
    public final String getKey() {
        // Example: consumer_key "" and client_id "abc" give "abc". A non-empty consumer key always
        // wins over the client id.
        return this.consumerKey != null && this.consumerKey.length() > 0 ? this.consumerKey : this.clientId;
    }

    public final String getSecret() {
        return getConsumerSecret();
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final String getRedirectUrl() {
        return this.redirectUrl;
    }


    public final String getTokenEndpoint() {
        return this.tokenEndpoint;
    }

    public final boolean isFacebook() {
        // Matches only the exact spelling "Facebook"; "facebook" gives false.
        return Objects.equals(this.serviceType, "Facebook");
    }

    public final boolean isGoogle() {
        return Objects.equals(this.serviceType, "Google");
    }

    public final boolean isOidc() {
        // The expected value is lowercase "oidc", unlike the capitalised names of the other types.
        return Objects.equals(this.serviceType, "oidc");
    }

    public final boolean isTwitter() {
        return Objects.equals(this.serviceType, "Twitter");
    }

    // true when none of the OpenID settings is blank
    public final boolean isComplete() {
        // All five values are checked; consumerKey and consumerSecret play no part.
        String[] values = new String[]{this.clientId, this.authorizationEndpoint, this.tokenEndpoint, this.claims, this.redirectUrl};
        Iterable list = kotlin.collections.CollectionsKt.listOf(values);
        boolean complete = true;
        // A list built from the five-element array is a non-empty Collection, so the loop always
        // runs.
        if (!(list instanceof Collection) || !((Collection) list).isEmpty()) {
            Iterator iterator = list.iterator();

            do {
                if (!iterator.hasNext()) {
                    return complete;
                }
            } while (!StringsKt.isBlank((CharSequence) iterator.next()));
            // Reached on the first blank value, so checking stops there. Whitespace-only counts as
            // blank: a redirect_url of "  " makes the result false.
            complete = false;
        }

        return complete;
    }


    public final String getAuthorizationEndpoint() {
        return this.authorizationEndpoint;
    }

    public final String getClaims() {
        return this.claims;
    }

    public AuthProvider(JSONObject json) {
        super(json.toString());
        this.serviceType = JsonHelper.INSTANCE.optString(json, "service_type", "");
        // A provider is disabled unless "enabled" is present and true.
        this.enabled = JsonHelper.INSTANCE.optBoolean(json, "enabled", false);
        this.consumerKey = JsonHelper.INSTANCE.optString(json, "consumer_key", "");
        this.consumerSecret = JsonHelper.INSTANCE.optString(json, "consumer_secret", "");
        this.clientId = JsonHelper.INSTANCE.optString(json, "client_id", "");
        this.authorizationEndpoint = JsonHelper.INSTANCE.optString(json, "authorization_endpoint", "");
        this.tokenEndpoint = JsonHelper.INSTANCE.optString(json, "token_endpoint", "");
        JsonHelper.INSTANCE.optString(json, "userinfo_endpoint", "");
        JsonHelper.INSTANCE.optString(json, "introspection_endpoint", "");
        JsonHelper.INSTANCE.optString(json, "revocation_endpoint", "");
        this.claims = JsonHelper.INSTANCE.optString(json, "claims", "");
        this.redirectUrl = JsonHelper.INSTANCE.optString(json, "redirect_url", "");
    }
}
