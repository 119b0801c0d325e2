/*
 * Stores a user's post likes for one feature as ItemFeedback objects parsed from JSON objects, in
 * a table named through the organisation level.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.ItemFeedback;
import io.aida.plato.repository.base.UserFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class UserPostLikesRepository extends UserFeatureRepository<ItemFeedback> {

    public UserPostLikesRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    protected String getTableName() {
        // The level maps the base name user_post_likes to the table that is used.
        return getLevel().getTableName("user_post_likes");
    }

    @Override
    public ItemFeedback fromJson(String json) {
        // Uses the same model as the notification likes.
        return new ItemFeedback(JsonHelper.INSTANCE.parseJsonObject(json));
    }


}
