/*
 * Binds the shared level-and-feature repository to presentations: stored content is parsed as a
 * JSON array into a PresentationList, and an empty PresentationList is the default.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.PresentationList;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class PresentationRepository extends LevelFeatureRepository<PresentationList> {


    public PresentationRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }


    @Override
    public PresentationList fromJson(String contentJson) {
        return new PresentationList(JsonHelper.INSTANCE.parseJsonArray(contentJson));
    }


    @Override
    protected PresentationList createDefault() {
        return new PresentationList();
    }

    @Override
    protected String getTableKey() {
        // Key returned to LevelFeatureRepository for presentation content.
        return "presentations";
    }

}
