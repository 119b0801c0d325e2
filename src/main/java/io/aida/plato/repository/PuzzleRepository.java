/*
 * Binds the shared level-and-feature repository to puzzles: stored content is parsed as a JSON
 * array into a SortedItemList, and an empty SortedItemList is the default.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.SortedItemList;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class PuzzleRepository extends LevelFeatureRepository<SortedItemList> {

    public PuzzleRepository(Context context, String featureId, OrganisationLevel organisationLevel) {
        super(context, featureId, organisationLevel);
    }

    @Override
    public SortedItemList fromJson(String contentJson) {
        // Any ordering comes from SortedItemList itself; the parse here only reads the array.
        return new SortedItemList(JsonHelper.INSTANCE.parseJsonArray(contentJson));
    }

    @Override
    protected SortedItemList createDefault() {
        return new SortedItemList();
    }

    @Override
    protected String getTableKey() {
        return "puzzles";
    }
}
