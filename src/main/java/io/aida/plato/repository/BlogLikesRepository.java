/*
 * Binds UserFeatureRepository to ItemFeedback. The organisation level derives the table name from
 * "user_blog_likes", and each stored JSON object string is rebuilt into one ItemFeedback.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.ItemFeedback;
import io.aida.plato.repository.base.UserFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

public final class BlogLikesRepository extends UserFeatureRepository<ItemFeedback> {

    public BlogLikesRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    protected String getTableName() {
        return getLevel().tableName("user_blog_likes");
    }

    @Override
    public ItemFeedback fromJson(String json) {
        // Throws before parsing if json is null. The text is read as a single JSON object, not an
        // array.
        Intrinsics.checkParameterIsNotNull(json, "json");
        return new ItemFeedback(JsonHelper.INSTANCE.parseJsonObject(json));
    }
}
