/*
 * Stores per-user notification item view data as one ItemNotification per organisation level, user
 * and feature, through UserFeatureRepository. It supplies two things: the table name, which the
 * level derives from user_my_notification_item_views, and a parser from a JSON object.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.ItemNotification;
import io.aida.plato.repository.base.UserFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class UserMyNotificationItemViewRepository extends UserFeatureRepository<ItemNotification> {
    public UserMyNotificationItemViewRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    protected String getTableName() {
        return getLevel().getTableName("user_my_notification_item_views");
    }

    @Override
    public ItemNotification fromJson(String json) {
        return new ItemNotification(JsonHelper.INSTANCE.parseJsonObject(json));
    }
}
