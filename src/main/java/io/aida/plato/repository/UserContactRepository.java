/*
 * Binds the user-and-feature repository to contacts: rows live in the level's "user_my_contacts"
 * table, and each stored value is parsed as one JSON object into a CategorizedItem.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.CategorizedItem;
import io.aida.plato.repository.base.UserFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class UserContactRepository extends UserFeatureRepository<CategorizedItem> {
    public UserContactRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    protected String getTableName() {
        return getLevel().getTableName("user_my_contacts");
    }

    @Override
    public CategorizedItem fromJson(String contentJson) {
        // Parsed as an object, not an array: one contact per stored value.
        return new CategorizedItem(JsonHelper.INSTANCE.parseJsonObject(contentJson));
    }


}
