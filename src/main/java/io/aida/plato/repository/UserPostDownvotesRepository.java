/*
 * Stores a user's post downvotes for one feature, each parsed from a JSON object into an
 * ItemReference, in a table named through the organisation level.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.ItemReference;
import io.aida.plato.repository.base.UserFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class UserPostDownvotesRepository extends UserFeatureRepository<ItemReference> {

    public UserPostDownvotesRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    protected String getTableName() {
        // The level maps the base name user_post_downvotes to the table that is used.
        return getLevel().getTableName("user_post_downvotes");
    }

    @Override
    public ItemReference fromJson(String json) {
        // Reads a JSON object, not an array.
        return new ItemReference(JsonHelper.INSTANCE.parseJsonObject(json));
    }



}
