/*
 * Caches survey posts as a PostList8 for one feature and organisation level, under the table key
 * surveys. It overrides only the parser (which reads a JSON array), the empty default and the key
 * used by LevelFeatureRepository.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.PostList8;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class SurveyRepository extends LevelFeatureRepository<PostList8> {
    public SurveyRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    public PostList8 fromJson(String json) {
        return new PostList8(JsonHelper.INSTANCE.parseJsonArray(json));
    }

    @Override
    protected PostList8 createDefault() {
        return new PostList8();
    }

    @Override
    protected String getTableKey() {
        return "surveys";
    }
}
