/*
 * Loads a SessionList from the "sessions" path through the inherited DataLoader, with a
 * SessionRepository built from the same context, feature id and level. It replaces the inherited
 * suffix with an empty string.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.repository.SessionRepository;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.SessionList;

import kotlin.jvm.internal.Intrinsics;

public final class Sessions extends DataLoader<SessionList> {
    @Override
    protected String getPath() {
        return "sessions";
    }

    @Override
    protected String getSuffix() {
        return "";
    }

    public Sessions(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new SessionRepository(context, featureId, level));
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(level, "level");
    }
}
