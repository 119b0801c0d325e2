/*
 * Binds UserFeatureRepository to UserItem records. Each stored JSON object string becomes one
 * UserItem, and the table name comes from the organisation level applied to "user_blog_views".
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.UserItem;
import io.aida.plato.repository.base.UserFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

public final class BlogViewsRepository extends UserFeatureRepository<UserItem> {

    public BlogViewsRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    protected String getTableName() {
        return getLevel().tableName("user_blog_views");
    }

    @Override
    public UserItem fromJson(String json) {
        // A null argument fails here, before JsonHelper runs. The text must be one JSON object.
        Intrinsics.checkParameterIsNotNull(json, "json");
        return new UserItem(JsonHelper.INSTANCE.parseJsonObject(json));
    }
}
