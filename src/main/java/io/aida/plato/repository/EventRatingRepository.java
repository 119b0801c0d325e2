/*
 * Binds the user-and-feature repository to event ratings: rows live in the level's
 * "user_event_ratings" table, and each stored value is parsed as one JSON object into a Feedback.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.Feedback;
import io.aida.plato.repository.base.UserFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

final public class EventRatingRepository extends UserFeatureRepository<Feedback> {
    public EventRatingRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    protected String getTableName() {
        return getLevel().getTableName("user_event_ratings");
    }

    @Override
    public Feedback fromJson(String contentJson) {
        // Parsed as an object, not an array: one Feedback per stored value.
        return new Feedback(JsonHelper.INSTANCE.parseJsonObject(contentJson));
    }
}
