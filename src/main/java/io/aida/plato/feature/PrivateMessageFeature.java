/*
 * Maps private-message comment requests from ItemRepositoryBase to JSON URLs at the organisation
 * level. buildJsonUrl is called with only the relative path and no feature id. Liking and unliking
 * are not offered for private messages, and both builders throw at once.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.repository.PrivateMessageLikesRepository;

import kotlin.jvm.internal.Intrinsics;

public final class PrivateMessageFeature extends ItemRepositoryBase {
	@Override
	protected String buildDetailUrl(String itemId) {
		Intrinsics.checkParameterIsNotNull(itemId, "itemId");
		// For itemId "9" this gives private_messages/9/comments, resolved by the level alone.
		return this.getLevel().buildJsonUrl(String
				.format("private_messages/%s/comments", new Object[]{itemId}));

	}

	@Override
	protected String buildItemUrl(String itemId) {
		Intrinsics.checkParameterIsNotNull(itemId, "itemId");
		return this.getLevel().buildJsonUrl(String
		.format("private_messages/%s/likes", new Object[]{itemId}));
	}

	@Override
	protected String buildUnlikeUrl(String itemId) {
		Intrinsics.checkParameterIsNotNull(itemId, "itemId");
        // An unchecked RuntimeException, so like toggles must not be routed to private messages.
        throw new RuntimeException("Not valid for private message");
	}

	@Override
	protected String buildCommentUrl(String itemId) {
		Intrinsics.checkParameterIsNotNull(itemId, "itemId");
		// Posting uses the singular comment path, while the comments list uses the plural one in
		// buildDetailUrl.
		return this.getLevel().buildJsonUrl(String
		.format("private_messages/%s/comment", new Object[]{itemId}));
	}

	@Override
	protected String buildLikeUrl(String itemId) {
		Intrinsics.checkParameterIsNotNull(itemId, "itemId");
        throw new RuntimeException("Not valid for private message");
	}

	public PrivateMessageFeature(Context context, OrganisationLevel level) {
		// This constructor takes no feature id; the attendee identity is looked up here and passed
		// to the repository.
		super(context, level, new PrivateMessageLikesRepository(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), ""));
		Intrinsics.checkParameterIsNotNull(context, "context");
		Intrinsics.checkParameterIsNotNull(level, "level");
	}
}
