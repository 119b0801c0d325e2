/*
 * Persists exhibitor data as a SortedList per feature and organisation level, under the key
 * exhibitors. fromJson expects a JSON array and hands it to the SortedList constructor.
 * createDefault returns a new empty SortedList for the base class.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.SortedList;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class ExhibitorRepository extends LevelFeatureRepository<SortedList> {
    public ExhibitorRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    public SortedList fromJson(String json) {
        return new SortedList(JsonHelper.INSTANCE.parseJsonArray(json));
    }

    @Override
    protected SortedList createDefault() {
        return new SortedList();
    }

    @Override
    protected String getTableKey() {
        return "exhibitors";
    }
}
