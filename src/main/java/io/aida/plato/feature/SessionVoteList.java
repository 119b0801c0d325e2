/*
 * Builds vote URLs for questions in one session for LikeableFeature. The session id is kept for
 * the URLs and is also passed to UserPostUpvotesRepository with the attendee identity for the
 * level. Both vote URLs combine the session id with the item id under the feature's JSON base. The
 * unsupportedPath override throws an undeclared checked exception.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.repository.UserPostUpvotesRepository;

import org.jetbrains.annotations.NotNull;

public final class SessionVoteList extends LikeableFeature {

    private final String sessionId;

    public SessionVoteList(@NotNull Context context, @NotNull OrganisationLevel level, @NotNull String featureId, @NotNull String sessionId) {
        super(context, level, featureId, new UserPostUpvotesRepository(
                context,
                level,
                PreferenceStore.instance.getAttendeeIdentity(context, level),
                sessionId));
        this.sessionId = sessionId;
    }

    @NotNull
    @Override
    protected String getUpVoteUrl(@NotNull String itemId) {
        // For example, session s1 and item q2 give sessions/s1/questions/q2/un_up_vote.
        return getLevel().buildJsonUrl(getFeatureId(), String.format("sessions/%s/questions/%s/un_up_vote", sessionId, itemId));
    }


    @NotNull
    @Override
    protected String getDownVoteUrl(@NotNull String itemId) {
        // Same shape as the other vote URL, ending in up_vote.
        return getLevel().buildJsonUrl(getFeatureId(), String.format("sessions/%s/questions/%s/up_vote", sessionId, itemId));
    }


    @NotNull
    @Override
    public String unsupportedPath(@NotNull String itemId) {
        // sneakyThrow always throws, so the outer throw is never reached and exists only to
        // satisfy the compiler.
        throw sneakyThrow(new IllegalAccessException("should not be used"));
    }

    // Lets a checked exception escape an override that declares none.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
