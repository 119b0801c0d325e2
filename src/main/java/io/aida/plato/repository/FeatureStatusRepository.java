/*
 * Keeps a single FeatureItem per feature and organisation level, under the key feature_status.
 * Unlike the list-based repositories beside it, this one parses a JSON object, not an array.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.FeatureItem;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

import org.json.JSONObject;

public final class FeatureStatusRepository extends LevelFeatureRepository<FeatureItem> {
    public FeatureStatusRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    public FeatureItem fromJson(String json) {
        return new FeatureItem(JsonHelper.INSTANCE.parseJsonObject(json));
    }

    @Override
    protected FeatureItem createDefault() {
        // The default wraps an empty JSONObject, so it is built the same way as a parsed item.
        return new FeatureItem(new JSONObject());
    }

    @Override
    protected String getTableKey() {
        return "feature_status";
    }
}
