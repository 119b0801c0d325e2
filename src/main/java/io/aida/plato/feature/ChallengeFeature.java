/*
 * Loads the challenge list for one feature as a ChallengeList through DataLoader and a
 * ChallengeRepository. The "challenges" segment tells DataLoader which remote path to use, and
 * getChallenges only reads the cached value.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.ChallengeList;
import io.aida.plato.repository.ChallengeRepository;

import kotlin.jvm.internal.Intrinsics;

public final class ChallengeFeature extends DataLoader<ChallengeList> {
	@Override
	protected String getPathSegment() {
		return "challenges";
	}

	public ChallengeFeature(Context context, String featureId, OrganisationLevel level) {
		super(context, featureId, level, new ChallengeRepository(context, featureId, level));
		Intrinsics.checkParameterIsNotNull(context, "context");
		Intrinsics.checkParameterIsNotNull(featureId, "featureId");
		Intrinsics.checkParameterIsNotNull(level, "level");
	}

	public final ChallengeList getChallenges() {
		// Returns DataLoader's cached list; no load is started here.
		return getCached();
	}
}
