/*
 * Stores a user's job worker call as an ItemRef per organisation level, user and feature, via
 * UserFeatureRepository. The table is the level's form of user_job_worker_calls, and the stored
 * JSON object is parsed into an ItemRef.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.ItemRef;
import io.aida.plato.repository.base.UserFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class UserJobWorkerCallRepository extends UserFeatureRepository<ItemRef> {
    public UserJobWorkerCallRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    protected String getTableName() {
        return getLevel().getTableName("user_job_worker_calls");
    }

    @Override
    public ItemRef fromJson(String json) {
        return new ItemRef(JsonHelper.INSTANCE.parseJsonObject(json));
    }
}
