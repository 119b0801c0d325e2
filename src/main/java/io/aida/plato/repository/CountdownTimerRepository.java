/*
 * Keeps the countdown-timer data of one feature and organisation level as a PostList5, under the
 * table key countdown_timers. Only the LevelFeatureRepository hooks are filled in: fromJson wraps
 * the parsed JSON array, and createDefault gives an empty list.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.PostList5;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class CountdownTimerRepository extends LevelFeatureRepository<PostList5> {
    public CountdownTimerRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    public PostList5 fromJson(String json) {
        return new PostList5(JsonHelper.INSTANCE.parseJsonArray(json));
    }

    @Override
    protected PostList5 createDefault() {
        return new PostList5();
    }

    @Override
    protected String getTableKey() {
        return "countdown_timers";
    }
}
