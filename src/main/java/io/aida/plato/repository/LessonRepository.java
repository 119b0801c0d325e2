/*
 * Supplies LevelFeatureRepository with lesson specifics: stored JSON array text becomes a
 * LessonList, a LessonList built with no JSON is the fallback value, and "lessons" is the table
 * key.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.LessonList;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

public final class LessonRepository extends LevelFeatureRepository<LessonList> {
    public LessonRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }
    @Override
    public LessonList fromJson(String json) {
        // Throws at once on null. The text is parsed as a JSON array, not as an object.
        Intrinsics.checkParameterIsNotNull(json, "json");
        return new LessonList(JsonHelper.INSTANCE.parseJsonArray(json));
    }

    @Override
    protected LessonList createDefault() {
        return new LessonList();
    }

    @Override
    protected String getTableKey() {
        return "lessons";
    }
}
