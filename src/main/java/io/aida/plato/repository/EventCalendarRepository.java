/*
 * Stores the CalendarIndex for one feature at one organisation level, keyed as event_calendars.
 * The class adds no behaviour of its own. It tells LevelFeatureRepository how to build a
 * CalendarIndex from a JSON array and what an empty one looks like.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.CalendarIndex;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class EventCalendarRepository extends LevelFeatureRepository<CalendarIndex> {
    public EventCalendarRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    public CalendarIndex fromJson(String json) {
        return new CalendarIndex(JsonHelper.INSTANCE.parseJsonArray(json));
    }

    @Override
    protected CalendarIndex createDefault() {
        return new CalendarIndex();
    }

    @Override
    protected String getTableKey() {
        return "event_calendars";
    }
}
