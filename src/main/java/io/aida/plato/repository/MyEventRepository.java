/*
 * Binds the shared level-and-feature repository to the "container_my_events" key: stored content
 * is parsed as a JSON array into a CoverList, with an empty CoverList as the default.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.CoverList;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class MyEventRepository extends LevelFeatureRepository<CoverList> {

    public MyEventRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    public CoverList fromJson(String contentJson) {
        return new CoverList(JsonHelper.INSTANCE.parseJsonArray(contentJson));
    }

    @Override
    protected CoverList createDefault() {
        return new CoverList();
    }

    @Override
    protected String getTableKey() {
        // Key returned to LevelFeatureRepository; unlike the other feature keys, it carries a
        // "container_" prefix.
        return "container_my_events";
    }

}
