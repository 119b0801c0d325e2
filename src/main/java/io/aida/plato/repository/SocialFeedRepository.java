/*
 * Holds the social feed of one feature at one organisation level as a TimelineList, under the key
 * social_feed. Its parser expects a JSON array. createDefault hands the base class an empty
 * TimelineList.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.TimelineList;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class SocialFeedRepository extends LevelFeatureRepository<TimelineList> {
    public SocialFeedRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    public TimelineList fromJson(String json) {
        return new TimelineList(JsonHelper.INSTANCE.parseJsonArray(json));
    }

    @Override
    protected TimelineList createDefault() {
        return new TimelineList();
    }

    @Override
    protected String getTableKey() {
        return "social_feed";
    }
}
