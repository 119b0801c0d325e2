/*
 * Binds UserFeatureRepository to ItemRecord values. The organisation level maps
 * "user_comment_upvotes" to the table name, and each stored JSON object string is rebuilt into one
 * ItemRecord.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.ItemRecord;
import io.aida.plato.repository.base.UserFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

public final class CommentUpvotesRepository extends UserFeatureRepository<ItemRecord> {

    public CommentUpvotesRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    protected String getTableName() {
        return getLevel().tableName("user_comment_upvotes");
    }

    @Override
    public ItemRecord fromJson(String json) {
        // A null argument fails before JsonHelper is called. The text must hold a single JSON
        // object.
        Intrinsics.checkParameterIsNotNull(json, "json");
        return new ItemRecord(JsonHelper.INSTANCE.parseJsonObject(json));
    }
}
