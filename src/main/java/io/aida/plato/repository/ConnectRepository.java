/*
 * Binds the shared level-and-feature repository to connects: stored content is parsed as a JSON
 * array into a ConnectList, and an empty ConnectList is the default.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.ConnectList;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class ConnectRepository extends LevelFeatureRepository<ConnectList> {

    public ConnectRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    public ConnectList fromJson(String contentJson) {
        return new ConnectList(JsonHelper.INSTANCE.parseJsonArray(contentJson));
    }

    @Override
    protected ConnectList createDefault() {
        return new ConnectList();
    }

    @Override
    protected String getTableKey() {
        // Key returned to LevelFeatureRepository for this content.
        return "connects";
    }
}
