/*
 * Stores a user's notification likes as ItemFeedback objects parsed from JSON objects; unlike the
 * post repositories it takes no featureId.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.ItemFeedback;
import io.aida.plato.repository.base.UserItemRepository;
import io.aida.plato.util.json.JsonHelper;

public final class UserNotificationLikesRepository extends UserItemRepository<ItemFeedback> {

    public UserNotificationLikesRepository(Context context, OrganisationLevel level, String userId) {
        super(context, level, userId);
    }

    @Override
    protected String getTableName() {
        // The table name comes from the level applied to the base name user_notification_likes.
        return getLevel().getTableName("user_notification_likes");
    }

    @Override
    public ItemFeedback fromJson(String json) {
        // Reads a JSON object, not an array.
        return new ItemFeedback(JsonHelper.INSTANCE.parseJsonObject(json));
    }


}
