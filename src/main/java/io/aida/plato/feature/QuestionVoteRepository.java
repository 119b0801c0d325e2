/*
 * Supplies the vote URLs for questions inside one session. The like and unlike hooks of
 * FeatureWithId map to the down_vote and un_down_vote endpoints, and the call URL is refused. The
 * session id goes to the downvote store built in the constructor and is also kept in a field so
 * both URL builders can embed it.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.repository.SessionQuestionDownvotesRepository;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import org.jetbrains.annotations.NotNull;

import java.util.Arrays;

public final class QuestionVoteRepository extends FeatureWithId {
    private final String sessionId;

    /**
     * Any call fails, throwing IllegalAccessException out of a method whose signature declares no
     * checked exception.
     */
    @Override
    @NotNull
    public String buildCallUrl(@NotNull String itemId) {
        // the checked exception is rethrown without being declared
        throw sneakyThrow(new IllegalAccessException("should not be used"));
    }

    @Override
    @NotNull
    protected String buildLikeUrl(@NotNull String itemId) {
        Intrinsics.checkParameterIsNotNull(itemId, "itemId");
        OrganisationLevel level = getLevel();
        String featureId = getFeatureId();
        StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
        // Example: sessionId "s1" and itemId "q7" give "sessions/s1/questions/q7/down_vote",
        // passed with the feature id to buildJsonUrl.
        String format = String.format("sessions/%s/questions/%s/down_vote", Arrays.copyOf(new Object[]{sessionId, itemId}, 2));
        Intrinsics.checkExpressionValueIsNotNull(
                format,
                "java.lang.String.format(format, *args)"
        );

        return level.buildJsonUrl(
                featureId,
                format
        );
    }

    @Override
    @NotNull
    protected String buildUnlikeUrl(@NotNull String itemId) {
        Intrinsics.checkParameterIsNotNull(itemId, "itemId");
        OrganisationLevel level = getLevel();
        String featureId = getFeatureId();
        StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
        // Same shape as the like path but ending in un_down_vote, e.g.
        // "sessions/s1/questions/q7/un_down_vote".
        String format = String.format("sessions/%s/questions/%s/un_down_vote", Arrays.copyOf(new Object[]{sessionId, itemId}, 2));
        Intrinsics.checkExpressionValueIsNotNull(
                format,
                "java.lang.String.format(format, *args)"
        );

        return level.buildJsonUrl(
                featureId,
                format
        );
    }

    public QuestionVoteRepository(
            Context context,
            OrganisationLevel level,
            String featureId,
            String sessionId
    ) {
        super(
                checkArguments(context, level, featureId, sessionId),
                level,
                featureId,
                new SessionQuestionDownvotesRepository(
                        context,
                        level,
                        PreferenceStore.Companion.getAttendeeIdentity(context, level),
                        sessionId
                )
        );

        this.sessionId = sessionId;
    }

    /**
     * Runs the four null checks before the super call, which Java requires to come first.
     * Returning the context lets the helper serve as the first super argument.
     */
    private static Context checkArguments(
            Context context,
            OrganisationLevel level,
            String featureId,
            String sessionId
    ){
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(sessionId, "sessionId");

        return context;
    }

    /**
     * T is erased, so the cast is not checked at run time and the original throwable is thrown
     * as-is. Callers infer T as RuntimeException, so no throws clause is needed. The return type
     * lets a caller write throw sneakyThrow(...) so the compiler sees the method end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
