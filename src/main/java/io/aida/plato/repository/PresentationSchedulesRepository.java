/*
 * Binds UserFeatureRepository to AgendaItem values. Each stored JSON object string is rebuilt into
 * an AgendaItem, and the table name is derived by the organisation level from
 * "user_presentation_schedules".
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.AgendaItem;
import io.aida.plato.repository.base.UserFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

public final class PresentationSchedulesRepository extends UserFeatureRepository<AgendaItem> {

    public PresentationSchedulesRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    protected String getTableName() {
        return getLevel().tableName("user_presentation_schedules");
    }

    @Override
    public AgendaItem fromJson(String json) {
        // Throws before JsonHelper runs if json is null. The text must hold one JSON object.
        Intrinsics.checkParameterIsNotNull(json, "json");
        return new AgendaItem(JsonHelper.INSTANCE.parseJsonObject(json));
    }
}
