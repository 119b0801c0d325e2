/*
 * Stores a user's post upvotes for one feature, each parsed from a JSON object into an ItemRecord,
 * in a table named through the organisation level.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.ItemRecord;
import io.aida.plato.repository.base.UserFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class UserPostUpvotesRepository extends UserFeatureRepository<ItemRecord> {
    public UserPostUpvotesRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    protected String getTableName() {
        // The level maps the base name user_post_upvotes to the table that is used.
        return getLevel().getTableName("user_post_upvotes");
    }

    @Override
    public ItemRecord fromJson(String json) {
        // Reads a JSON object, not an array.
        return new ItemRecord(JsonHelper.INSTANCE.parseJsonObject(json));
    }



}
