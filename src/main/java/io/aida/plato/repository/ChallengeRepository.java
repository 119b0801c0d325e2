/*
 * Binds the shared level-and-feature repository to challenges: stored content is parsed as a JSON
 * array into a ChallengeList, and an empty ChallengeList is the default.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.ChallengeList;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class ChallengeRepository extends LevelFeatureRepository<ChallengeList> {


    public ChallengeRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    public ChallengeList fromJson(String contentJson) {
        return new ChallengeList(JsonHelper.INSTANCE.parseJsonArray(contentJson));
    }

    @Override
    protected ChallengeList createDefault() {
        return new ChallengeList();
    }

    @Override
    protected String getTableKey() {
        // Table key reported to LevelFeatureRepository; the other feature repositories each return
        // their own key, such as "blogs" or "polls".
        return "challenges";
    }
}
