/*
 * Caches the session list of one feature and organisation level as a SessionList, under the table
 * key sessions. The class only tells LevelFeatureRepository how to parse a JSON array into a
 * SessionList and supplies an empty one as the default.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.SessionList;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class SessionRepository extends LevelFeatureRepository<SessionList> {

    public SessionRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    public SessionList fromJson(String json) {
        return new SessionList(JsonHelper.INSTANCE.parseJsonArray(json));
    }

    @Override
    protected SessionList createDefault() {
        return new SessionList();
    }

    @Override
    protected String getTableKey() {
        return "sessions";
    }
}
