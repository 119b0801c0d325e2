/*
 * Pairs a ConnectRepository, built from the same context, feature id and level, with the relative
 * path "connect", so the base loader fetches and stores a PostList4 for this feature.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.PostList4;
import io.aida.plato.repository.ConnectRepository;

public final class ConnectFeed extends DataLoader<PostList4> {

    public ConnectFeed(Context context, String featureId, OrganisationLevel organisationLevel) {
        super(context, featureId, organisationLevel, new ConnectRepository(context, featureId, organisationLevel));
    }

    @Override
    protected String getPath() {
        return "connect";
    }
}
