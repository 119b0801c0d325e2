/*
 * Supplies the down-vote and undo URLs for posts in one feature. It builds on FeatureWithId with a
 * UserPostDownvotesRepository keyed by the attendee identity stored for this level. Item paths are
 * not supported: getItemPath fails on every call.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.repository.UserPostDownvotesRepository;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.util.Arrays;

public final class DownvoteLoader extends FeatureWithId {
    public DownvoteLoader(Context context, OrganisationLevel level, String featureId) {
        super(context, level, featureId, new UserPostDownvotesRepository(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId));
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
    }

    @Override
    public String getItemPath(String itemId) {
        // Every call ends in an exception. A null itemId raises the null-check error and any other
        // value an IllegalAccessException. Both leave unchanged through rethrow, even though the
        // method declares no checked exceptions.
        try {
            Intrinsics.checkParameterIsNotNull(itemId, "itemId");
            throw new IllegalAccessException("should not be used");
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    protected String buildLikeUrl(String itemId) {
        Intrinsics.checkParameterIsNotNull(itemId, "itemId");
        OrganisationLevel level = this.getLevel();
        String featureId = this.getFeatureId();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Object[] formatArgs = new Object[]{itemId};
        // For post 42 this gives posts/42/down_vote, joined with the feature id by the level.
        String path = String.format("posts/%s/down_vote", Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(path, "java.lang.String.format(format, *args)");
        return level.buildJsonUrl(featureId, path);
    }

    @Override
    protected String buildUnlikeUrl(String itemId) {
        Intrinsics.checkParameterIsNotNull(itemId, "itemId");
        OrganisationLevel level = this.getLevel();
        String featureId = this.getFeatureId();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Object[] formatArgs = new Object[]{itemId};
        // For post 42 this gives posts/42/un_down_vote.
        String path = String.format("posts/%s/un_down_vote", Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(path, "java.lang.String.format(format, *args)");
        return level.buildJsonUrl(featureId, path);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as it is. The
        // RuntimeException return type lets callers write throw rethrow(...), and nothing is ever
        // returned.
        throw (T) thrown;
    }
}
