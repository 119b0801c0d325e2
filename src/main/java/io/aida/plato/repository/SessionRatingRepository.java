/*
 * Binds the user-and-feature repository to session ratings: rows live in the level's
 * "user_session_ratings" table, and each stored value is parsed as one JSON object into a
 * RatingFeedback.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.RatingFeedback;
import io.aida.plato.repository.base.UserFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

final public class SessionRatingRepository extends UserFeatureRepository<RatingFeedback> {
    public SessionRatingRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    protected String getTableName() {
        return getLevel().getTableName("user_session_ratings");
    }

    @Override
    public RatingFeedback fromJson(String contentJson) {
        // Parsed as an object, not an array: one rating per stored value.
        return new RatingFeedback(JsonHelper.INSTANCE.parseJsonObject(contentJson));
    }
}
