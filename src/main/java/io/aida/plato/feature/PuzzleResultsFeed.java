/*
 * Handles puzzle results for the attendee identity stored for this level. getResultsUrl formats
 * the results path for one puzzle and lets the level turn it into a JSON url for this feature.
 * postResult hands a result to saveRemote, which reports back through a ResultCallback2.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.content.base.IdentifiedFeature;
import io.aida.plato.models.PuzzleItem;
import io.aida.plato.repository.PuzzleResultRepository;

import java.util.Arrays;

public final class PuzzleResultsFeed extends IdentifiedFeature<PuzzleItem> {

    public PuzzleResultsFeed(Context context, String featureId, OrganisationLevel organisationLevel) {
        super(context, featureId, organisationLevel, new PuzzleResultRepository(context, organisationLevel, PreferenceStore.instance.getAttendeeIdentity(context, organisationLevel), featureId));
    }

    @Override
    public String getResultsUrl(String itemId) {
        OrganisationLevel level = getLevel();
        String featureId = getFeatureId();
        Object[] objArr = {itemId};
        // For item 7 the path is /puzzles/7/puzzle_results before the level builds the full JSON
        // url from it.
        String format = String.format("/puzzles/%s/puzzle_results", Arrays.copyOf(objArr, objArr.length));
        return level.buildJsonUrl(featureId, format);
    }

    // Stores the result and uploads it now.
    public final void postResult(PuzzleItem result, ResultCallback2<String> callback) {
        saveRemote(result, callback);
    }
}
