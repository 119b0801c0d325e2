/*
 * Loads a SortedItemList through the base data loader from the puzzles path, storing it in a
 * PuzzleRepository built from the same context, feature id and level.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.SortedItemList;
import io.aida.plato.repository.PuzzleRepository;

public final class PuzzlesFeed extends DataLoader<SortedItemList> {

    public PuzzlesFeed(Context context, String featureId, OrganisationLevel organisationLevel) {
        super(context, featureId, organisationLevel, new PuzzleRepository(context, featureId, organisationLevel));
    }

    @Override
    protected String getPath() {
        return "puzzles";
    }
}
