/*
 * Holds gallery data for a feature at an organisation level as an EntryList3, parsed from a stored
 * JSON array under the galleries key.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.EntryList3;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class GalleryRepository extends LevelFeatureRepository<EntryList3> {

    public GalleryRepository(Context context, String featureId,  OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    public EntryList3 fromJson(String json) {
        // Only a JSON array is read here, and it is passed whole to the EntryList3 constructor.
        return new EntryList3(JsonHelper.INSTANCE.parseJsonArray(json));
    }

    @Override
    protected EntryList3 createDefault() {
        return new EntryList3();
    }

    @Override
    protected String getTableKey() {
        return "galleries";
    }
}
