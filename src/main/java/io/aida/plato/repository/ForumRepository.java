/*
 * Holds forum configuration for a feature at an organisation level as an AppConfigList, parsed
 * from a stored JSON array under the forums key.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.AppConfigList;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class ForumRepository extends LevelFeatureRepository<AppConfigList> {

    public ForumRepository(Context context, String featureId,  OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    public AppConfigList fromJson(String json) {
        // Input must be a JSON array, which is passed whole to the AppConfigList constructor.
        return new AppConfigList(JsonHelper.INSTANCE.parseJsonArray(json));
    }

    @Override
    protected AppConfigList createDefault() {
        // The default comes from the no-argument constructor.
        return new AppConfigList();
    }

    @Override
    protected String getTableKey() {
        return "forums";
    }
}
