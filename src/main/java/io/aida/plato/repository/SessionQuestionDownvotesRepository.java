/*
 * Binds UserFeatureRepository to ItemReference values for session question downvotes. The
 * organisation level turns "user_session_question_downvotes" into the table name, and each stored
 * JSON object string becomes one ItemReference.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.ItemReference;
import io.aida.plato.repository.base.UserFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

public final class SessionQuestionDownvotesRepository extends UserFeatureRepository<ItemReference> {

    public SessionQuestionDownvotesRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    protected String getTableName() {
        return getLevel().tableName("user_session_question_downvotes");
    }

    @Override
    public ItemReference fromJson(String json) {
        // Throws on a null argument before JsonHelper is called. The text must hold one JSON
        // object.
        Intrinsics.checkParameterIsNotNull(json, "json");
        return new ItemReference(JsonHelper.INSTANCE.parseJsonObject(json));
    }
}
