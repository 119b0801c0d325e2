/*
 * Loads a PostList9 from the "showcases" path through the inherited DataLoader, backed by a
 * ShowcaseRepository built from the same context, feature id and level. It keeps the inherited
 * suffix.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.repository.ShowcaseRepository;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.PostList9;

import kotlin.jvm.internal.Intrinsics;

public final class Showcases extends DataLoader<PostList9> {
    @Override
    protected String getPath() {
        return "showcases";
    }

    public Showcases(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new ShowcaseRepository(context, featureId, level));
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(level, "level");
    }
}
