/*
 * Abstract base for vote actions tied to one feature. It passes the up-vote record repository to
 * VoteAction and stores the feature id that subclasses read through getFeatureId when they build
 * paths.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.ItemRecord;
import io.aida.plato.repository.base.UserFeatureRepository;
import kotlin.jvm.internal.Intrinsics;

public abstract class LikeableFeature extends VoteAction {
    private String featureId;

    public LikeableFeature(Context context, OrganisationLevel level, String featureId, UserFeatureRepository<ItemRecord> upVoteRepository) {
        // The null checks run only after VoteAction has received the arguments, because the super
        // call must come first.
        super(context, level, upVoteRepository);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(upVoteRepository, "upVoteRepository");
        this.featureId = featureId;
    }

    protected final String getFeatureId() {
        return this.featureId;
    }
}
