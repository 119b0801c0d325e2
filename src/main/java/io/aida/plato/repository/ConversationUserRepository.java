/*
 * Caches the users of a conversation feature as a UserList per feature and organisation level,
 * under the table key conversation_users. It fills in the LevelFeatureRepository hooks (JSON-array
 * parser, empty default, key), and getUsers and parseUsers forward to the inherited load and save,
 * so callers get a typed UserList back.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.UserList;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class ConversationUserRepository extends LevelFeatureRepository<UserList> {
    @Override
    public UserList fromJson(String json) {
        return new UserList(JsonHelper.INSTANCE.parseJsonArray(json));
    }

    @Override
    protected UserList createDefault() {
        return new UserList();
    }

    public ConversationUserRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    protected String getTableKey() {
        return "conversation_users";
    }

    public final UserList getUsers() {
        return load();
    }

    // Stores the users the server sent; returns them.
    public final UserList parseUsers(String json) {
        return save(json);
    }
}
