/*
 * Supplies LevelFeatureRepository with notification specifics. Stored JSON array text is rebuilt
 * into a NotificationList, a NotificationList built with no JSON is the fallback, and
 * "my_notifications" is the table key.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.NotificationList;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

public final class NotificationRepository extends LevelFeatureRepository<NotificationList> {
    public NotificationRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    public NotificationList fromJson(String json) {
        // A null argument fails before JsonHelper runs. The text must be a JSON array rather than
        // a single object.
        Intrinsics.checkParameterIsNotNull(json, "json");
        return new NotificationList(JsonHelper.INSTANCE.parseJsonArray(json));
    }

    @Override
    protected NotificationList createDefault() {
        return new NotificationList();
    }

    @Override
    protected String getTableKey() {
        return "my_notifications";
    }
}
