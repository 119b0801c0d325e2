/*
 * Keeps a user's event RSVP as an EventAttendance parsed from a JSON object. UserFeatureRepository
 * scopes it by organisation level, user id and feature.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.EventAttendance;
import io.aida.plato.repository.base.UserFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class UserEventRsvpRepository extends UserFeatureRepository<EventAttendance> {
    public UserEventRsvpRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    protected String getTableName() {
        // The level turns the base name user_event_rsvps into the table name that is actually
        // used.
        return getLevel().getTableName("user_event_rsvps");
    }

    @Override
    public EventAttendance fromJson(String json) {
        return new EventAttendance(JsonHelper.INSTANCE.parseJsonObject(json));
    }
}
