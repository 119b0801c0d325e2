/*
 * Loads a CoverList through the base data loader from the container_my_events path, storing it in
 * a MyEventRepository built for the same context, feature id and level.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.CoverList;
import io.aida.plato.repository.MyEventRepository;

public final class MyEventsFeed extends DataLoader<CoverList> {

    public MyEventsFeed(Context context, String featureId, OrganisationLevel organisationLevel) {
        super(context, featureId, organisationLevel, new MyEventRepository(context, featureId, organisationLevel));
    }

    @Override
    protected String getPath() {
        return "container_my_events";
    }
}
