/*
 * Holds info entries for a feature at an organisation level as an EntryList, parsed from a JSON
 * array under the infos key.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.EntryList;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class InfoRepository extends LevelFeatureRepository<EntryList> {

    public InfoRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    public EntryList fromJson(String json) {
        // Input must be a JSON array, which is passed whole to EntryList.
        return new EntryList(JsonHelper.INSTANCE.parseJsonArray(json));
    }

    @Override
    protected EntryList createDefault() {
        // The default comes from the no-argument constructor.
        return new EntryList();
    }

    @Override
    protected String getTableKey() {
        return "infos";
    }
}
