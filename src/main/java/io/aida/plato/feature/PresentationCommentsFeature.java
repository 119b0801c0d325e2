/*
 * Maps each request CommentListBase makes on a presentation to a JSON URL under this feature and
 * organisation level. The requests cover the presentation itself, its comment list, posting a
 * comment, its likes and the like toggles. Every builder formats the item id into a
 * presentations-relative path and resolves it with the level's buildJsonUrl and the feature id. A
 * PresentationLikesRepository, bound to the attendee identity looked up at construction, is handed
 * to the base class.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.repository.PresentationLikesRepository;

import kotlin.jvm.internal.Intrinsics;

public final class PresentationCommentsFeature extends CommentListBase {
	@Override
	protected String buildDetailUrl(String itemId) {
		Intrinsics.checkParameterIsNotNull(itemId, "itemId");
		// The detail URL points at the comment list: itemId "5" gives presentations/5/comments.
		return this.getLevel().buildJsonUrl(this.getFeatureId(), String
				.format("presentations/%s/comments", new Object[]{itemId}));
	}

	@Override
	protected String buildUrl(String itemId) {
		Intrinsics.checkParameterIsNotNull(itemId, "itemId");
		// The bare presentation URL, for example presentations/5 for itemId "5".
		return this.getLevel().buildJsonUrl(this.getFeatureId(), String
		.format("presentations/%s", new Object[]{itemId}));
	}

	public PresentationCommentsFeature(Context context, OrganisationLevel level, String featureId) {
		super(context, level, featureId, new PresentationLikesRepository(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId));
		Intrinsics.checkParameterIsNotNull(context, "context");
		Intrinsics.checkParameterIsNotNull(level, "level");
		Intrinsics.checkParameterIsNotNull(featureId, "featureId");
	}

	@Override
	protected String buildItemUrl(String itemId) {
		Intrinsics.checkParameterIsNotNull(itemId, "itemId");
		// The plural likes path lists a presentation's likes, while the like toggles use their own
		// paths.
		return this.getLevel().buildJsonUrl(this.getFeatureId(), String
		.format("presentations/%s/likes", new Object[]{itemId}));
	}

	@Override
	protected String buildUnlikeUrl(String itemId) {
		Intrinsics.checkParameterIsNotNull(itemId, "itemId");
		return this.getLevel().buildJsonUrl(this.getFeatureId(), String
		.format("presentations/%s/like", new Object[]{itemId}));
	}

	@Override
	protected String buildCommentUrl(String itemId) {
		Intrinsics.checkParameterIsNotNull(itemId, "itemId");
		// Posting uses the singular comment path, distinct from the plural comments list in
		// buildDetailUrl.
		return this.getLevel().buildJsonUrl(this.getFeatureId(), String
		.format("presentations/%s/comment", new Object[]{itemId}));
	}

	@Override
	protected String buildLikeUrl(String itemId) {
		Intrinsics.checkParameterIsNotNull(itemId, "itemId");
		return this.getLevel().buildJsonUrl(this.getFeatureId(), String
		.format("presentations/%s/unUpVote", new Object[]{itemId}));
	}
}
