/*
 * Binds UserFeatureRepository to DataItem values for attendance telemetry. Each stored JSON object
 * string becomes one DataItem, and the organisation level derives the table name from
 * "user_attendance_telemetries".
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.DataItem;
import io.aida.plato.repository.base.UserFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

public final class AttendanceTelemetryRepository extends UserFeatureRepository<DataItem> {

    public AttendanceTelemetryRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    protected String getTableName() {
        // The level maps the base name to the real table name, so two levels can yield different
        // tables.
        return getLevel().tableName("user_attendance_telemetries");
    }

    @Override
    protected DataItem fromJson(String json) {
        // Throws before parsing on null. The text is read as one JSON object.
        Intrinsics.checkParameterIsNotNull(json, "json");
        return new DataItem(JsonHelper.INSTANCE.parseJsonObject(json));
    }
}
