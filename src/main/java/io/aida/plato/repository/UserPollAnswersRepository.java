/*
 * Stores a user's poll answers for one feature, each parsed from a JSON object into a
 * PollResponse, in a table named through the organisation level.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.PollResponse;
import io.aida.plato.repository.base.UserFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class UserPollAnswersRepository extends UserFeatureRepository<PollResponse> {

    public UserPollAnswersRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    protected String getTableName() {
        // The level maps the base name user_poll_answers to the table that is used.
        return getLevel().getTableName("user_poll_answers");
    }

    @Override
    public PollResponse fromJson(String json) {
        // Reads a JSON object, not an array.
        return new PollResponse(JsonHelper.INSTANCE.parseJsonObject(json));
    }


}
