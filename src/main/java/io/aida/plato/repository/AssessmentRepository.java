/*
 * Supplies LevelFeatureRepository with the assessment specifics: stored JSON array text becomes a
 * UnitList, a UnitList built with no JSON is the fallback value, and "assessments" is the table
 * key.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.UnitList;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

public final class AssessmentRepository extends LevelFeatureRepository<UnitList> {
    public AssessmentRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    public UnitList fromJson(String json) {
        // Throws at once if json is null, before JsonHelper is reached. The text is parsed as a
        // JSON array, not an object.
        Intrinsics.checkParameterIsNotNull(json, "json");
        return new UnitList(JsonHelper.INSTANCE.parseJsonArray(json));
    }

    @Override
    protected UnitList createDefault() {
        return new UnitList();
    }

    @Override
    protected String getTableKey() {
        return "assessments";
    }
}
