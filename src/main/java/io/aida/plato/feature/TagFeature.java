/*
 * Loads the tag list from the feature's tags endpoint, with a ContactTagsRepository for the same
 * feature and level as its local store.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.TagList;
import io.aida.plato.repository.ContactTagsRepository;

import kotlin.jvm.internal.Intrinsics;

public final class TagFeature extends DataLoader<TagList> {
    @Override
    protected String getEndpoint() {
        return "tags";
    }

    public TagFeature(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new ContactTagsRepository(context, featureId, level));
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(level, "level");
    }
}
