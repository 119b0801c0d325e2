/*
 * Stores a user's presentation completions for one feature, each parsed from a JSON object into a
 * UserItem2, in a table named through the organisation level.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.UserItem2;
import io.aida.plato.repository.base.UserFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class UserPresentationCompletionsRepository extends UserFeatureRepository<UserItem2> {


    public UserPresentationCompletionsRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    protected String getTableName() {
        // The level maps the base name user_presentation_completions to the table that is used.
        return getLevel().getTableName("user_presentation_completions");
    }

    @Override
    public UserItem2 fromJson(String json) {
        // Reads a JSON object, not an array.
        return new UserItem2(JsonHelper.INSTANCE.parseJsonObject(json));
    }
}
