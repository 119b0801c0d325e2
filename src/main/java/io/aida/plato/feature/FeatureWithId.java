/*
 * Extends LikableFeature with a feature id fixed at construction and exposes it to subclasses
 * through a protected final getter; the context, level and ItemReference repository pass straight
 * to the parent.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.ItemReference;
import io.aida.plato.repository.base.UserFeatureRepository;

public abstract class FeatureWithId extends LikableFeature {
    /**
     * Set once in the constructor and never reassigned here; getFeatureId is final, so subclasses
     * cannot change what it returns.
     */
    private String featureId;

    public FeatureWithId(Context context, OrganisationLevel organisationLevel, String str, UserFeatureRepository<ItemReference> userFeatureRepository) {
        super(context, organisationLevel, userFeatureRepository);
        this.featureId = str;
    }

    protected final String getFeatureId() {
        return this.featureId;
    }
}
