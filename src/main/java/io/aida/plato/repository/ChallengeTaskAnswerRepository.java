/*
 * Binds UserFeatureRepository to ChallengeAnswer values. The organisation level turns
 * "user_challenge_task_answers" into the table name, and each stored JSON object string is rebuilt
 * into a ChallengeAnswer.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.ChallengeAnswer;
import io.aida.plato.repository.base.UserFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

public final class ChallengeTaskAnswerRepository extends UserFeatureRepository<ChallengeAnswer> {
    public ChallengeTaskAnswerRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    protected String getTableName() {
        return getLevel().tableName("user_challenge_task_answers");
    }

    @Override
    public ChallengeAnswer fromJson(String json) {
        // Rejects null before parsing. The text is expected to hold a single JSON object.
        Intrinsics.checkParameterIsNotNull(json, "json");
        return new ChallengeAnswer(JsonHelper.INSTANCE.parseJsonObject(json));
    }
}
