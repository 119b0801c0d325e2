/*
 * Loads the forums feature as an AppConfigList, pairing the "forums" resource path with a
 * same-named repository for local storage.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.AppConfigList;

import kotlin.jvm.internal.Intrinsics;

public final class ForumRepository extends DataLoader<AppConfigList> {
    public ForumRepository(Context context, String featureId, OrganisationLevel level) {
        // The storage class shares this class's simple name but lives in the repository package,
        // so it is named in full.
        super(context, featureId, level, new io.aida.plato.repository.ForumRepository(context, featureId, level));
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(level, "level");
    }

    @Override
    protected String getResourcePath() {
        return "forums";
    }
}
