/*
 * Stores sponsor categories as a CategoryList3 per feature and organisation level, keyed as
 * sponsor_categories. LevelFeatureRepository does the storage. This subclass names the key, builds
 * a CategoryList3 from a JSON array and provides an empty CategoryList3 as the default.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.CategoryList3;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class SponsorCategoryRepository extends LevelFeatureRepository<CategoryList3> {
    public SponsorCategoryRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    public CategoryList3 fromJson(String json) {
        return new CategoryList3(JsonHelper.INSTANCE.parseJsonArray(json));
    }

    @Override
    protected CategoryList3 createDefault() {
        return new CategoryList3();
    }

    @Override
    protected String getTableKey() {
        return "sponsor_categories";
    }
}
