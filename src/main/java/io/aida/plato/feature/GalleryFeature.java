/*
 * Loads the gallery entries for one feature as an EntryList3 through DataLoader and a
 * GalleryRepository. The "galleries" segment selects the remote path.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.EntryList3;
import io.aida.plato.repository.GalleryRepository;

import kotlin.jvm.internal.Intrinsics;

public final class GalleryFeature extends DataLoader<EntryList3> {
	@Override
	protected String getPathSegment() {
		return "galleries";
	}

	public GalleryFeature(Context context, String featureId, OrganisationLevel level) {
		super(context, featureId, level, new GalleryRepository(context, featureId, level));
		// Java requires super to run first, so the repository is built before these null checks
		// throw.
		Intrinsics.checkParameterIsNotNull(context, "context");
		Intrinsics.checkParameterIsNotNull(featureId, "featureId");
		Intrinsics.checkParameterIsNotNull(level, "level");
	}
}
