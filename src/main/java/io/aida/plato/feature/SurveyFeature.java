/*
 * Loads the surveys for one feature as a PostList8 through DataLoader and a SurveyRepository,
 * using the "surveys" path segment.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.PostList8;
import io.aida.plato.repository.SurveyRepository;

import kotlin.jvm.internal.Intrinsics;

public final class SurveyFeature extends DataLoader<PostList8> {
	@Override
	protected String getPathSegment() {
		return "surveys";
	}

	public SurveyFeature(Context context, String featureId, OrganisationLevel level) {
		super(context, featureId, level, new SurveyRepository(context, featureId, level));
		Intrinsics.checkParameterIsNotNull(context, "context");
		// These null checks run after super, which has already built the repository from the same
		// arguments.
		Intrinsics.checkParameterIsNotNull(featureId, "featureId");
		Intrinsics.checkParameterIsNotNull(level, "level");
	}
}
