/*
 * Supplies the comment vote endpoint URLs that LikeableFeature asks for, each scoped to one
 * feature and organisation level. They are paired with a CommentUpvotesRepository, which is bound
 * to the attendee identity looked up at construction. unsupportedUrl is never meant to run and
 * always throws IllegalAccessException.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.repository.CommentUpvotesRepository;

import kotlin.jvm.internal.Intrinsics;

public final class CommentUpVoteFeature extends LikeableFeature {
	@Override
	public String unsupportedUrl(String itemId) {
		Intrinsics.checkParameterIsNotNull(itemId, "itemId");
		// The throw statement only satisfies the compiler; sneakyThrow itself raises the checked
		// exception without a throws clause.
		throw sneakyThrow(new IllegalAccessException("should not be used"));
	}

	@Override
	protected String getUpVoteUrl(String itemId) {
		Intrinsics.checkParameterIsNotNull(itemId, "itemId");
		// The item id is formatted into a comment-relative path, which is then resolved against
		// this feature at the current level.
		return this.getLevel().buildJsonUrl(this.getFeatureId(), String
		.format("comments/%s/un_up_vote", new Object[]{itemId}));
	}

	@Override
	protected String getDownVoteUrl(String itemId) {
		Intrinsics.checkParameterIsNotNull(itemId, "itemId");
		return this.getLevel().buildJsonUrl(this.getFeatureId(), String
		.format("comments/%s/up_vote", new Object[]{itemId}));
	}

	public CommentUpVoteFeature(Context context, OrganisationLevel level, String featureId) {
		// The attendee identity is read once, at construction, and passed to the repository.
		super(context, level, featureId, new CommentUpvotesRepository(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId));
		Intrinsics.checkParameterIsNotNull(context, "context");
		Intrinsics.checkParameterIsNotNull(level, "level");
		Intrinsics.checkParameterIsNotNull(featureId, "featureId");
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast is erased at runtime, so the checked exception propagates unchanged
		// and the caller's T is inferred as unchecked.
		throw (T) thrown;
	}
}
