/*
 * Binds UserFeatureRepository to ItemReference values. Each stored JSON object string becomes one
 * ItemReference, and the table name is derived by the organisation level from
 * "user_comment_downvotes".
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.ItemReference;
import io.aida.plato.repository.base.UserFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

public final class CommentDownvotesRepository extends UserFeatureRepository<ItemReference> {

    public CommentDownvotesRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    protected String getTableName() {
        return getLevel().tableName("user_comment_downvotes");
    }

    @Override
    public ItemReference fromJson(String json) {
        // Throws on null before parsing. The text is read as one JSON object, not an array.
        Intrinsics.checkParameterIsNotNull(json, "json");
        return new ItemReference(JsonHelper.INSTANCE.parseJsonObject(json));
    }
}
