/*
 * Stores job posts as a PostList6 for one feature at one organisation level, under the key jobs.
 * LevelFeatureRepository gets from it a JSON-array parser, an empty PostList6 default and that
 * table key; nothing else is overridden.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.PostList6;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class JobRepository extends LevelFeatureRepository<PostList6> {
    public JobRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    public PostList6 fromJson(String json) {
        return new PostList6(JsonHelper.INSTANCE.parseJsonArray(json));
    }

    @Override
    protected PostList6 createDefault() {
        return new PostList6();
    }

    @Override
    protected String getTableKey() {
        return "jobs";
    }
}
