/*
 * Supplies session-question comment URLs to CommentListBase for one session. The session id is
 * fixed at construction. Each URL combines that session id with the item id under the feature's
 * JSON base. The item, like and unlike URLs are not supported and throw a checked
 * IllegalAccessException without declaring it. Storage uses SessionQuestionRepository, keyed by
 * the attendee identity for the level.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.repository.SessionQuestionRepository;

import org.jetbrains.annotations.NotNull;

public final class SessionCommentList extends CommentListBase {

    private final String sessionId;

    public SessionCommentList(@NotNull Context context, @NotNull OrganisationLevel level, @NotNull String featureId, @NotNull String sessionId) {
        super(context, level, featureId, new SessionQuestionRepository(
                context,
                level,
                PreferenceStore.instance.getAttendeeIdentity(context, level),
                featureId));
        this.sessionId = sessionId;
    }


    @NotNull
    @Override
    protected String buildDetailUrl(@NotNull String itemId) {
        // Lists comments, using the plural path; for example, session s1 and item q2 give
        // sessions/s1/questions/q2/comments.
        return getLevel().buildJsonUrl(getFeatureId(), String.format("sessions/%s/questions/%s/comments", sessionId, itemId));
    }

    @NotNull
    @Override
    protected String buildCommentUrl(@NotNull String itemId) {
        // Posts a comment, using the singular path
        // sessions/<sessionId>/questions/<itemId>/comment.
        return getLevel().buildJsonUrl(getFeatureId(), String.format("sessions/%s/questions/%s/comment", sessionId, itemId));
    }


    @NotNull
    @Override
    protected String buildItemUrl(@NotNull String itemId) {
        // sneakyThrow never returns; the outer throw only satisfies the compiler that the method
        // does not fall through.
        throw sneakyThrow(new IllegalAccessException("Should not be used"));
    }

    @NotNull
    @Override
    protected String buildUnlikeUrl(@NotNull String itemId) {
        throw sneakyThrow(new IllegalAccessException("Should not be used"));
    }

    @NotNull
    @Override
    protected String buildLikeUrl(@NotNull String itemId) {
        throw sneakyThrow(new IllegalAccessException("Should not be used"));
    }

    @NotNull
    @Override
    protected String buildUrl(@NotNull String itemId) {
        // Unlike the other URLs, this one is not scoped to the session.
        return getLevel().buildJsonUrl(getFeatureId(), String.format("posts/%s", itemId));
    }

    // Lets a checked exception escape an override that declares none.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
