/*
 * Binds UserFeatureRepository to PunchRecord values. Each stored JSON object string is rebuilt
 * into one PunchRecord, and the table name is derived from the base name "user_attendances".
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.PunchRecord;
import io.aida.plato.repository.base.UserFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

public final class AttendanceRepository extends UserFeatureRepository<PunchRecord> {

    public AttendanceRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    protected String getTableName() {
        // The organisation level, not this class, turns the base name into the table name, so the
        // result varies with the level passed to the constructor.
        return getLevel().tableName("user_attendances");
    }

    @Override
    protected PunchRecord fromJson(String json) {
        // A null argument is rejected before parsing. The text must hold a single JSON object.
        Intrinsics.checkParameterIsNotNull(json, "json");
        return new PunchRecord(JsonHelper.INSTANCE.parseJsonObject(json));
    }
}
