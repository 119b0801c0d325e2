/*
 * Records gallery item views as ItemLink entries in a NoteList4 through OrganisationSource. A
 * UserGalleryItemViewRepository, bound to the attendee identity looked up at construction, backs
 * the records.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.content.base.OrganisationSource;
import io.aida.plato.models.ItemLink;
import io.aida.plato.models.NoteList4;
import io.aida.plato.repository.UserGalleryItemViewRepository;

import kotlin.jvm.internal.Intrinsics;

public final class GalleryViewFeature extends OrganisationSource<ItemLink, NoteList4> {
	@Override
	public String galleryViewUrl(String itemId) {
		Intrinsics.checkParameterIsNotNull(itemId, "itemId");
		// For itemId "7" this builds the JSON URL for galleries/7/view under this feature.
		return this.getLevel().buildJsonUrl(this.getFeatureId(), String
				.format("galleries/%s/view", new Object[]{itemId}));
	}

	public GalleryViewFeature(Context context, String featureId, OrganisationLevel level) {
		// The two boolean flags go straight to OrganisationSource; this class does not read them
		// itself.
		super(context, featureId, level, new UserGalleryItemViewRepository(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId), true, false);
		Intrinsics.checkParameterIsNotNull(context, "context");
		Intrinsics.checkParameterIsNotNull(featureId, "featureId");
		Intrinsics.checkParameterIsNotNull(level, "level");
	}
}
