/*
 * Supplies AWS Cognito developer-authenticated identities by fetching an identity id and token
 * from UserAuthService for the stored context and organisation level. getIdentityId and refresh
 * follow the same steps: clear the cached token, fetch a fresh Identity, then record it with
 * update. getIdentityId returns the id and refresh returns the token. Any exception is reported to
 * Sentry and the method returns null.
 */
package io.aida.plato.components.auth;

import android.content.Context;

import com.amazonaws.auth.AWSAbstractCognitoDeveloperIdentityProvider;
import com.amazonaws.regions.Regions;

import io.aida.plato.feature.UserAuthService;
import io.aida.plato.models.Identity;
import io.aida.plato.OrganisationLevel;
import io.sentry.Sentry;

public class CognitoIdentityProvider extends AWSAbstractCognitoDeveloperIdentityProvider {
    private final Context context;
    private final OrganisationLevel source;

    public CognitoIdentityProvider(Context context, OrganisationLevel source, String accountId, String identityPoolId, Regions regions) {
        super(accountId, identityPoolId, regions);
        this.context = context;
        this.source = source;
    }

    @Override
    public String getProviderName() {
        return "cognito-identity.amazonaws.com";
    }

    @Override
    public String getIdentityId() {
        try {
            // Clearing the token first means a fetch that throws leaves the provider with no token
            // rather than the previous one.
            setToken(null);
            Identity identity = new UserAuthService(context, source).getIdentity();
            // update records both id and token in the base provider, so later calls see the
            // identity fetched here.
            update(identity.getIdentityId(), identity.getToken());
            return identity.getIdentityId();
        } catch (Exception e) {
            Sentry.capture(e);
            return null;
        }
    }

    @Override
    public String refresh() {
        try {
            setToken(null);
            Identity identity = new UserAuthService(context, source).getIdentity();
            update(identity.getIdentityId(), identity.getToken());
            return identity.getToken();
        } catch( Exception e ) {
            Sentry.capture(e);
            return null;
        }
    }
}
