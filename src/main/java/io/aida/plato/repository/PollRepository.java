/*
 * Binds the shared level-and-feature repository to polls: stored content is parsed as a JSON array
 * into a PollList, and an empty PollList is the default.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.PollList;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class PollRepository extends LevelFeatureRepository<PollList> {

    public PollRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    public PollList fromJson(String contentJson) {
        return new PollList(JsonHelper.INSTANCE.parseJsonArray(contentJson));
    }

    @Override
    protected PollList createDefault() {
        return new PollList();
    }

    @Override
    protected String getTableKey() {
        // Key returned to LevelFeatureRepository for poll content.
        return "polls";
    }

}
