/*
 * Holds timeline items for a feature at an organisation level, parsing a stored JSON array into a
 * TimelineItemList under the timeline_items key.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.TimelineItemList;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class TimelineItemRepository extends LevelFeatureRepository<TimelineItemList> {

    public TimelineItemRepository(Context context, String featureId,  OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    public TimelineItemList fromJson(String json) {
        // Input must be a JSON array, which is passed whole to the TimelineItemList constructor.
        return new TimelineItemList(JsonHelper.INSTANCE.parseJsonArray(json));
    }

    @Override
    protected TimelineItemList createDefault() {
        // The default comes from the no-argument constructor.
        return new TimelineItemList();
    }

    @Override
    protected String getTableKey() {
        return "timeline_items";
    }
}
