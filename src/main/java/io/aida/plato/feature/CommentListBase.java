/*
 * Abstract base for feature services that handle comments and likes on items. It passes the
 * item-feedback repository to ItemRepositoryBase and keeps the feature id that subclasses put into
 * their URLs.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.ItemFeedback;
import io.aida.plato.repository.base.UserFeatureRepository;
import kotlin.jvm.internal.Intrinsics;

public abstract class CommentListBase extends ItemRepositoryBase {
    private String featureId;

    public CommentListBase(Context context, OrganisationLevel level, String featureId, UserFeatureRepository<ItemFeedback> repository) {
        super(context, level, repository);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(repository, "repository");
        // Set once here and only read through getFeatureId.
        this.featureId = featureId;
    }

    protected final String getFeatureId() {
        return this.featureId;
    }
}
