/*
 * Binds the per-user item repository to tracking data points: rows live in the level's
 * "user_data_points" table, and each value is parsed as one JSON object into a Tracking. No
 * feature id is involved, only the level and the user.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.Tracking;
import io.aida.plato.repository.base.UserItemRepository;
import io.aida.plato.util.json.JsonHelper;

final public class UserDataPointRepository extends UserItemRepository<Tracking> {
    public UserDataPointRepository(Context context, OrganisationLevel level, String userId) {
        super(context, level, userId);
    }


    @Override
    protected String getTableName() {
        return getLevel().getTableName("user_data_points");
    }

    @Override
    public Tracking fromJson(String contentJson) {
        return new Tracking(JsonHelper.INSTANCE.parseJsonObject(contentJson));
    }


}
