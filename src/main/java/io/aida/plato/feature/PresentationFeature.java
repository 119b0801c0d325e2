/*
 * Loads the presentation list for one feature as a PresentationList through DataLoader and a
 * PresentationRepository, using the "presentations" path segment.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.PresentationList;
import io.aida.plato.repository.PresentationRepository;

import kotlin.jvm.internal.Intrinsics;

public final class PresentationFeature extends DataLoader<PresentationList> {
	@Override
	protected String getPathSegment() {
		return "presentations";
	}

	public PresentationFeature(Context context, String featureId, OrganisationLevel level) {
		super(context, featureId, level, new PresentationRepository(context, featureId, level));
		Intrinsics.checkParameterIsNotNull(context, "context");
		// Java requires super first, so the repository already exists when these null checks run.
		Intrinsics.checkParameterIsNotNull(featureId, "featureId");
		Intrinsics.checkParameterIsNotNull(level, "level");
	}
}
