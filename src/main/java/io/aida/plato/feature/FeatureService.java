/*
 * Loads the sponsor categories of one feature as a CategoryList3 through DataLoader. DataLoader is
 * given a SponsorCategoryRepository for this feature and level, and this class's only override
 * names its endpoint, sponsor_categories.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.CategoryList3;
import io.aida.plato.repository.SponsorCategoryRepository;
import kotlin.jvm.internal.Intrinsics;

public final class FeatureService extends DataLoader<CategoryList3> {
    public FeatureService(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new SponsorCategoryRepository(context, featureId, level));
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(level, "level");
    }

    @Override
    protected String getEndpoint() {
        return "sponsor_categories";
    }
}
