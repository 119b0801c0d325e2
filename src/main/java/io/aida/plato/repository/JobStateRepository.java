/*
 * Supplies LevelItemFeatureRepository with job state specifics: stored JSON array text becomes a
 * ContentList, a ContentList with no JSON is the fallback, and the table key is "job_state_jobs".
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.ContentList;
import io.aida.plato.repository.base.LevelItemFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

public final class JobStateRepository extends LevelItemFeatureRepository<ContentList> {

    /**
     * Along with the feature id and level, the item id is passed to LevelItemFeatureRepository,
     * scoping the stored job state to one item.
     */
    public JobStateRepository(Context context, String featureId, OrganisationLevel level, String itemId) {
        super(context, featureId, level, itemId);
    }
    @Override
    public ContentList fromJson(String json) {
        // Null is rejected before parsing. The text is read as a JSON array.
        Intrinsics.checkParameterIsNotNull(json, "json");
        return new ContentList(JsonHelper.INSTANCE.parseJsonArray(json));
    }

    @Override
    protected ContentList createDefault() {
        return new ContentList();
    }

    @Override
    protected String getTableKey() {
        return "job_state_jobs";
    }
}
