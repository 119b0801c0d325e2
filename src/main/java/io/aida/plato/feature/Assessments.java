/*
 * Loads a UnitList from the plain "assessments" path through the inherited DataLoader, using an
 * AssessmentRepository built from the same context, feature id and level.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.repository.AssessmentRepository;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.UnitList;

import kotlin.jvm.internal.Intrinsics;

public final class Assessments extends DataLoader<UnitList> {
    @Override
    protected String getPath() {
        // This is a relative path with no leading slash, unlike the assessment results segment.
        return "assessments";
    }

    public Assessments(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new AssessmentRepository(context, featureId, level));
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(level, "level");
    }
}
