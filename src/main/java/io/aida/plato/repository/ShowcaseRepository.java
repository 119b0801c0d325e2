/*
 * Keeps showcase posts as a PostList9 per feature and organisation level, keyed as showcases.
 * fromJson turns a JSON array into a PostList9, and createDefault supplies an empty one. Reading
 * and writing come from LevelFeatureRepository.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.PostList9;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class ShowcaseRepository extends LevelFeatureRepository<PostList9> {
    public ShowcaseRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    public PostList9 fromJson(String json) {
        return new PostList9(JsonHelper.INSTANCE.parseJsonArray(json));
    }

    @Override
    protected PostList9 createDefault() {
        return new PostList9();
    }

    @Override
    protected String getTableKey() {
        return "showcases";
    }
}
