/*
 * Binds the user-and-feature repository to session RSVPs: rows live in the level's
 * "user_session_rsvps" table, and each stored value is parsed as one JSON object into a
 * SessionStatus.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.SessionStatus;
import io.aida.plato.repository.base.UserFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

final public class SessionRsvpRepository extends UserFeatureRepository<SessionStatus> {
    public SessionRsvpRepository(Context context, OrganisationLevel level, String user_id, String feature_id) {
        super(context, level, user_id, feature_id);
    }

    @Override
    protected String getTableName() {
        return getLevel().getTableName("user_session_rsvps");
    }

    @Override
    public SessionStatus fromJson(String contentJson) {
        // Parsed as an object, not an array: one status per stored value.
        return new SessionStatus(JsonHelper.INSTANCE.parseJsonObject(contentJson));
    }


}
