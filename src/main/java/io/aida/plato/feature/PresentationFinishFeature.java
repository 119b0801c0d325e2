/*
 * Records that the user finished a presentation, as UserItem2 entries through IdentifiedFeature. A
 * UserPresentationCompletionsRepository, bound to the attendee identity looked up at construction,
 * backs the entries.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.content.base.IdentifiedFeature;
import io.aida.plato.models.UserItem2;
import io.aida.plato.repository.UserPresentationCompletionsRepository;

import kotlin.jvm.internal.Intrinsics;

public final class PresentationFinishFeature extends IdentifiedFeature<UserItem2> {
	@Override
	public String getItemUrl(String itemId) {
		Intrinsics.checkParameterIsNotNull(itemId, "itemId");
		// For itemId "3" this passes /presentations/3/finish, leading slash included, to
		// buildJsonUrl under this feature.
		return this.getLevel().buildJsonUrl(this.getFeatureId(), String
		.format("/presentations/%s/finish", new Object[]{itemId}));
	}

	public PresentationFinishFeature(Context context, String featureId, OrganisationLevel level) {
		super(context, featureId, level, new UserPresentationCompletionsRepository(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId));
		Intrinsics.checkParameterIsNotNull(context, "context");
		Intrinsics.checkParameterIsNotNull(featureId, "featureId");
		Intrinsics.checkParameterIsNotNull(level, "level");
	}
}
