/*
 * Supplies post vote URLs to LikeableFeature, whose vote state is kept in a
 * UserPostUpvotesRepository built from the attendee identity for this level. A per-item URL is not
 * available and always throws.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.repository.UserPostUpvotesRepository;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.util.Arrays;

public final class PostVoteRepository extends LikeableFeature {
    public PostVoteRepository(Context context, OrganisationLevel level, String featureId) {
        super(context, level, featureId, new UserPostUpvotesRepository(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId));
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
    }

    @Override
    protected String getUpVoteUrl(String itemId) {
        // Builds the path posts/<itemId>/un_up_vote inside this feature's JSON URL; e.g. item 42
        // gives posts/42/un_up_vote, which is passed to buildJsonUrl.
        Intrinsics.checkParameterIsNotNull(itemId, "itemId");
        OrganisationLevel level = getLevel();
        String featureId = getFeatureId();
        StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
        Object[] objArr = new Object[]{itemId};
        String format = String.format("posts/%s/un_up_vote", Arrays.copyOf(objArr, objArr.length));
        Intrinsics.checkExpressionValueIsNotNull((Object) format, "java.lang.String.format(format, *args)");
        return level.buildJsonUrl(featureId, format);
    }

    @Override
    protected String getDownVoteUrl(String itemId) {
        Intrinsics.checkParameterIsNotNull(itemId, "itemId");
        OrganisationLevel level = getLevel();
        String featureId = getFeatureId();
        StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
        Object[] objArr = new Object[]{itemId};
        // The down-vote URL uses the up_vote path; e.g. item 42 gives posts/42/up_vote.
        String format = String.format("posts/%s/up_vote", Arrays.copyOf(objArr, objArr.length));
        Intrinsics.checkExpressionValueIsNotNull((Object) format, "java.lang.String.format(format, *args)");
        return level.buildJsonUrl(featureId, format);
    }

    @Override
    public String getItemUrl(String itemId) {
        try {
            Intrinsics.checkParameterIsNotNull(itemId, "itemId");
            // Every call ends in this IllegalAccessException, which is rethrown through
            // sneakyThrow so the method needs no throws clause; a null itemId fails the check
            // above first, and that error is rethrown the same way.
            throw new IllegalAccessException("should not be used");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original Throwable leaves unchanged; the RuntimeException return type only lets callers
        // write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
