/*
 * Loads a FeatureItem for one feature through DataLoader, backed by a FeatureStatusRepository for
 * this feature and level. Its only override names the endpoint, my_notifications, that DataLoader
 * is given.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.FeatureItem;
import io.aida.plato.repository.FeatureStatusRepository;
import kotlin.jvm.internal.Intrinsics;

public final class ItemLoader extends DataLoader<FeatureItem> {
    public ItemLoader(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new FeatureStatusRepository(context, featureId, level));
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(level, "level");
    }

    @Override
    protected String getEndpoint() {
        return "my_notifications";
    }
}
