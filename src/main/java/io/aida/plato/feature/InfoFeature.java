/*
 * Loads the info entries for one feature as an EntryList through DataLoader and an InfoRepository,
 * using the "infos" path segment.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.EntryList;
import io.aida.plato.repository.InfoRepository;

import kotlin.jvm.internal.Intrinsics;

public final class InfoFeature extends DataLoader<EntryList> {
	@Override
	protected String getPathSegment() {
		return "infos";
	}

	public InfoFeature(Context context, String featureId, OrganisationLevel level) {
		super(context, featureId, level, new InfoRepository(context, featureId, level));
		// These checks throw on null, but only after super has already received the arguments.
		Intrinsics.checkParameterIsNotNull(context, "context");
		Intrinsics.checkParameterIsNotNull(featureId, "featureId");
		Intrinsics.checkParameterIsNotNull(level, "level");
	}
}
